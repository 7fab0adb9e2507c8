/*
 * Wraps text to a width by splitting on the platform line separator, then breaking each line
 * between characters where the next character's rounded-up measured width would overflow.
 */
package mobi.galvorix.scripting.builtin.avg;

import android.graphics.Paint;

import java.util.ArrayList;

public class TextArranger {
	private int width;
	private Paint paint;

	private final char[] helper = new char[1]; // 单字符助手

	public TextArranger(final Paint paint, final int width) {
		this.width = width;
		this.paint = paint;
	}

	/**
	 * Leaves paint unset and width 0, so setPaint and setWidth must be called before arrange.
	 */
	public TextArranger() {
	}

	public void setPaint(final Paint paint) {
		this.paint = paint;
	}

	public Paint getPaint() {
		return this.paint;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * 对字符串进行排版（按宽度自动折行）
	 *
	 * @param text 纯字符串文字
	 * @return 排版后每行字对应的字符串数组
	 */
	public ArrayList<String> arrange(final String text) {
		String[] rawLines = text.split(System.getProperty("line.separator"));
		ArrayList<String> arrangedText = new ArrayList<String>();

		int lineWidth;
		int startIndex;
		int endIndex;
		int currentWordWidth;
		int currentLen;

		for (int i = 0; i < rawLines.length; ++i) {
			lineWidth = 0;
			startIndex = 0;
			endIndex = 0; // not include endIndex
			currentLen = rawLines[i].length();

			for (int k = 0; k < currentLen; ++k) {
				helper[0] = rawLines[i].charAt(k);
				currentWordWidth = (int) Math.ceil(paint.measureText(helper, 0, 1));

				// Width 10 with characters 4 wide: 'abcd' emits 'ab' at the third character, then
				// 'cd' after the loop. A first character wider than the limit emits an empty line
				// before it.
				if (lineWidth + currentWordWidth > width) {
					arrangedText.add(rawLines[i].substring(startIndex, endIndex));
					lineWidth = currentWordWidth;
					startIndex = k;
					endIndex = k + 1;
				} else {
					lineWidth += currentWordWidth;
					endIndex++;
				}
			}
			arrangedText.add(rawLines[i].substring(startIndex, endIndex));
		}
		return arrangedText;
	}
}
