package mobi.galvorix.scripting.builtin;

/**
 * One token of a script line and its type.
 */
public class LexerValue {

    private final String value;

    private final Lexer.Type type;

    public LexerValue(String value, Lexer.Type type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public Lexer.Type getType() {
        return type;
    }
}
