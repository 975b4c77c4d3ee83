/*
 * Thin wrappers over String's code-point methods.
 */
package unnamed;

/**
 * Text lengths counted in characters as the user sees them (code points), so a character
 * outside the BMP counts once.
 */
public class CodePointUtils {
    public static int countChars(String text) {
        // For "a😀" the length is 3 but the count is 2.
        return text.codePointCount(0, text.length());
    }

    /**
     * The index just past the first max characters; text must hold at least max characters.
     */
    public static int indexOfLimit(String text, int max) {
        // For example, indexOfLimit("😀ab", 2) is 3. A text shorter than max throws
        // IndexOutOfBoundsException.
        return text.offsetByCodePoints(0, max);
    }
}
