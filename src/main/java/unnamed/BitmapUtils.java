/*
 * Bitmap helpers: encoding a bitmap to PNG bytes, recompressing an image file in place as a
 * downscaled JPEG, and finding the device's IPv4 address.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class BitmapUtils {
    /**
     * The bitmap as PNG bytes; recycle frees the bitmap afterwards.
     */
    public static byte[] toByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compression runs before recycle because a recycled bitmap has no pixels left to encode.
        // PNG ignores the quality of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Rewrites the image at path as a JPEG of the given quality (0-100), scaled down to fit
     * width x height when it is larger.
     */
    public static void compressImage(String path, int width, int height, float quality) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // scale is the smaller of the two fit ratios, capped at 1, so an image only ever shrinks
        // and keeps its aspect ratio. For example, 4000x3000 into 1280x1280 gives min(0.32, 0.427)
        // = 0.32, so 1280x960; an 800x600 image keeps a scale of 1.0.
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // The file is opened for writing only after decoding and scaling are done, so the source
        // is fully read before it is truncated.
        try (OutputStream out = new FileOutputStream(path)) {
            // quality is truncated to an int: 85.9 becomes 85.
            scaled.compress(Bitmap.CompressFormat.JPEG, (int) quality, out);
        }
    }

    /**
     * The first IPv4 address of this device that is not the loopback, or "" when there is none.
     */
    public static String getLocalIp() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them. The
            // first non-loopback IPv4 address wins and IPv6 addresses are skipped. A
            // SocketException is printed and leads to "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
