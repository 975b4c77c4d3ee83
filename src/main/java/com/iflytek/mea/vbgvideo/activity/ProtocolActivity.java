/*
 * Shows the user agreement. The text comes from the raw resource xy, read as UTF-8 by readStream,
 * and each occurrence of a fixed product name in the text and in the header label is replaced with
 * the app_name string.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.enterprise.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import unnamed.StatusBarUtil;

/**
 * 协议
 */
public class ProtocolActivity extends VBGBaseActivity {

	private TextView protocolText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView=getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			StatusBarUtil.setStatusBarColor(ProtocolActivity.this, R.color.white);
			StatusBarUtil.applyStatusBarMode(ProtocolActivity.this);
		}
		String appName=getString(R.string.app_name);
		TextView headerText=(TextView) findViewById(R.id.tv_pro);
		headerText.setText(headerText.getText().toString().replace("乐声企宣", appName));
		// The same replacement as the header is applied to the whole agreement body.
		String protocolString = readStream(getResources().openRawResource(R.raw.xy)).replace("乐声企宣", appName);
		protocolText = (TextView) findViewById(R.id.tv_protocol);
		protocolText.setText(protocolString );
	}

	public static String readStream(InputStream is) {
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(is, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isr = null;
		}
		BufferedReader br = new BufferedReader(isr);
		String line;
		StringBuffer buffer = new StringBuffer("");
		try {
			// readLine strips line endings, so lines are rejoined with "\n": "a\r\nb" becomes
			// "a\nb\n", which always ends in a newline when the stream is not empty.
			while ((line = br.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n");
			}
			br.close();
		} catch (IOException e) {
			// On a read error, the text read so far is returned.
			e.printStackTrace();
		}
		return buffer.toString();
	}

}
