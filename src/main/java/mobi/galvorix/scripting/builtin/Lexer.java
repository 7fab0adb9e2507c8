/*
 * Splits one script line into tokens, each tagged with a Type taken from its first character, and
 * lets the parser read them by position. Multi-line keywords keep a fixed number of leading words
 * and gather the rest of the line into one final token; other lines are split on single spaces,
 * and everything from a token starting with ; onward is dropped. getString and getType share one
 * cursor: getType only peeks, while getString returns a token and advances.
 */
package mobi.galvorix.scripting.builtin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Lexer {

    /**
     * Number of tokens; reads at or past it give null or ERROR.
     */
    private int token;

    private int count;

    private List<LexerValue> lexerValues;

    public Lexer(String scriptText) {
        this(new StringBuffer(scriptText));
    }

    public Lexer(StringBuffer scriptText) {
        // With a null line, lexerValues stays null and token stays 0, so getString returns null
        // and getType returns ERROR.
        if (scriptText == null) {
            return;
        }

        lexerValues = new ArrayList<LexerValue>();

        skipPrefixSpace(scriptText);
        String[] values = null;

        if (ScriptUtil.isMultiLineKeyword(scriptText.toString())) {
            String[] tempValues = scriptText.toString().split(" ");
            // If getMultiLineParasCount gives 2 for the line "say a b c d", values becomes say, a
            // and the text after "say a", which is "b c d"; the min caps the count at the number
            // of words present.
            int parasNum = Math.min(ScriptUtil.getMultiLineParasCount(tempValues[0]), tempValues.length);
            values = new String[parasNum + 1];
            values[0] = tempValues[0];
            for (int i = 1; i < parasNum; i++) {
                values[i] = tempValues[i];
            }
            values[parasNum] = scriptText.substring(TextUtils.join(" ", Arrays.copyOf(values, parasNum)).length()).trim();
        } else {
            values = scriptText.toString().split(" ");
        }

        // Empty pieces from repeated spaces are skipped rather than becoming tokens.
        for (String v : values) {
            if (v.startsWith(";")) {
                //skip comment
                break;
            } else if (!(v.trim().length() == 0)) {
                // Each token gets the type of its own first character.
                LexerValue value = new LexerValue(v, getCharType(v.charAt(0)));
                lexerValues.add(value);
            }
        }

        token = lexerValues.size();
        count = 0;
    }

    public int getToken() {
        return token;
    }

    private void skipPrefixSpace(StringBuffer scriptText) {
        int i = 0;
        // An empty or all-space line is left empty and gives no tokens.
        while(i < scriptText.length() && Character.isSpace(scriptText.charAt(i))) {
            i++;
        }

        if (i != 0) {
            scriptText.delete(0, i);
        }
    }

    /**
     * Only the first character decides the type, so "12abc" is NUMBER and "-5" is MINUS.
     */
    private Type getCharType(char c) {
        if (c == '\0' || c == '\n') {
            return Type.TERMINATER;
        } else if (Character.isDigit(c)) {
            return Type.NUMBER;
        } else if (Character.isLetter(c)) {
            return Type.STRING;
        } else if (Character.isSpace(c)) {
            return Type.SPACE;
        } else if (c == '"') {
            return Type.QUOTATION;
        } else if (c == '-') {
            return Type.MINUS;
        } else if (c == '*') {
            return Type.label;
        } else {
            return Type.DELIMITTER;
        }
    }

    /**
     * A negative pos reads at the cursor, while any other pos moves it first; the cursor advances
     * only when a token is returned.
     */
    public String getString(int pos) {
        if (pos >= 0) {
            count = pos;
        }

        return count >= token ? null :
               lexerValues.get(count++).getValue();
    }

    /**
     * Does not advance, so calling getType(-1) and then getString(-1) reads the same token.
     */
    public Type getType(int pos) {
        if (pos >= 0) {
            count = pos;
        }

        return count >= token ? Type.ERROR :
                                lexerValues.get(count).getType();
    }

    public static enum Type {
        NUMBER,
        STRING,
        DELIMITTER,
        label,
        MINUS,
        SPACE,
        TERMINATER,
        QUOTATION,
        ERROR;
    }
}
