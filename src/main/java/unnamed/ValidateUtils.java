/*
 * Static format checks; matches requires the whole string to fit the pattern.
 */
package unnamed;

public class ValidateUtils {
    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return text.matches("1\\d{10}");
    }

    /**
     * A QQ number: 5 to 11 digits, not starting with 0.
     */
    public static boolean isQqNumber(String text) {
        // For example, "12345" passes, while "01234" and "1234" fail.
        return text.matches("[1-9]\\d{4,10}");
    }
}
