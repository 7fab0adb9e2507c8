/*
 * Holds the separators the script reader uses and classifies a script line by its first
 * space-separated token. Text, menu and title open a multi-line block, and '.' and end close it,
 * both matched case-insensitively.
 */
package mobi.galvorix.scripting.builtin;

/**
 * 
 * 脚本解析器专用
 */
public class ScriptUtil {
	public static final String COMMENT_SEPARATOR = ";";
	public static final String SPACE_SEPARATOR = " ";
	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/** 多行text的关键词 */
	private static final String[] MULTI_LINE_KEYWORDS = { "text", "menu",
			"title" };

	/** 多行text的结束关键词 */
	private static final String[] MULTI_LINE_END_KEYWORDS = { ".", "end" };

	public static int getMultiLineParasCount(String cmd) {
		if ("text".equals(cmd)) {
			return 1;
		} else if ("menu".equals(cmd)) {
			return 2;
		} else {
			return 1;
		}
	}

	public static boolean isMultiLineKeyword(String scriptLine) {
		String[] scripts = scriptLine.split(SPACE_SEPARATOR);
		// A line of only spaces splits into an empty array and lands in the else branch; a line
		// starting with a space has an empty first token and matches nothing.
		if (scripts.length != 0) {
			for (String multiLineKeyword : MULTI_LINE_KEYWORDS) {
				if (multiLineKeyword.equalsIgnoreCase(scripts[0])) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public static boolean isMultiLineEndKeyword(String scriptLine) {
		String[] scripts = scriptLine.split(SPACE_SEPARATOR);
		if (scripts.length != 0) {
			for (String multiLineKeyword : MULTI_LINE_END_KEYWORDS) {
				if (multiLineKeyword.equalsIgnoreCase(scripts[0])) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
}
