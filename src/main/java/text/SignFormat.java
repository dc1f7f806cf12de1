package text;

/**
 * Starts the label of a signed number with its sign prefix ("+" or "").
 */
public final class SignFormat {
    public static StringBuilder builder(String prefix) {
        return new StringBuilder(prefix);
    }
}
