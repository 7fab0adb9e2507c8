/*
 * Keeps the one background picture to show and whether it is shown, changed through messages and
 * drawn from the shared picture cache.
 */
package mobi.galvorix.scripting.builtin.avg;

import android.util.Log;

import mobi.galvorix.utils.Message;

public class CGItem {
	public static final String TAG = "CGItem";

	public static final int CHANGE_BG = 0x00010001;
	public static final int CHANGE_VISIBILITY = 0x00010002;

	/**
	 * -1 means no picture yet, and onDraw draws nothing until CHANGE_BG sets one.
	 */
	private int currentCg = -1;
	private boolean visible = true;

	public void onDraw() {
		if (visible && currentCg >= 0)
			PicCacheMap.getInstance().getCache().draw(currentCg);
	}

	public void handle(final Message message) {
		switch (message.what) {
		case CHANGE_BG:
			onChangeBG(message);
			break;
		case CHANGE_VISIBILITY:
			onChangeVisibility(message);
			break;
		default:
			Log.e(TAG, "CGItem has received an unknown message (message id: "
					+ message.what + ").");
		}
	}

	/**
	 * 改变背景和可见性
	 * @param message
	 * #arg1: pic name id
	 * #arg2: visibility
	 */
	private void onChangeBG(final Message message) {
		// arg1 is a StringTable id; the name is then mapped to a cache id, creating the cache
		// entry on first use.
		String cgName = StringTable.getString(message.arg1);
		currentCg = PicCacheMap.getInstance().getCacheId(cgName);
		visible = message.arg2 != 0;
	}

	/**
	 * 改变可见性
	 * @param message
	 * #arg1: 可见性
	 */
	private void onChangeVisibility(final Message message) {
		visible = message.arg1 != 0;
	}
}
