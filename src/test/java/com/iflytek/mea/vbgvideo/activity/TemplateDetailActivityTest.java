/*
 * Runs TemplateDetailActivity end to end against the stub server. open launches it as a grid item
 * would, with a given scene and a wifi or mobile network. It then waits until the static
 * AppConstants.templateDetail holds the requested id and the price is shown. login saves a user
 * and fetches that user's details so the activity sees a logged-in state. The helpers read views,
 * the player's video path, the collect icon's resource and the server's favourites, and next pops
 * the intents started through the application. The tests cover the favourite, share, tag, service,
 * download and back flows by checking recorded intents, dialogs, the clipboard and server data.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.bean.User;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.RateDialog;
import unnamed.UserManager;
import unnamed.WaitDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TemplateDetailActivityTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the share test can pause and resume the same activity.
	 */
	private ActivityController<TemplateDetailActivity> controller;
	private TemplateDetailActivity activity;
	/**
	 * Read by open to pick the network type it reports. With true, the player asks before playing,
	 * as the first test shows.
	 */
	private boolean mobile;

	private void login(String userId) throws Exception {
		// Saves a phone-type user through UserManager, sets the static id, then fetches the user's
		// detail. AppConstants.thirdType becoming non-null is what marks that fetch as finished.
		UserManager.getInstance(app).saveUser(JsonUtils.fromJson("{\"userId\":\"" + userId + "\",\"type\":\"4\",\"userTypeName\":\"phone\"}", User.class));
		AppConstants.userId = userId;
		AppUtils.fetchUserDetail(app);
		assertTrue(Settle.until(() -> AppConstants.thirdType != null, 5000));
	}

	/** Opens the template as a grid item does, and waits for its detail. */
	private void open(String id, int scene) throws Exception {
		// The network is set before the activity is built, so whatever the activity reads at start
		// sees this type.
		shadowOf(network()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				mobile ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent intent = new Intent(app, TemplateDetailActivity.class).putExtra("id", id).putExtra("title", "t")
				.putExtra("desc", "d").putExtra("tags", "g").putExtra("scene", scene).putExtra("reoslutionIndex", 1);
		controller = Robolectric.buildActivity(TemplateDetailActivity.class, intent).setup();
		activity = controller.get();
		// The wait checks the id and not just non-null, because a detail left over from an earlier
		// open in the same test would also pass a null check.
		assertTrue(Settle.until(() -> AppConstants.templateDetail != null
				&& id.equals(AppConstants.templateDetail.getResult().getId()) && !text(R.id.price_tv).isEmpty(), 5000));
		while (next() != null) ; // the permission request of the start
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private ConnectivityManager network() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private String videoPath() {
		// Child 0 of the player view is the VideoView, and its shadow reports the path the
		// VideoView was given.
		return shadowOf((VideoView) ((ViewGroup) activity.findViewById(R.id.tx_player_view)).getChildAt(0)).getVideoPath();
	}

	private String favourites() {
		synchronized (server) {
			return server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("favorites").toString();
		}
	}

	private int collectIcon() {
		Drawable icon = ((ImageView) activity.findViewById(R.id.title_collect)).getDrawable();
		// getCreatedFromResId returns the drawable's resource id so it can be compared with
		// R.drawable values. It returns 0 when no drawable is set.
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	private Intent next() {
		// Pops from the application's queue, which also records starts made by the activity. It
		// returns null once the queue is empty, which is what ends the loop in open.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void showsTheDetailPriceAndPreview() throws Exception {
		login("10002");
		mobile = true;
		// Scene 1 on a mobile network: the preview waits behind the non-WiFi dialog.
		open("101", 1);
		assertEquals("开业大吉", text(R.id.title_tv));
		assertEquals("门店开业宣传，喜庆热闹", text(R.id.instuction_tv));
		assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(text(R.id.rendertime_tv), text(R.id.make_tv), text(R.id.tts_tv)));
		assertEquals("限时特价", text(R.id.tags_tv));
		assertEquals("7.92", text(R.id.price_tv));
		assertEquals("原价:19.90", text(R.id.preview_price_tv));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("当前是非WiFi网络，是否继续播放", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		// left_tv continues, and only then does the preview URL reach the VideoView.
		ask.findViewById(R.id.left_tv).performClick();
		assertEquals(AppConstants.templateDetail.getResult().getPreview(), videoPath());
		// A thumbnail named after the template id is written under filesDir in the background,
		// hence the wait.
		assertTrue(Settle.until(() -> new File(AppConstants.filesDir + "101.png").length() > 0, 5000));

		// Logged out and on wifi, the second open plays without asking and hides the load layout.
		AppConstants.userId = null;
		mobile = false;
		open("104", 2);
		assertEquals("VIP", text(R.id.tags_tv));
		assertEquals("29.90", text(R.id.price_tv));
		assertEquals(AppConstants.templateDetail.getResult().getPreview(), videoPath());
		assertEquals(View.GONE, activity.findViewById(R.id.load_linearlayout).getVisibility());
		assertEquals("产品推广专用 复制文本", text(R.id.tip_destv));
		Spanned tip = (Spanned) ((TextView) activity.findViewById(R.id.tip_destv)).getText();
		// The tip's clickable span copies the text before it. Calling onClick directly avoids
		// needing a laid-out TextView.
		tip.getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(activity.findViewById(R.id.tip_destv));
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		assertEquals("产品推广专用", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void favouritesOnTheServerAndOffersTheRating() throws Exception {
		// With no user, the collect tap opens LoginActivity with from=1 and changes nothing on the
		// server.
		open("102", 1);
		activity.findViewById(R.id.title_collect).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("from", 0));

		// User 10001 already has 102 as a favourite, so after login the icon loads as collected.
		login("10001");
		open("102", 1);
		View collect = activity.findViewById(R.id.title_collect);
		assertTrue(Settle.until(() -> collectIcon() == R.drawable.collectima, 5000));
		collect.performClick();
		// The first tap removes 102 from the server list. The second adds it back, which gives
		// ["102"], and also shows a RateDialog whose right button opens this package's store page.
		assertTrue(Settle.until(() -> favourites().equals("[]"), 5000));
		assertEquals(R.drawable.collect_nocheck, collectIcon());
		collect.performClick();
		assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() instanceof RateDialog, 5000));
		assertEquals("[\"102\"]", favourites());
		assertEquals(R.drawable.collectima, collectIcon());
		ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
		assertEquals(Uri.parse("market://details?id=com.iflytek.enterprise"), next().getData());
	}

	@Test
	public void sharesToQqAndWechatWithTheConfigLink() throws Exception {
		// The share URL comes from the server's config. The wait makes sure it is set, under
		// baseUrl, before the expected link is built from it.
		AppUtils.fetchShareUrl(app);
		assertTrue(Settle.until(() -> AppConstants.shareUrl.startsWith(AppConstants.baseUrl), 5000));
		install("com.tencent.mobileqq");
		install("com.tencent.mm");
		open("101", 1);
		// The expected prefix is the share URL, then the encoded preview URL and title. Only
		// startsWith is checked, so whatever follows videoTag= is not compared.
		String link = AppConstants.shareUrl + "videoUrl=" + Uri.encode(AppConstants.templateDetail.getResult().getPreview())
				+ "&videoName=" + Uri.encode("开业大吉") + "&videoTag=";
		// Targets 0 to 3 are the sheet's four icons in order, matching the recorder each branch
		// reads: qq, qzone, wechat session and wechat timeline.
		for (int target = 0; target < 4; target++) {
			activity.findViewById(R.id.title_share).performClick();
			// The first child of content is the sheet layout, and its first child is the row of
			// icons.
			ViewGroup targets = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
			((ViewGroup) targets.getChildAt(0)).getChildAt(target).performClick();
			assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() instanceof WaitDialog, 5000));
			Dialog spinner = ShadowDialog.getLatestDialog();
			if (target < 2) {
				// Tencent keeps a list of the Bundle passed for each share; the last entry belongs
				// to this tap.
				Bundle params = target == 0 ? Tencent.qqShares.get(Tencent.qqShares.size() - 1) : Tencent.qzoneShares.get(Tencent.qzoneShares.size() - 1);
				assertTrue(params.getString("targetUrl").startsWith(link));
			} else {
				SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
				assertEquals(target == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
				assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith(link));
				// For the two wechat targets, the wait dialog stays open until the activity is
				// paused and resumed, as it would be on returning from the app.
				assertTrue(spinner.isShowing());
				controller.pause().resume();
			}
			// Every target must end with the wait dialog closed.
			assertFalse(spinner.isShowing());
		}
	}

	@Test
	public void tagChipOpensItsResults() throws Exception {
		open("101", 1);
		RecyclerView chips = activity.findViewById(R.id.lable_recycleview);
		// Measuring and laying out make the RecyclerView create its children; without a layout
		// pass the child count would be 0.
		chips.measure(0, 0);
		chips.layout(0, 0, 1000, 1000);
		assertEquals(2, chips.getChildCount());
		chips.getChildAt(0).findViewById(R.id.lable_layout).performClick();
		Intent results = next();
		assertEquals(SearchCataResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(AppConstants.templateDetail.getResult().getVideoTagTemplateDtoList().get(0).getTagName(), results.getStringExtra("tempname"));
		// The chip passes the tag name as tempname, with categoryId 1 and tagflag 2, which are the
		// extras SearchCataResultActivity is started with in SearchTest.
		assertEquals("1", results.getStringExtra("categoryId"));
		assertEquals("2", results.getStringExtra("tagflag"));
	}

	@Test
	public void contactsServiceByQqOrWechat() throws Exception {
		install("com.tencent.mobileqq");
		install("com.tencent.mm");
		ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		// Here the launch intent is made to resolve in another way, by adding the activity and a
		// launcher intent filter for it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, launcher);
		open("106", 2);
		activity.findViewById(R.id.contact_service_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_tv).performClick();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", next().getDataString());
		activity.findViewById(R.id.contact_service_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wechat_tv).performClick();
		// Choosing wechat shows a second dialog; its right button copies the account and then
		// starts the app.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
		assertEquals("service_example", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("com.tencent.mm", next().getComponent().getPackageName());
	}

	@Test
	public void makesAVideoFromTheDownloadedTemplate() throws Exception {
		open("101", 1);
		TextView make = activity.findViewById(R.id.load_View);
		make.performClick();
		// With no user, making a video first asks for login.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		login("10001");
		// With no active network, the tap only shows a toast.
		shadowOf(network()).setActiveNetworkInfo(null);
		make.performClick();
		assertEquals("网络有问题，请检查", ShadowToast.getTextOfLatestToast());
		shadowOf(network()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With the network back but the server down, the download fails and the button shows the
		// retry text.
		server.stop();
		make.performClick();
		assertTrue(Settle.until(() -> "下载失败，点击重试".equals(make.getText().toString()), 5000));
		server = StubServer.start(StubServer.PORT);
		for (int tap = 0; tap < 2; tap++) {
			// checkedPerformClick fails if the view is not clickable or enabled, so this also
			// proves the button is live after a failure and after a success. The second round must
			// reach the editor again with the same extras.
			shadowOf(make).checkedPerformClick();
			assertTrue(Settle.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
			Intent editor = next();
			assertEquals(ViedoMakeActivity.class.getName(), editor.getComponent().getClassName());
			assertEquals("模板下载到100%", make.getText().toString());
			assertTrue(new File(editor.getStringExtra("filepath")).length() > 0);
			assertEquals("101", editor.getStringExtra("id"));
			// The editor receives the template file, the id, the dubbing index list and a dubbing
			// file that exists on disk.
			assertEquals(Arrays.asList("2"), editor.getStringArrayListExtra("dubIndex"));
			assertTrue(new File(editor.getStringExtra("dubbingpath")).exists());
			assertEquals(AppConstants.templateDetail.getResult().getDubbing(), editor.getStringExtra("dubbing"));
		}
	}

	@Test
	public void aTagWithoutColourShowsNoBadge() throws Exception {
		synchronized (server) {
			for (JsonElement t : server.data.getAsJsonArray("templates")) {
				// Gives template 107 a tag with a desc but no colour. JsonParser.parseString
				// parses leniently, so it accepts the unquoted key and the single quotes.
				if ("107".equals(t.getAsJsonObject().get("id").getAsString())) t.getAsJsonObject().add("tagDtoList", JsonParser.parseString("[{desc:'新'}]"));
			}
		}
		open("107", 2);
		assertEquals(View.GONE, activity.findViewById(R.id.tags_tv).getVisibility());
	}

	@Test
	public void backFromSceneTwoGoesToTheMainTab() throws Exception {
		open("106", 2);
		// Opened from scene 2, back starts MainActivity on index 1 and finishes this activity.
		activity.onBackPressed();
		Intent main = next();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("index", 0));
		assertTrue(activity.isFinishing());
	}
}
