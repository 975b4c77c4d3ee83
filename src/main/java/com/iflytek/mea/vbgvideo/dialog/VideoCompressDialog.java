/*
 * Shows progress while a background task shrinks a video with VideoScaleUtil. setVideoPath locks
 * the dialog, and the task reads the video's size, builds the ffmpeg command from a string
 * resource and runs it. onPostExecute then reports the outcome and unlocks the dialog, so it can
 * be neither confirmed nor cancelled while compression runs.
 */
package com.iflytek.mea.vbgvideo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.compress.VideoScaleUtil;

import java.io.File;

/**
 * Saves a downloaded video compressed: scales it to half its width and height into a file beside
 * it, adds that file to the gallery and tells where it is.
 */
public class VideoCompressDialog extends Dialog {
    private final TextView messageText, sureText;

    public VideoCompressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_compress);
        messageText = (TextView) findViewById(R.id.compress_msg_tv);
        sureText = (TextView) findViewById(R.id.compress_sure_tv);
        // The confirm text only closes the dialog, and it is disabled for as long as compression
        // runs.
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Starts compressing the video at path; the dialog can be closed once it is done. */
    public void setVideoPath(final String path) {
        messageText.setText("正在压缩...");
        // With the button disabled and cancel off, the dialog stays on screen until onPostExecute
        // turns both back on.
        sureText.setEnabled(false);
        setCancelable(false);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // For /sdcard/v.mov the output is /sdcard/v_compress.mp4, whatever the input's
                // extension.
                String out = path.substring(0, path.lastIndexOf('.')) + "_compress.mp4";
                try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                    retriever.setDataSource(path);
                    // Halves both sides, rounded down to even numbers as the encoder needs.
                    int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) / 4 * 2;
                    // For example, 1920x1080 gives 1920 / 4 * 2 = 960 and 1080 / 4 * 2 = 540, and
                    // a side of 1918 gives 958, since 1918 / 4 is 479 in integer division.
                    int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) / 4 * 2;
                    // The format arguments go in as input path, width, height and output path, so
                    // the resource's placeholders must take them in that order. Its first word is
                    // replaced by the bundled program's path in VideoScaleUtil.
                    String[] command = getContext().getString(R.string.videosizecmd, path, width, height, out).split(" ");
                    // A non-zero exit code yields null. So does any exception, such as parseInt
                    // failing on missing size metadata.
                    return new VideoScaleUtil().videoScale(command.length, command) == 0 ? out : null;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String out) {
                if (out != null) {
                    // The media scanner broadcast makes the new file show up in the gallery.
                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(out))));
                    messageText.setText("已保存到" + out);
                } else {
                    messageText.setText("压缩失败");
                }
                sureText.setEnabled(true);
                setCancelable(true);
            }
        }.execute();
    }
}
