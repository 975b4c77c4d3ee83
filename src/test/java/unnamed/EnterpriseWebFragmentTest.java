/*
 * Hosts EnterpriseWebFragment in a bare FragmentActivity and drives its WebView through
 * Robolectric's shadow. It covers the start page, two navigation buttons, URL overriding, back
 * handling with a bridge message, and the no-network layout. One test walks every step, because
 * later steps rely on what earlier ones leave, such as a finished page and canGoBack.
 */
package unnamed;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnterpriseWebFragmentTest extends AppTest {
	@Test
	public void webTabLoadsNavigatesAndShowsTheNetworkState() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		EnterpriseWebFragment fragment = new EnterpriseWebFragment();
		// commitNow attaches the fragment at once, so its view and first load are there to check.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "ZbsqFragment").commitNow();
		WebView web = (WebView) fragment.getView().findViewById(R.id.mwebview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(AppConstants.insuranceUrl, shadow.getLastLoadedUrl());
		// exittv loads the #/wd route, and close_tv returns to the start page.
		fragment.getView().findViewById(R.id.exittv).performClick();
		assertTrue(shadow.getLastLoadedUrl().endsWith("#/wd"));
		fragment.getView().findViewById(R.id.close_tv).performClick();
		assertEquals(AppConstants.insuranceUrl, shadow.getLastLoadedUrl());

		String pay = "weixin://wap/pay?prepayid=1";
		// A weixin: URL is handed to the system as an ACTION_VIEW intent, and returning true keeps
		// the WebView from loading it.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, pay));
		Intent wechat = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + pay, wechat.getAction() + " " + wechat.getDataString());
		String page = AppConstants.insuranceUrl + "#/list";
		// A page on the same site is loaded by the fragment itself, with a Referer header added.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, page));
		assertEquals(page, shadow.getLastLoadedUrl());
		assertEquals("http://h5.example", shadow.getLastAdditionalHttpHeaders().get("Referer"));

		shadow.getWebViewClient().onPageFinished(web, page);
		shadow.setCanGoBack(true);
		// With a finished page and history, back goes back in the WebView exactly once.
		fragment.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		((EnterpriseWebFragment.JsBridge) shadow.getJavascriptInterface("android")).meapSpreadH5("{\"code\":\"MSH502\",\"msg\":\"返回首页\"}");
		// After the bridge's MSH502 message, back no longer goes back in the WebView; it shows the
		// press-again-to-exit toast instead.
		fragment.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// No active network plus the connectivity broadcast shows the error layout. A connected
		// Wi-Fi network and a second broadcast hide it again.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment.getView().findViewById(R.id.net_error_layout).isShown());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fragment.getView().findViewById(R.id.net_error_layout).isShown());
	}
}
