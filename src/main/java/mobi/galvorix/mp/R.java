package mobi.galvorix.mp;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int icon = 0x7f020000;
	}

	public static final class string {
		public static final int app_name = 0x7f030000;
		public static final int back_home = 0x7f030009;
		public static final int blank_save = 0x7f03000a;
		public static final int close_no = 0x7f030003;
		public static final int close_warning = 0x7f030001;
		public static final int close_yes = 0x7f030002;
		public static final int go_ahead = 0x7f030008;
		public static final int load = 0x7f030006;
		public static final int please_select = 0x7f030004;
		public static final int save = 0x7f030005;
		public static final int save_success = 0x7f03000b;
		public static final int show_cg = 0x7f030007;
	}
}
