/*
 * Drives the template make screen end to end under Robolectric, against the HTTP endpoints named
 * in AppConstants. login stores a user and waits for the account reply. start downloads a
 * template's detail and metadata, then launches the screen with the extras the detail screen would
 * pass. Each test then edits rows, composes, pays or saves drafts. Static state in AppConstants
 * (userId, templateDetail, moneyAmount) links the helpers, so every test calls login before start.
 * The row helpers index laid-out grid children, which start waits for.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.enterprise.wxapi.WXPayEntryActivity;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.mea.vbgvideo.bean.User;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DeleteDialog;
import unnamed.PayCheckDialog;
import unnamed.JsonUtils;
import unnamed.LocalDataManager;
import unnamed.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViedoMakeActivityTest extends AppTest {
	/**
	 * The Robolectric application serves both the app's singletons and shadow calls such as
	 * permission grants and the latest popup.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static String get(String url) throws Exception {
		// Blocks the calling thread until the whole body is read as text, and throws on any
		// network failure.
		return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
	}

	/** What login leaves behind: the user kept and the account read. */
	private void login(String userId) throws Exception {
		// The JSON uses unquoted names and values, so userId must be a plain token such as 10001,
		// with no spaces or quotes.
		UserManager.getInstance(app).saveUser(JsonUtils.fromJson("{userId:" + userId + ",userTypeName:phone,type:4}", User.class));
		// The static id is set as well as the stored user, because screens read
		// AppConstants.userId directly.
		AppConstants.userId = userId;
		// Granted before the account is fetched and the screen opened, so code that checks
		// external storage read access goes ahead without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		AppUtils.fetchUserDetail(app);
		// The fetch finishes asynchronously, and a non-null moneyAmount shows the account reply
		// has been applied. The boolean result is ignored, so a reply slower than 5 s only
		// surfaces later as a failed assertion.
		Settle.until(() -> AppConstants.moneyAmount != null, 5000);
	}

	/** Starts the make screen as TemplateDetailActivity does once the template file is downloaded. */
	private ViedoMakeActivity start(String id) throws Exception {
		// Stored globally as well as returned, so the make screen can read the same detail the
		// test used.
		TemplateDetail detail = JsonUtils.fromJson(get(AppConstants.templateDetailUrl + id), TemplateDetail.class);
		AppConstants.templateDetail = detail;
		TemplateDetail.ResultBean r = detail.getResult();
		// The current time is added to the name so each start writes a fresh file, even when one
		// test starts the screen more than once.
		File meta = new File(AppConstants.externalFilesDir, r.getName() + System.currentTimeMillis() + ".txt");
		Files.write(meta.toPath(), get(r.getPath()).getBytes("UTF-8"));
		// from 0 marks a fresh start; a draft reopened from the draft box carries 1 instead. The
		// keys reoslutionIndex and mCustomizeLlevel are used as they stand and must match what the
		// screen reads.
		Intent intent = new Intent(app, ViedoMakeActivity.class).putExtra("filepath", meta.getAbsolutePath()).putExtra("cover", r.getCover())
				.putExtra("id", id).putExtra("from", 0).putExtra("title", r.getTitle()).putExtra("name", r.getName())
				.putExtra("reoslutionIndex", 1).putExtra("newmaterials", "1").putExtra("mCustomizeLlevel", r.getCustomize_level());
		// Only templates with dubbing get the dubbing and dubIndex extras.
		if (r.getDubbing() != null) {
			ArrayList<String> dubIndex = new ArrayList<>();
			ArrayList<MetaData.Material> materials = JsonUtils.fromJson(r.getMetadata(), MetaData.class).getMaterials();
			for (DubbingBean.ClipsBean clip : JsonUtils.fromJson(r.getDubbing(), DubbingBean.class).getClips()) {
				// Collects the 1-based positions of the materials whose source matches each clip.
				// For example, material sources a, b, c with clips b then c give ["2", "3"]. A
				// source listed twice among the materials adds both positions, and a clip with no
				// match adds nothing.
				for (int i = 0; i < materials.size(); i++) if (materials.get(i).getSource().equals(clip.getSource())) dubIndex.add("" + (i + 1));
			}
			intent.putExtra("dubbing", r.getDubbing()).putStringArrayListExtra("dubIndex", dubIndex);
		}
		// setup() runs create, start and resume and makes the activity visible, so its views are
		// laid out.
		ViedoMakeActivity activity = Robolectric.buildActivity(ViedoMakeActivity.class, intent).setup().get();
		// The grid fills only after the metadata loads. Without this wait, row() could return null
		// for every position.
		Settle.until(() -> grid(activity).getChildCount() > 0, 5000);
		return activity;
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.vm_listview);
	}

	private static View row(Activity activity, int position) {
		// getChildAt counts only laid-out children, so a position past the rows on screen gives
		// null.
		return grid(activity).getChildAt(position);
	}

	private static EditText input(Activity activity, int position) {
		return (EditText) row(activity, position).findViewById(R.id.input);
	}

	/**
	 * Template 101 opens with three rows; row 0 takes text and row 2 takes an image.
	 */
	@Test
	public void materialsAreEditedInTheirRows() throws Exception {
		login("10001");
		ViedoMakeActivity activity = start("101");
		assertEquals(3, grid(activity).getChildCount());
		PopupWindow hint = shadowOf(app).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		// idleFor moves the main looper's clock on 3 s, running the hint's delayed dismissal. The
		// adapter is then refreshed and idled before the popup is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		((BaseAdapter) grid(activity).getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hint.isShowing());
		// A trailing space is trimmed from the stored text.
		input(activity, 0).setText("新店开张啦 ");
		assertEquals("新店开张啦", input(activity, 0).getText().toString());
		// Nine characters are cut to the first eight, and a toast states the 1 to 8 range.
		input(activity, 0).setText("一二三四五六七八九");
		assertEquals("一二三四五六七八", input(activity, 0).getText().toString());
		assertEquals("请输入1到8个字", ShadowToast.getTextOfLatestToast());

		// Adding an image goes through two results in turn: the content picker returns a media
		// uri, then the crop screen returns its output uri.
		row(activity, 2).findViewById(R.id.add_layout).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		// A one-byte file is written at the crop output, so a file exists there when the crop
		// result is delivered.
		Files.write(new File(out.getPath()).toPath(), new byte[] {1});
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
		assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.select_img).getVisibility());

		// Tapping row 0's original image opens the full-screen zoom layout; tapping that layout
		// hides it again.
		row(activity, 0).findViewById(R.id.orig_img).performClick();
		View zoom = activity.findViewById(R.id.scale_layout);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		zoom.performClick();
		assertEquals(View.GONE, zoom.getVisibility());
	}

	private static Dialog dialog() {
		// Whichever dialog was shown last, so callers must read it before another dialog appears.
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the first text and confirms the compose of a partly filled template. */
	private void compose(ViedoMakeActivity activity, String text) throws Exception {
		input(activity, 0).setText(text);
		activity.findViewById(R.id.compose_tv).performClick();
		// A partly filled template gets a confirm dialog of type DeleteDialog, whose right_tv goes
		// on with the compose.
		Settle.until(() -> dialog() instanceof DeleteDialog && dialog().isShowing(), 5000);
		dialog().findViewById(R.id.right_tv).performClick();
		// A paid template then shows the pay dialog, while a free one starts the next screen at
		// once. 10 s allows for the text check and the order submission.
		Settle.until(() -> dialog() instanceof PayCheckDialog || shadowOf(activity).peekNextStartedActivity() != null, 10000);
	}

	/**
	 * The checks come in a fixed order: nothing edited, then no network, then a text the server
	 * rejects. Only a clean text reaches the pay dialog, priced at 9.90 for template 101.
	 */
	@Test
	public void composeChecksTheTextsThenSubmits() throws Exception {
		login("10001");
		ViedoMakeActivity activity = start("101");
		View compose = activity.findViewById(R.id.compose_tv);
		compose.performClick();
		assertEquals("您还未编辑视频", ShadowToast.getTextOfLatestToast());
		input(activity, 0).setText("赌博开业");
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored after the offline attempt.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		compose.performClick();
		assertEquals("检查网络后重试哦`", ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(online);
		compose.performClick();
		// The sensitive-word check is a server round trip, so its toast is waited for rather than
		// read at once.
		assertTrue(Settle.until(() -> "涉及赌博等敏感词汇，请删除后重新输入".equals(ShadowToast.getTextOfLatestToast()), 5000));
		compose(activity, "盛大开业");
		assertTrue(dialog() instanceof PayCheckDialog && dialog().isShowing());
		assertEquals("9.90", ((TextView) dialog().findViewById(R.id.price_tv)).getText().toString());
	}

	/**
	 * Template 103 needs no payment: with both texts filled, compose opens MyOrderActivity with
	 * from 1 and finishes the make screen. The render-completed broadcast arrives later.
	 */
	@Test
	public void aFreeOrderOpensMyOrdersAndIsWatchedUntilRendered() throws Exception {
		login("10001");
		ViedoMakeActivity activity = start("103");
		input(activity, 0).setText("新年好");
		input(activity, 1).setText("身体健康");
		List<Intent> rendered = new ArrayList<>();
		// Registered on the application, so the broadcast is still caught after the make screen
		// has finished.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				rendered.add(intent);
			}
		}, new IntentFilter("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED"));
		activity.findViewById(R.id.compose_tv).performClick();
		assertTrue(Settle.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		Intent orders = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(1, orders.getIntExtra("from", -1));
		assertTrue(activity.isFinishing());
		// A condition that never holds turns until into a plain one-second wait. This gives
		// background work time before the looper is advanced 5 s; exactly one broadcast must then
		// have arrived.
		Settle.until(() -> false, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Settle.until(() -> rendered.size() == 1, 5000));
	}

	/** Picks a way to pay and confirms, after the dialog's 500 ms guard against repeated taps. */
	private static void pay(Dialog pay, int id) throws InterruptedException {
		Thread.sleep(600);
		pay.findViewById(id).performClick();
		pay.findViewById(R.id.sure_pay_tv).performClick();
	}

	/**
	 * Reads from the latest dialog, so call it only while the pay dialog is still the last one
	 * shown.
	 */
	private static String text(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	@Test
	public void payByBalanceOrRecharge() throws Exception {
		login("10001");
		ViedoMakeActivity activity = start("101");
		compose(activity, "盛大开业");
		// User 10001 is offered the VIP option. Ticking it changes the total, and unticking it
		// restores the exact original total.
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.vip_view).getVisibility());
		String total = text(R.id.total_money);
		dialog().findViewById(R.id.vip_checkbox).performClick();
		assertTrue(!total.equals(text(R.id.total_money)));
		dialog().findViewById(R.id.vip_checkbox).performClick();
		assertEquals(total, text(R.id.total_money));
		((EditText) dialog().findViewById(R.id.rename)).setText("");
		// An empty work name is refused with a toast before any payment is made.
		pay(dialog(), R.id.balance_view);
		assertEquals("作品名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog().findViewById(R.id.rename)).setText("我的开业");
		pay(dialog(), R.id.balance_view);
		assertTrue(Settle.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		Settle.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The regex keeps the first run of digits after moneyAmount in the raw JSON, quoted or
		// not. For example, ..."moneyAmount":"9010",... gives 9010, the balance expected after
		// this payment.
		assertEquals("9010", get(AppConstants.userDetailUrl + "10001").replaceAll(".*\"moneyAmount\":\"?(\\d+).*", "$1"));

		// The same flow for user 10003: paying by balance raises a DeleteDialog, and its confirm
		// opens AccountBalanceActivity with type naming this screen.
		login("10003");
		ViedoMakeActivity poor = start("101");
		compose(poor, "盛大开业");
		pay(dialog(), R.id.balance_view);
		assertTrue(Settle.until(() -> dialog() instanceof DeleteDialog && dialog().isShowing(), 5000));
		dialog().findViewById(R.id.right_tv).performClick();
		Intent recharge = shadowOf(poor).getNextStartedActivity();
		assertEquals(AccountBalanceActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals("ViedoMakeActivity", recharge.getStringExtra("type"));
	}

	@Test
	public void weixinAndAlipayStayUnpaidUntilPaid() throws Exception {
		login("10001");
		ViedoMakeActivity activity = start("101");
		compose(activity, "盛大开业");
		// Kept in a variable so isShowing can be checked on this same instance after other screens
		// have run.
		Dialog pay = dialog();
		pay(pay, R.id.weixinpay_view);
		// With no WeChat package installed, choosing WeChat only shows a toast.
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		pay(pay, R.id.paybao_layout);
		// The Alipay attempt reports failure, leaves the dialog open and starts no screen.
		assertTrue(Settle.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(pay.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package named com.tencent.mm makes the WeChat-installed check pass.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		// Cleared so the next failure toast is known to come from the WeChat answer, not the
		// earlier Alipay one.
		ShadowToast.reset();
		pay(pay, R.id.weixinpay_view);
		assertTrue(Settle.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building WXPayEntryActivity from the started intent delivers WeChat's answer. Before
		// markPaid it reports failure and keeps the dialog; after markPaid, the same answer opens
		// MyOrderActivity and closes the dialog.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertTrue(Settle.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(pay.isShowing());
		server.markPaid(server.lastPaymentId());
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertTrue(Settle.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
		assertEquals(MyOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(pay.isShowing());
	}

	/** Redoes order 20001, its free retry used, as UserVideoDetailActivity starts it with the order's upload unzipped in the cache. */
	@Test
	public void redoRestoresTheUploadAndResubmits() throws Exception {
		login("10001");
		// Server data is changed under its lock, setting the first order's retryTimeLeft to "0",
		// so this redo is charged at the full 9.90.
		synchronized (server) {
			server.data.getAsJsonArray("orders").get(0).getAsJsonObject().addProperty("retryTimeLeft", "0");
		}
		JsonObject video = JsonParser.parseString(get(AppConstants.userVideoDetailUrl + "10001&orderId=20001")).getAsJsonObject()
				.getAsJsonObject("result").getAsJsonObject("userVideoDTO");
		// The cache directory is named after the order id. The first zip entry is copied into it
		// as upload.txt.
		File dir = new File(AppConstants.cacheDir + "20001");
		dir.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new OkHttpClient().newCall(new Request.Builder().url(video.get("resource").getAsString()).build())
				.execute().body().byteStream())) {
			zip.getNextEntry();
			// Files.copy reads the current entry to its end, and throws if upload.txt is already
			// there.
			Files.copy(zip, new File(dir, "upload.txt").toPath());
		}
		String metadata = video.get("metadata").getAsString();
		File meta = new File(AppConstants.externalFilesDir, "kaiye" + System.currentTimeMillis() + ".txt");
		Files.write(meta.toPath(), metadata.getBytes("UTF-8"));
		// orderId, flag 1 and uploadtxtpath mark a redo. The restored upload refills the rows, and
		// the metadata travels both inline and as a file.
		Intent intent = new Intent(app, ViedoMakeActivity.class).putExtra("id", "20001").putExtra("cover", video.get("cover").getAsString())
				.putExtra("title", video.get("title").getAsString()).putExtra("uservideoname", video.get("name").getAsString())
				.putExtra("orderId", "20001").putExtra("flag", 1).putExtra("from", 0).putExtra("name", "kaiye")
				.putExtra("uploadtxtpath", dir + "/upload.txt").putExtra("reoslutionIndex", 1).putExtra("newmaterials", "1")
				.putExtra("metadata", metadata).putExtra("filepath", meta.getAbsolutePath());
		ViedoMakeActivity activity = Robolectric.buildActivity(ViedoMakeActivity.class, intent).setup().get();
		// Row 1 is filled asynchronously from the upload, so the wait requires both three rows and
		// non-empty text.
		assertTrue(Settle.until(() -> grid(activity).getChildCount() == 3 && input(activity, 1).length() > 0, 5000));
		assertEquals("欢迎光临", input(activity, 1).getText().toString());
		compose(activity, "重新开业");
		assertTrue(dialog() instanceof PayCheckDialog && dialog().isShowing());
		assertEquals("9.90", text(R.id.price_tv));
		pay(dialog(), R.id.balance_view);
		assertTrue(Settle.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Once paid, the order detail reports the work as being made.
		assertTrue(get(AppConstants.userVideoDetailUrl + "10001&orderId=20001").contains("作品正在制作中"));
	}

	/** Back with an edit, then "保存": the draft the draft box then lists. */
	private void saveDraft() throws Exception {
		ViedoMakeActivity activity = start("101");
		input(activity, 0).setText("新店开张");
		// Backing out with an unsaved edit asks about saving to the draft box; left_tv saves.
		activity.onBackPressed();
		assertEquals("是否需要保存到草稿箱中", text(R.id.title));
		dialog().findViewById(R.id.left_tv).performClick();
		assertTrue(Settle.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDraftReopensWithItsTextsAndNotSavingDeletesIt() throws Exception {
		login("10001");
		saveDraft();
		ActivityController<DraftBoxActvitiy> box = Robolectric.buildActivity(DraftBoxActvitiy.class).setup();
		ListView list = (ListView) box.get().findViewById(R.id.draft_listview);
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the draft builds an intent for the make screen with from 1, which is then
		// launched by hand.
		shadowOf(list).performItemClick(0);
		Intent reopen = shadowOf(box.get()).getNextStartedActivity();
		assertEquals(1, reopen.getIntExtra("from", -1));
		// The box is stopped here and restarted later, so its restart and resume run and reload
		// the list.
		box.pause().stop();
		ViedoMakeActivity draft = Robolectric.buildActivity(ViedoMakeActivity.class, reopen).setup().get();
		assertTrue(Settle.until(() -> grid(draft).getChildCount() == 3 && "新店开张".equals(input(draft, 0).getText().toString()), 5000));
		draft.onBackPressed();
		// In this dialog right_tv declines saving, which removes the reopened draft, so the
		// restarted box lists nothing.
		dialog().findViewById(R.id.right_tv).performClick();
		assertTrue(Settle.until(draft::isFinishing, 5000));
		box.restart().start().resume();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aDraftIsDeletedFromTheDraftBox() throws Exception {
		login("10001");
		saveDraft();
		DraftBoxActvitiy box = Robolectric.buildActivity(DraftBoxActvitiy.class).setup().get();
		ListView list = (ListView) box.findViewById(R.id.draft_listview);
		// A fresh row view is built from the adapter to read the draft's title.
		assertEquals("开业大吉", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title_tv)).getText().toString());
		// The long-click listener is called directly with a null view; only the position matters.
		// The confirm then removes the draft from both the list and the local store.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		dialog().findViewById(R.id.right_tv).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, LocalDataManager.getInstance(app).queryDrafts("10001").size());
	}
}
