package mobi.galvorix.scripting.builtin;

/**
 * One logical script line and the file line it starts on.
 */
public class ScriptData {
	private final String data;
	private final int lineNo;

	public ScriptData(String data, int lineNo) {
		this.data = data;
		this.lineNo = lineNo;
	}

	public String getData() {
		return data;
	}

	public int getLineNo() {
		return lineNo;
	}
}
