/*
 * Opens UserVideoDetailActivity as user 10001 for stub orders 20001 and 20002 and checks what it
 * loads and what it writes back. start passes the order, title, resolution, duration, retry count
 * and message id, then accepts the non-WiFi prompt, so every test begins with the player running.
 * row finds a record in server.data by id under the server's lock; the tests use it both to seed
 * data and to confirm read flags and confirmation on the server. The tests cover confirming,
 * modifying, downloading, forwarding, sharing, an https work URL, and a first load with the server
 * down.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;
import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A work's detail, opened from "已完成" (and from a message). */
public class UserVideoDetailActivityTest extends AppTest {
	/**
	 * Set by start, or built directly in the last test.
	 */
	private UserVideoDetailActivity activity;

	@Before
	public void logIn() {
		AppConstants.userId = "10001";
	}

	private void start(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserVideoDetailActivity.class).putExtra("id", id)
				.putExtra("userId", "10001").putExtra("title", "开业大吉").putExtra("reoslutionIndexUser", 1)
				.putExtra("duration", 15).putExtra("retrytime", 1).putExtra("msgId", "30001");
		activity = Robolectric.buildActivity(UserVideoDetailActivity.class, intent).setup().get();
		// The wait's result is ignored. If no dialog appears, the next line fails on a null dialog
		// instead.
		Settle.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
		// not on WiFi: "是" plays on
		ShadowDialog.getLatestDialog().findViewById(R.id.left_tv).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private JsonObject row(String table, String id) {
		synchronized (server) {
			for (int i = 0; i < server.data.getAsJsonArray(table).size(); i++) {
				JsonObject o = server.data.getAsJsonArray(table).get(i).getAsJsonObject();
				// Returns the first record whose id matches. It returns null when none does, and
				// callers then fail on get.
				if (id.equals(o.get("id").getAsString())) return o;
			}
		}
		return null;
	}

	private void confirmDialog(int button) {
		// Clicks a button on whichever dialog was shown last, so call it right after the action
		// that opens the dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void loadsMarksReadAndIsConfirmed() throws Exception {
		start("20001");
		assertEquals("9.9元", text(R.id.price_tv));
		assertEquals("订单号:20001", text(R.id.order_tv));
		assertEquals("我的开业视频", text(R.id.title_tv));
		// Child 2 of the player view is the retry layer that the last test clicks; it stays hidden
		// while the video loads normally.
		assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.tx_player_view)).getChildAt(2).getVisibility());
		// Opening the order marks both the order and the message passed as msgId as read on the
		// server.
		assertTrue(Settle.until(() -> "1".equals(row("orders", "20001").get("read_status").getAsString())
				&& "1".equals(row("messages", "30001").get("read_status").getAsString()), 5000));
		// Order 20001 is not yet confirmed, so the satisfaction prompt shows. Confirming through
		// the dialog replaces it with the share and save row and sets confirmed on the server.
		assertTrue(activity.findViewById(R.id.alert_layout).isShown());
		activity.findViewById(R.id.sure_satisfaction).performClick();
		confirmDialog(R.id.right_tv);
		assertTrue(Settle.until(() -> activity.findViewById(R.id.share_save_layout).isShown(), 5000));
		assertTrue(row("orders", "20001").get("confirmed").getAsBoolean());
	}

	@Test
	public void modifyOpensTheEditorOnTheTemplate() throws Exception {
		start("20001");
		// The condition never holds; it only lets 500 ms pass so the detail can finish loading
		// before modify is tapped.
		Settle.until(() -> false, 500);
		activity.findViewById(R.id.alert_video).performClick();
		// The count in the prompt matches the retrytime extra of 1.
		assertEquals("您可以免费修改1次作品喔~", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		confirmDialog(R.id.right_tv);
		Intent make = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViedoMakeActivity.class.getName(), make.getComponent().getClassName());
		// The editor receives the order's template id, the order id and flag 1, and this screen
		// finishes.
		assertEquals("101", make.getStringExtra("id"));
		assertEquals("20001", make.getStringExtra("orderId"));
		assertEquals(1, make.getIntExtra("flag", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadForwardToWechatAndShare() throws Exception {
		// The package must appear installed and its launcher intent must resolve for forwarding to
		// start the app.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.tencent.mm";
		info.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, info);
		start("20002");
		// Order 20002 is already confirmed, so the share and save row shows at once.
		assertTrue(activity.findViewById(R.id.share_save_layout).isShown());
		// download to the phone
		activity.findViewById(R.id.toshare_tv).performClick();
		// The download runs in DownLoadingFileActivtiy, built here from the recorded intent. It
		// finishes itself once the file exists under videosDir.
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadingFileActivtiy.class.getName(), download.getComponent().getClassName());
		Activity loading = Robolectric.buildActivity(DownLoadingFileActivtiy.class, download).setup().get();
		assertTrue(Settle.until(loading::isFinishing, 5000));
		assertTrue(new File(AppConstants.videosDir + "20002.mp4").isFile());
		// forward: the steps, "don't ask again", then WeChat opens on the downloaded video
		activity.findViewById(R.id.shareto_wx).performClick();
		// Forwarding first shows a steps dialog with a checkbox. Checking it and saving sets
		// noMorePrompt.
		assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.checkbox) != null, 5000));
		Dialog steps = ShadowDialog.getLatestDialog();
		((CheckBox) steps.findViewById(R.id.checkbox)).setChecked(true);
		steps.findViewById(R.id.save_tv).performClick();
		assertTrue(AppConstants.noMorePrompt);
		// peekNextStartedActivity leaves the intent queued. Forwarding writes a second copy whose
		// name starts with a title before it starts the app, hence the longer wait.
		assertTrue(Settle.until(() -> "com.tencent.mm".equals(shadowOf(activity).peekNextStartedActivity().getPackage()), 20000));
		assertTrue(!activity.isFinishing() && new File(AppConstants.videosDir + "生日快乐20002.mp4").length() > 0);
		// the share sheet: WeChat chat
		activity.findViewById(R.id.title_share).performClick();
		// Cleared just before tag 3 is tapped, so that index 0 below is that tap's request.
		WXAPIFactory.sentRequests.clear();
		((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).findViewWithTag(3).performClick();
		assertTrue(Settle.until(() -> !WXAPIFactory.sentRequests.isEmpty(), 5000));
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0)).scene);
	}

	@Test
	public void aWorkServedOverHttpsIsDownloadedOverHttps() throws Exception {
		// Changes the work's URL to https before start reads the order; the path extra must keep
		// the scheme.
		row("orders", "20002").addProperty("url", "https://localhost/meav/media/w/20002.mp4");
		start("20002");
		activity.findViewById(R.id.toshare_tv).performClick();
		assertEquals("https://localhost/meav/media/w/20002.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void recommendedTemplatesAndThePlayersRetry() throws Exception {
		// With the server down, the first load of the order and the recommendations fails. Only id
		// and userId are passed here, so no message is marked read.
		server.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserVideoDetailActivity.class).putExtra("id", "20002").putExtra("userId", "10001");
		activity = Robolectric.buildActivity(UserVideoDetailActivity.class, intent).setup().get();
		Settle.until(() -> false, 1000);
		server = StubServer.start(StubServer.PORT);
		GridView grid = activity.findViewById(R.id.recommd_gv);
		// Nothing has loaded while the server was down.
		assertEquals(0, grid.getCount());
		((ViewGroup) activity.findViewById(R.id.tx_player_view)).getChildAt(2).performClick();
		// Clicking the retry layer reloads both the order and the recommendation grid.
		assertTrue(Settle.until(() -> "订单号:20002".equals(text(R.id.order_tv)) && grid.getCount() > 0, 5000));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TemplateDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The grid opens the template detail with from set to 2.
		assertEquals(2, detail.getIntExtra("from", 0));
	}
}
