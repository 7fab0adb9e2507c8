/*
 * Loads a script file once, in the constructor, into entries that pair text with the source line
 * it started on, then hands them out through a cursor. Blank lines and lines starting with ';' are
 * dropped, and tabs become spaces. Lines from a multi-line keyword up to the closing keyword, as
 * ScriptUtil judges them, are joined into one entry. getPosition, setPosition and back let a
 * caller save, restore or rewind the cursor.
 */
package mobi.galvorix.scripting.builtin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.Env;

public class ScriptReader {
	private boolean isOk = false;
	private String fileName;
	private int readIndex;
	private List<ScriptData> data;

	public ScriptReader(String fileName) {
		this.fileName = fileName;
		this.data = new ArrayList<ScriptData>();

		loadScript();
	}

	private void loadScript() {
		// Counts every physical line, skipped ones included, so stored numbers match the file.
		int lineNo = 0;
		BufferedReader reader = null;
		InputStream inputStream = null;
		try {
			inputStream = Engine.getFileSystem().open(Constants.FG_SCRIPT,
					fileName).read();
			reader = new BufferedReader(new InputStreamReader(inputStream,
					Env.getEnv().getAsString(Constants.ENCODING)));

			String data = null;
			StringBuffer multiLineScript = new StringBuffer();
			boolean isMultiLineStart = false;
			int multiLineStartLineNo = 0;
			int multiLineLines = 0;
			while ((data = reader.readLine()) != null) {
				lineNo++;

				// The ';' test is on the untrimmed line, so an indented comment is kept as script.
				if (data.trim().length() == 0 || data.startsWith(";"))
					continue;
				data = data.replace("\t", " ");

				if (isMultiLineStart == false
						&& false == ScriptUtil.isMultiLineKeyword(data)) {
					this.data.add(new ScriptData(data, lineNo));

				} else {
					if (isMultiLineStart == false) {
						multiLineStartLineNo = lineNo;
					}
					isMultiLineStart = true;

					if (ScriptUtil.isMultiLineEndKeyword(data)) {
						/* 多行text到达末尾 */
						this.data.add(new ScriptData(multiLineScript.toString(),
								multiLineStartLineNo));

						isMultiLineStart = false;
						multiLineScript.delete(0, multiLineScript.length());
						multiLineLines = 0;
					} else {
						/* 多行text的过程中 */
						if (multiLineLines == 1)
							multiLineScript.append(ScriptUtil.SPACE_SEPARATOR);
						// The keyword line goes in bare, the next line is joined with a space, and
						// later lines with the line separator: 'text', 'Hello', 'World', '.' gives
						// "text Hello", the separator, then "World".
						if (multiLineLines > 1)
							multiLineScript.append(ScriptUtil.LINE_SEPARATOR);
						multiLineScript.append(data);
						multiLineLines++;
					}
				}

			}
			// A block still open at the end of the file is kept as it stands.
			if (isMultiLineStart)
				this.data.add(new ScriptData(multiLineScript.toString(), multiLineStartLineNo));

			// Set only when reading finished without an IOException; after a failure the entries
			// read so far remain.
			isOk = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isOk() {
		return isOk;
	}

	public String getString() {
		return data.size() > readIndex ? data.get(readIndex++).getData() : null;
	}

	/**
	 * Returns the line of the entry most recently returned by getString, so at least one getString
	 * must come first.
	 */
	public int getLineNo() {
		return data.get(readIndex - 1).getLineNo();
	}

	public String getFileName() {
		return fileName;
	}

	public int getPosition() {
		return readIndex;
	}

	public void setPosition(int position) {
		this.readIndex = position;
	}

	public void back() {
		readIndex--;
	}
}
