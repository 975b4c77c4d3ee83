/*
 * Opens PersonCenterActivity with different index extras to reach its pages: 0 shows the user info
 * with logout, 4 the settings with a version check, and 1 the same version label. Logging out must
 * clear the stored user and the static id, finish the screen and broadcast a logout action. The
 * version check reads the server's config, which the test changes between two launches to reach
 * the update dialog.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonCenterActivityTest extends AppTest {
	/**
	 * Builds a fresh activity through setup for the given index; every call creates a new
	 * instance.
	 */
	private PersonCenterActivity start(int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class).putExtra("index", index);
		return Robolectric.buildActivity(PersonCenterActivity.class, intent).setup().get();
	}

	@Test
	public void logoutForgetsTheUser() {
		UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(JsonUtils.fromJson("{\"userId\":\"10001\",\"nickName\":\"小王\",\"type\":\"4\"}", User.class));
		AppConstants.userId = "10001";
		PersonCenterActivity activity = start(0);
		assertEquals("小王", ((TextView) activity.findViewById(R.id.userinfo_name_tv)).getText().toString());
		activity.findViewById(R.id.userinfo_logout_tv).performClick();
		assertNull(UserManager.getInstance(activity).getCurrentUser());
		assertNull(AppConstants.userId);
		assertTrue(activity.isFinishing());
		// get(0) relies on the logout broadcast being the first one sent in this test.
		assertEquals("com.iflytek.mea.video.ACTION_LOGOUT_SUCESS",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void settingsCheckTheVersionAndOfferTheUpdate() throws Exception {
		// The expected label is built from the installed version name rather than a fixed string.
		String version = "版本号：V" + AppUtils.getVersionName(RuntimeEnvironment.getApplication());
		PersonCenterActivity settings = start(4);
		assertEquals(version, ((TextView) settings.findViewById(R.id.verion_tv)).getText().toString());
		TextView check = settings.findViewById(R.id.verioncheck_tv);
		assertTrue(Settle.until(() -> "已经是最新版本".equals(check.getText().toString()), 5000));
		synchronized (server) {
			// With update set to 1 in the server's config, a second launch of the settings page
			// must offer the update, which is why the activity is started again.
			server.data.getAsJsonObject("config").addProperty("update", "1");
		}
		PersonCenterActivity again = start(4);
		TextView check2 = again.findViewById(R.id.verioncheck_tv);
		assertTrue(Settle.until(() -> "立即更新".equals(check2.getText().toString()), 5000));
		check2.performClick();
		// Confirming the offer is expected to open a further dialog containing update_tv; it is
		// polled because it may appear only after background work.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
		assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.update_tv) != null, 5000));
		// Index 1 shows the same version label as the settings page, and index 5 is only checked
		// to build with a content view.
		assertEquals(version, ((TextView) start(1).findViewById(R.id.verion_tv)).getText().toString());
		assertNotNull(start(5).findViewById(android.R.id.content));
	}
}
