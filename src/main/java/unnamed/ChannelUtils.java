/*
 * File and stream helpers built on one 8 KB copy loop, plus the channel id read from resources.
 * The read helper returns null and the write helpers return false on IOException, while zipFiles
 * lets the exception propagate to its caller.
 */
package unnamed;

import android.content.Context;

import com.iflytek.enterprise.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ChannelUtils {
    /**
     * The channel id the app was built for (R.string.channelid).
     */
    public static String getChannel(Context context) {
        // trim removes spaces and line breaks around the resource value.
        return context.getString(R.string.channelid).trim();
    }

    /**
     * The whole file, or null when it is missing or can't be read.
     */
    public static byte[] readBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            // Unlike the other helpers, this one prints nothing on failure.
            return null;
        }
    }

    /**
     * overwrite false appends to the file.
     */
    public static boolean writeBytes(String path, byte[] data, boolean overwrite) {
        // FileOutputStream's second argument means append, so the flag is inverted: overwrite true
        // truncates the file, and false appends to it.
        try (OutputStream out = new FileOutputStream(path, !overwrite)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String src, String dst) {
        // dst is created or truncated. Both streams close even when the copy fails, and the
        // failure returns false.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Puts the files side by side at the top of the zip, each under its own name.
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Only the file name goes into the entry, so two files with the same name from
                // different folders make putNextEntry throw a ZipException for a duplicate entry.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Copies until read returns -1, writing only the n bytes actually read each time. Neither
     * stream is closed here; the callers own both.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
