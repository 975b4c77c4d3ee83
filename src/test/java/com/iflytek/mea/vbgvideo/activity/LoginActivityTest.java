/*
 * Walks the SMS login flow against the shared server: validation toasts for a missing phone and a
 * missing code, then a wrong code, then the real one. After success the activity finishes and
 * stores the user, starts MainActivity on the tab that was passed in, and broadcasts a login
 * action.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.widget.EditText;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {
	@Test
	public void logsInWithTheSmsCodeAndGoesBackToTheTab() throws Exception {
		// The index extra 3 must be carried over into the intent that starts MainActivity.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", 0).putExtra("index", 3);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
		activity.findViewById(R.id.getcode_tv).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.phone_et)).setText("13800000001");
		activity.findViewById(R.id.login_tv).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.getcode_tv).performClick();
		// Requesting a code makes the server record one for the phone; the request runs off the
		// main thread, so the test polls for it.
		assertTrue(Settle.until(() -> server.smsCode("13800000001") != null, 5000));
		((EditText) activity.findViewById(R.id.code_et)).setText("000000".equals(server.smsCode("13800000001")) ? "111111" : "000000");
		activity.findViewById(R.id.login_tv).performClick();
		assertTrue(Settle.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		((EditText) activity.findViewById(R.id.code_et)).setText(server.smsCode("13800000001"));
		activity.findViewById(R.id.login_tv).performClick();
		assertTrue(Settle.until(activity::isFinishing, 5000));
		// The static fields are filled from the server's user record, with moneyAmount held as the
		// string 10000.
		assertEquals("10001", AppConstants.userId);
		assertEquals("10000", AppConstants.moneyAmount);
		assertEquals("10001", UserManager.getInstance(activity).getCurrentUser().getUserId());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.iflytek.mea.vbgvideo.MainActivity", next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("index", 0));
		// getBroadcastIntents keeps every broadcast sent so far, so the login action is searched
		// for among all of them rather than taken by position.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.iflytek.mea.video.ACTION_LOGIN_SUCESS".equals(i.getAction())));
	}
}
