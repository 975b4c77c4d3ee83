/*
 * Walks the fourth tab of MainActivity the way a user would. It logs in through LoginActivity with
 * an SMS code read back from the test server, checks the account figures and counts the tab shows,
 * opens its balance and settings entries, and shares the app's recommend link to QQ and WeChat.
 * Every test opens the tab through meTab and then polls its views with Settle.until, because they
 * fill only after the server answers. The first test also checks that the login outlives a cleared
 * AppConstants.userId. The second test starts already logged in, by saving a user through
 * UserManager before the activity starts.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.activity.AccountBalanceActivity;
import com.iflytek.mea.vbgvideo.activity.LoginActivity;
import com.iflytek.mea.vbgvideo.activity.PersonCenterActivity;
import com.iflytek.mea.vbgvideo.bean.User;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab of MainActivity: login from it, what it shows, its entries, recommending the app. */
public class PersonCenterFragmentTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Draining the intents that setup started leaves the queue empty, so each later
	 * getNextStartedActivity call returns the intent of the click just made.
	 */
	private ActivityController<MainActivity> meTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		while (shadowOf(main.get()).getNextStartedActivity() != null) ; // the permission requests
		((ViewGroup) main.get().findViewById(R.id.fragmentindicator_view)).getChildAt(3).performClick();
		return main;
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void logsInFromTheTabShowsTheAccountAndStaysLoggedIn() throws Exception {
		MainActivity a = meTab().get();
		assertTrue(Settle.until(() -> "未登录".equals(text(a, R.id.account_status_tv2)), 5000));
		// While the user is logged out, tapping this entry must open LoginActivity.
		a.findViewById(R.id.mynews_layout).performClick();
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.phone_et)).setText("13800000001");
		login.findViewById(R.id.getcode_tv).performClick();
		// The server keeps the last code per phone, so polling smsCode shows when the code request
		// has been served.
		assertTrue(Settle.until(() -> server.smsCode("13800000001") != null, 5000));
		((EditText) login.findViewById(R.id.code_et)).setText(server.smsCode("13800000001"));
		login.findViewById(R.id.login_tv).performClick();
		assertTrue(Settle.until(login::isFinishing, 5000));
		// After login, the activity asks to return to index 3, the tab this test started from.
		assertEquals(3, shadowOf(login).getNextStartedActivity().getIntExtra("index", 0));
		// The name 小王 shows that the phone matched a seeded account; for a phone the server did
		// not know, login would create an account named 用户0001.
		assertTrue(Settle.until(() -> "小王".equals(text(a, R.id.aacount_tv)) && "100.00".equals(text(a, R.id.account_status_tv))
				&& "2".equals(text(a, R.id.complate_tv)) && "1".equals(text(a, R.id.ismaking_tv)), 5000));
		a.findViewById(R.id.accountBalance_layout).performClick();
		assertEquals(AccountBalanceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.settings_layout).performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonCenterActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(4, settings.getIntExtra("index", -1));
		AppConstants.userId = null; // a new process keeps only what was stored
		// A fresh MainActivity must restore the user from storage, so userId comes back as 10001
		// and the unread count is loaded again.
		MainActivity again = meTab().get();
		assertTrue(Settle.until(() -> "小王".equals(text(again, R.id.aacount_tv)) && "10001".equals(AppConstants.userId)
				&& again.findViewById(R.id.newscount_tv).getVisibility() == View.VISIBLE, 5000));
		assertEquals("1", text(again, R.id.newscount_tv));
	}

	@Test
	public void showsTheWechatAvatarAndVipTagAndRecommendsTheApp() throws Exception {
		// The user is saved before the activity starts, so the tab opens logged in as a WeChat
		// user; the avatar URL is the second seeded user's, so the server knows it.
		UserManager.getInstance(app).saveUser(JsonUtils.fromJson("{\"userId\":\"10002\",\"nickName\":\"微信用户\",\"type\":\"1\",\"userTypeName\":\"weixin\","
				+ "\"userheadImgUrl\":\"" + server.data.getAsJsonArray("users").get(1).getAsJsonObject().get("userheadImgUrl").getAsString() + "\"}", User.class));
		MainActivity a = meTab().get();
		ImageView vipTag = a.findViewById(R.id.head_vip_tag);
		// getCreatedFromResId tells which drawable the tag was set from, here the selected VIP
		// logo.
		assertTrue(Settle.until(() -> "微信用户".equals(text(a, R.id.aacount_tv)) && "5.00".equals(text(a, R.id.account_status_tv))
				&& shadowOf(vipTag.getDrawable()).getCreatedFromResId() == R.drawable.vip_headlogoselected, 5000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.thirdheader_img).getVisibility());
		// Registers QQ and WeChat as installed; WXAPIFactory's isWXAppInstalled looks
		// com.tencent.mm up in this package manager.
		for (String pkg : new String[] {"com.tencent.mobileqq", "com.tencent.mm"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		String link = server.data.getAsJsonObject("config").getAsJsonObject("config").get("recommendUrl").getAsString();
		// Waits for the config answer to set the link that the share sheet sends.
		assertTrue(Settle.until(() -> link.equals(AppConstants.recommendToFriendUrl), 5000));
		a.findViewById(R.id.recommendto_friend).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Tencent records the share as soon as shareToQQ runs, so its parameters can be read with
		// no wait.
		sheet.getWindow().getDecorView().findViewWithTag(1).performClick();
		assertEquals(link, Tencent.qqShares.get(Tencent.qqShares.size() - 1).getString("targetUrl"));
		sheet.getWindow().getDecorView().findViewWithTag(4).performClick();
		// The WeChat request is sent later than the click, so the test polls for it.
		assertTrue(Settle.until(() -> !WXAPIFactory.sentRequests.isEmpty(), 5000));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		// Scene 1 is SendMessageToWX.Req.WXSceneTimeline.
		assertEquals(1, req.scene);
		assertEquals(link, req.message.mediaObject.webpageUrl);
	}
}
