/*
 * Formats a byte count with base-1024 units and two decimals, stopping at GB.
 */
package unnamed;

public class FileSizeUtils {
    /**
     * For example 512 gives "512B", 1536 "1.50KB", 3145728 "3.00MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // Units cap at GB, so 2^41 bytes gives "2048.00GB". String.format uses the default locale,
        // so some locales show a decimal comma.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format("%.2f%s", value, units[i]);
    }
}
