/*
 * Saves a work's video as videosDir + id + ".mp4" and shows its title as the heading.
 */
package com.iflytek.mea.vbgvideo.activity;

import unnamed.AppConstants;

/**
 * Saves a work's video (extras "path", "id" and its title "tilte") into the app's videos folder.
 */
public class DownLoadingFileActivtiy extends DownLoadingActivtiy {
	@Override
	protected String savePath(String url) {
		String title = getIntent().getStringExtra("tilte");
		if (title != null) {
			titleText.setText("正在下载《" + title + "》");
		}
		// The file is named by the id extra and not by the URL, so a given work always saves to
		// one path.
		return AppConstants.videosDir + getIntent().getStringExtra("id") + ".mp4";
	}
}
