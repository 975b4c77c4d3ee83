/*
 * Exercises the web screen's JavaScript bridges, file chooser and long-press image menu without a
 * real page, by calling the objects the activity registered on the ShadowWebView directly. A
 * showShareView message sent through WVJBInterface opens a share dialog whose QQ and WeChat
 * entries are tried before and after their packages are installed in the shadow PackageManager.
 * The WebChromeClient file chooser is then answered through the gallery, back-press and camera
 * paths. Finally the long-press menu makes the page call copyImage and saveImage on
 * JavascriptInterface.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageWebActivityTest extends AppTest {
	@Test
	public void bridgeSharesPicksFilesAndSavesImages() throws Exception {
		String url = AppConstants.baseUrl + "web/share.html";
		// The title is percent-encoded UTF-8 and the detail holds escaped quotes, so the later
		// asserts show that sharing decodes the title and keeps the quotes.
		String share = "{\"handlerName\":\"showShareView\",\"data\":{\"shareTitle\":\"%E6%96%B0%E5%B9%B4\",\"shareDetail\":\"说\\\"你好\\\"\","
				+ "\"shareURL\":\"" + url + "\",\"shareImg\":\"" + AppConstants.baseUrl + "media/share.png\"}}";
		Activity activity = Robolectric.buildActivity(ImageWebActivity.class,
				new Intent(Intent.ACTION_VIEW).putExtra("url", url)).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());
		Object bridge = shadow.getJavascriptInterface("WVJBInterface");
		js(bridge, "send", share);
		shadowOf(Looper.getMainLooper()).idle();
		// The first QQ attempt comes before the QQ package is installed, so only a toast is
		// expected; after install the share is recorded in Tencent.qqShares.
		click(ShadowDialog.getLatestDialog(), "QQ好友");
		assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());
		install(activity, "com.tencent.mobileqq");
		click(ShadowDialog.getLatestDialog(), "QQ好友");
		assertEquals("新年", Tencent.qqShares.get(0).getString("title"));
		assertEquals("说\"你好\"", Tencent.qqShares.get(0).getString("summary"));
		// The WeChat package is installed before the message is resent so its entry sends a
		// request; the request is polled for because it may be recorded asynchronously.
		install(activity, "com.tencent.mm");
		js(bridge, "send", share);
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowDialog.getLatestDialog(), "微信好友");
		assertTrue(Settle.until(() -> !WXAPIFactory.sentRequests.isEmpty(), 5000));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession + " 新年", req.scene + " " + req.message.title);

		List<Uri[]> answers = new ArrayList<>();
		ValueCallback<Uri[]> callback = answers::add;
		shadow.getWebViewClient().onPageFinished(web, url);
		// The params argument is null; each chooser request must get exactly one answer, either a
		// Uri array or null, and the answers list records them in order.
		shadow.getWebChromeClient().onShowFileChooser(web, callback, null);
		click(activity, "相册");
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(image, answers.get(0)[0]);
		// Idling a second lets pending main-looper work from the gallery result finish before the
		// chooser is asked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadow.getWebChromeClient().onShowFileChooser(web, callback, null);
		activity.onBackPressed(); // Back closes the sheet as its cancel does, so the page can ask again
		assertTrue(answers.size() == 2 && answers.get(1) == null && !activity.isFinishing());
		// Camera permission is granted in advance so picking the camera entry starts the capture
		// intent directly.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		shadow.getWebChromeClient().onShowFileChooser(web, callback, null);
		click(activity, "拍照");
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null); // a camera app that sends no picture back
		assertTrue(answers.size() == 3 && answers.get(2) == null);

		// The web view gets a history entry before the long press; the back press that follows
		// must close only the menu, leaving the activity running and the picture layout hidden.
		shadow.pushEntryToHistory("长按保存图片");
		shadow.getWebViewClient().onPageFinished(web, url);
		web.performLongClick();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(activity.isFinishing() || activity.findViewById(R.id.selectpic_layout).isShown());
		web.performLongClick();
		click(activity, "拷贝");
		// Choosing an entry doesn't read the image itself: it loads a javascript: URL, and the
		// page is expected to call back with the image URL, which js simulates next.
		assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:") && shadow.getLastLoadedUrl().contains("copyImage"));
		Object page = shadow.getJavascriptInterface("JavascriptInterface");
		js(page, "copyImage", "http://h5.example/a.png");
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://h5.example/a.png", clip.getPrimaryClip().getItemAt(0).getText().toString());
		web.performLongClick();
		click(activity, "保存图片");
		assertTrue(shadow.getLastLoadedUrl().contains("saveImage"));
		js(page, "saveImage", "http://h5.example/a.png");
		Intent save = shadowOf(activity).getNextStartedActivity();
		// Saving passes the URL to DownLoadingActivtiy in the path extra rather than downloading
		// it here.
		assertEquals(DownLoadingActivtiy.class.getName() + " http://h5.example/a.png", save.getComponent().getClassName() + " " + save.getStringExtra("path"));
	}

	/** What the page's JavaScript does: calls a method of an object the app added to the page. */
	private static void js(Object target, String method, String arg) throws Exception {
		// getMethod finds only public methods, including inherited ones; setAccessible is needed
		// when the bridge's own class is not public, as with private or anonymous inner classes.
		java.lang.reflect.Method m = target.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(target, arg);
	}

	/**
	 * Registers a bare PackageInfo with the shadow PackageManager, which is enough for checks that
	 * look a package up by name.
	 */
	private static void install(Context context, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * The host must be a Dialog or an Activity, otherwise the cast fails; the text doubles as the
	 * assertion message, so a missing entry is named in the failure.
	 */
	private static void click(Object host, String text) {
		View root = host instanceof Dialog ? ((Dialog) host).getWindow().getDecorView() : ((Activity) host).getWindow().getDecorView();
		assertTrue(text, find(root, text));
	}

	/**
	 * Depth-first search that returns performClick's result at an exact match, so a matching view
	 * with no click listener yields false and the search goes on to later siblings.
	 */
	private static boolean find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (find(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}
}
