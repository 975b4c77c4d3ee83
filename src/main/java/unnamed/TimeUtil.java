/*
 * Static helpers that turn a second count, or the current time, into text.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Seconds as "mm:ss", for example 75 gives "01:15".
     */
    public static String formatDuration(int seconds) {
        // Minutes do not roll over into hours: 6000 gives "100:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The current time in the given pattern.
     */
    public static String format(String pattern) {
        // A new formatter is made per call, since SimpleDateFormat keeps state and must not be
        // shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
