/*
 * Checks that ProtocolActivity builds its agreement text around the app_name resource.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class ProtocolActivityTest extends AppTest {
	@Test
	public void showsTheAgreementUnderTheAppsName() {
		ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
		String name = activity.getString(R.string.app_name);
		String text = ((TextView) activity.findViewById(R.id.tv_protocol)).getText().toString();
		// The text is also the failure message, so a mismatch prints the whole agreement.
		assertTrue(text, text.startsWith(name + "用户协议\n") && text.contains("欢迎使用" + name));
	}
}
