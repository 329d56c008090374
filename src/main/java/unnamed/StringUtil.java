/*
 * Whitespace check over any CharSequence, judged one char at a time with Character.isWhitespace.
 */
package unnamed;

public abstract class StringUtil {
    /**
     * True when the text is empty or only whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        // Stops at the first non-whitespace char. Empty text skips the loop and counts as blank,
        // and a null text throws on length().
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }
}
