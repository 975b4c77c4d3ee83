/*
 * Checks the feedback form's input rules and its submission against the shared server. Emoji input
 * is rejected with a toast, content is capped at 250 characters, and a too-short contact is
 * refused. Whitespace-only content is sent but fails, while a real message succeeds, closes the
 * screen and is stored on the server with the user id.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.widget.EditText;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedBackActivityTest extends AppTest {
	@Test
	public void checksTheInputAndSubmits() throws Exception {
		AppConstants.userId = "10001";
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = activity.findViewById(R.id.feedback_et), contact = activity.findViewById(R.id.number_et);
		// The surrogate pair is a single emoji; it must be removed as soon as it is inserted,
		// leaving the field empty and a toast shown.
		content.getText().insert(0, "\uD83D\uDE00");
		assertEquals("不支持输入表情哦~", ShadowToast.getTextOfLatestToast());
		assertEquals("", content.getText().toString());
		// A zero-filled char array of 300 becomes 300 'a' characters, and the field keeps only 250
		// of them.
		content.setText(new String(new char[300]).replace('\0', 'a'));
		assertEquals(250, content.length());
		assertFalse(activity.findViewById(R.id.submit_tv).isEnabled());
		contact.setText("123");
		activity.findViewById(R.id.submit_tv).performClick();
		assertEquals("请输入正确的手机号或QQ号", ShadowToast.getTextOfLatestToast());
		contact.setText("13800000001");
		// Whitespace-only content passes the local checks and reaches the server, which answers
		// with failure; afterwards the submit button has to be enabled again for a retry.
		content.setText("  ");
		activity.findViewById(R.id.submit_tv).performClick();
		assertTrue(Settle.until(() -> "反馈失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(activity.findViewById(R.id.submit_tv).isEnabled());
		content.setText("很好用");
		activity.findViewById(R.id.submit_tv).performClick();
		assertTrue(Settle.until(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(activity.isFinishing());
		synchronized (server) {
			assertEquals("10001", server.data.getAsJsonArray("feedback").get(0).getAsJsonObject().get("userId").getAsString());
			assertEquals("很好用", server.data.getAsJsonArray("feedback").get(0).getAsJsonObject().get("msg").getAsString());
		}
	}
}
