/*
 * Streams a zip file onto disk under a target folder, one entry at a time.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * Extracts every entry of the zip into destDir, keeping the folders of the entries.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            // getNextEntry moves to the next entry, and the stream then reads only that entry's
            // bytes, so the copy below stops at the entry's end.
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries may arrive without their folders listed first, so the parent folders are
                // made for each file; existing files are overwritten.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    ChannelUtils.copy(in, out);
                }
            }
        }
    }
}
