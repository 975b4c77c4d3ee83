/*
 * Reads a whole asset into a String, using ChannelUtils.copy for the buffered copy.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    /**
     * The whole asset as UTF-8 text, or null when it can't be read.
     */
    public static String readAsset(Context context, String name) {
        // try-with-resources closes the stream on every path. A failure to open or read prints the
        // stack trace and returns null.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ChannelUtils.copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
