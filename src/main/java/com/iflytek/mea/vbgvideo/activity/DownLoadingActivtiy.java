/*
 * Downloads the file at extra "path" and shows a progress bar and a percentage while it loads.
 * onCreate builds the target path through the overridable savePath, starts
 * FileDownloader.DownloadTask and reacts to its callbacks. On success it asks the media scanner to
 * index the file and closes. On failure it deletes the partial file and closes. Subclasses change
 * only where the file goes.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;

import java.io.File;

import unnamed.AppConstants;
import unnamed.DownloadListener;
import unnamed.FileDownloader;

/**
 * Saves the image at extra "path" into the app's images folder, showing the progress, then closes.
 */
public class DownLoadingActivtiy extends VBGBaseActivity {
	/**
	 * Left protected so a subclass can set the heading from savePath, which runs after this view
	 * is looked up.
	 */
	protected TextView titleText;
	private ProgressBar progressBar;
	private TextView progressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloading);
		titleText = (TextView) findViewById(R.id.download_title_tv);
		progressBar = (ProgressBar) findViewById(R.id.download_pb);
		progressText = (TextView) findViewById(R.id.download_progress_tv);
		String url = getIntent().getStringExtra("path");
		// savePath runs here, after all views are found and before the download starts, so an
		// override can already touch titleText.
		final String savePath = savePath(url);
		new FileDownloader.DownloadTask(savePath, new DownloadListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int max) {
				if (max > 0) {
					// The product is computed as a long so large files don't overflow int:
					// 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50%. When
					// max is zero or negative, nothing is updated.
					int percent = (int) (progress * 100L / max);
					progressBar.setProgress(percent);
					progressText.setText(percent + "%");
				}
			}

			@Override
			public void onSuccess(int progress, String result) {
				// Announces the saved file to the media scanner so the gallery can find it.
				// savePath is final so the callbacks can use it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
				Toast.makeText(DownLoadingActivtiy.this, "已保存到" + savePath, Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFailure(int progress, String path, Throwable e) {
				// Removes whatever part of the file was written, so a failed download leaves no
				// broken file under the same name.
				new File(savePath).delete();
				Toast.makeText(DownLoadingActivtiy.this, "下载失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}).execute(url);
	}

	/**
	 * The file keeps the name the URL ends with.
	 */
	protected String savePath(String url) {
		// A path ending in /img/a.jpg saves as imagesDir + "a.jpg", and any query string is
		// dropped. The same name downloaded twice lands on the same path.
		String name = Uri.parse(url).getLastPathSegment();
		return AppConstants.imagesDir + name;
	}
}
