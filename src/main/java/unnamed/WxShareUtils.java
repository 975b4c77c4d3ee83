/*
 * One static helper built around the media scanner.
 */
package unnamed;

import android.media.MediaScannerConnection;

/**
 * Readies a video for forwarding in WeChat by hand ("转发步骤"): the video and its cover are put
 * into the phone's gallery, where WeChat's picker finds them once the caller has opened WeChat.
 */
public class WxShareUtils {
    public static void shareVideo(String videoPath, String thumbPath) {
        // Null MIME types let the scanner go by the file extensions. With no callback, the caller
        // is not told when the asynchronous scan ends.
        MediaScannerConnection.scanFile(AppUtils.getApplication(), new String[]{videoPath, thumbPath}, null, null);
    }
}
