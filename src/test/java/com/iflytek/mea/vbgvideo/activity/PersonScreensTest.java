/*
 * Opens the message list, the favourites list and the contact-service screen as a logged-in user.
 * It checks what each screen shows and, by reading server.data under the server's lock, what each
 * action changed on the stub server. The intents carry no user; logIn sets AppConstants.userId
 * before every test instead. The contact test registers packages and a launcher with Robolectric's
 * shadow package manager, then reads the recorded intents, toasts, dialogs and clipboard rather
 * than launching anything.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, favourites and contact service of the me tab. */
public class PersonScreensTest extends AppTest {
	@Before
	public void logIn() {
		// Runs before each test so that each screen opens as user 10001, who has one message and
		// one favourite in the stub data.
		AppConstants.userId = "10001";
	}

	@Test
	public void messagesAreReadAndDeleted() throws Exception {
		MyNewsActivity activity = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.news_lv);
		// list.getCount reads the adapter, so the wait needs no layout pass.
		assertTrue(Settle.until(() -> list.getCount() == 1, 5000));
		// getView with a null convertView inflates a fresh row on each call. That is why state
		// after the click is read from a newly built row rather than from this one.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("欢迎", ((TextView) row.findViewById(R.id.news_title_tv)).getText().toString());
		list.performItemClick(row, 0, 0);
		// A read message hides unread_view; INVISIBLE still keeps its space in the row.
		assertTrue(Settle.until(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.unread_view).getVisibility() == View.INVISIBLE, 5000));
		// Deleting the only message must empty the list, shown by empty_tv, and the server's
		// messages array as well.
		list.getAdapter().getView(0, null, list).findViewById(R.id.news_delete_tv).performClick();
		assertTrue(Settle.until(() -> activity.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE, 5000));
		synchronized (server) {
			assertEquals(0, server.data.getAsJsonArray("messages").size());
		}
	}

	@Test
	public void favouritesOpenTheDetailAndAreRemoved() throws Exception {
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.collect_lv);
		assertTrue(Settle.until(() -> list.getCount() == 1, 5000));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("生日快乐", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
		list.performItemClick(row, 0, 0);
		// Pops the intent recorded by the click; the detail activity is not actually launched.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity", detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("id"));
		assertEquals(2, detail.getIntExtra("reoslutionIndex", 0));
		// The cancel button on the row built earlier still removes position 0. The removal must
		// reach both the list and the user's favorites array on the server.
		row.findViewById(R.id.cancel_collect_tv).performClick();
		assertTrue(Settle.until(() -> list.getCount() == 0, 5000));
		synchronized (server) {
			assertEquals(0, server.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("favorites").size());
		}
	}

	@Test
	public void contactServiceByQqOrWechat() {
		ContectServiceActivity activity = Robolectric.buildActivity(ContectServiceActivity.class).setup().get();
		activity.findViewById(R.id.qq_service_tv).performClick();
		// No package is installed yet, so the qq button only shows a toast.
		assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());
		// Registers both packages with the shadow package manager so the installed checks pass.
		for (String pkg : new String[] {"com.tencent.mobileqq", "com.tencent.mm"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		activity.findViewById(R.id.qq_service_tv).performClick();
		// The data URI opens a chat with the service number; the intent is only recorded.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", shadowOf(activity).getNextStartedActivity().getDataString());
		// An installed package is not enough to launch com.tencent.mm. Its launcher intent must
		// also resolve, so a ResolveInfo for its main activity is added.
		ResolveInfo wechat = new ResolveInfo();
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), wechat);
		activity.findViewById(R.id.wechat_service_tv).performClick();
		// The wechat button first shows a dialog. Its right button copies the service account to
		// the clipboard and then starts the app.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("service_example", clip.getText().toString());
		assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}
}
