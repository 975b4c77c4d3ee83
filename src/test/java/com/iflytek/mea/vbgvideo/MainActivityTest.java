/*
 * Drives MainActivity against StubServer. The helpers launch the activity, tap the bottom
 * indicator and report which tab fragments are visible. The tests cover the start popup's routes,
 * the update-check interval, back key handling, the login broadcasts and the phone permission.
 * Server data is shared with the server's threads, so every read or write of it holds the server's
 * lock.
 */
package com.iflytek.mea.vbgvideo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.AppConstants;
import unnamed.CustomMakeFragment;
import unnamed.UpdateDialog;
import unnamed.UserManager;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
	/**
	 * Tags in indicator order: tapping index i shows TABS[i] once any launch-time redirect is
	 * over.
	 */
	private static final String[] TABS = {"HomeFragment", "CustomMakeFragment", "ZbsqFragment", "PersonCenterFragment"};
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Extras come as key, value pairs, so an odd count throws; all values are strings.
	 */
	private MainActivity launch(String... extras) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		while (shadowOf(a).getNextStartedActivity() != null) ; // the permission requests
		return a;
	}

	private static void tab(MainActivity a, int index) {
		((ViewGroup) a.findViewById(R.id.fragmentindicator_view)).getChildAt(index).performClick();
	}

	/** The tabs shown, by tag. */
	private static String shown(MainActivity a) {
		// Idling runs pending fragment transactions, so the check sees the state after the last
		// tap.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder tags = new StringBuilder();
		for (String tag : TABS) {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
			// Only added, visible fragments count, joined in TABS order, so two visible tabs give
			// two tags and fail the equality checks.
			if (f != null && f.isAdded() && !f.isHidden()) tags.append(tag);
		}
		return tags.toString();
	}

	@Test
	public void tabsShowTheirScreenAndTheLaunchChildCategoryOpensTheMakeTab() {
		MainActivity a = launch("childCategoryName", "促销活动");
		// A notification builder is registered under id 1 while the activity starts.
		assertTrue(PushManager.notificationBuilders.containsKey(1));
		assertEquals("HomeFragment", shown(a));
		// With a launch child category, this first tap on index 3 still lands on the make tab. The
		// make tab's first child gets the name as secondcategory.
		tab(a, 3);
		assertEquals("CustomMakeFragment", shown(a));
		CustomMakeFragment make = (CustomMakeFragment) a.getSupportFragmentManager().findFragmentByTag("CustomMakeFragment");
		assertEquals("促销活动", make.getChildFragmentManager().getFragments().get(0).getArguments().getString("secondcategory"));
		// After that, each index shows its own tag, and this order visits every tab.
		for (int i : new int[] {3, 2, 0, 1}) {
			tab(a, i);
			assertEquals(TABS[i], shown(a));
		}
	}

	@Test
	public void startPopupShowsTheCoverAndATapGoesWhereItsRouteSays() throws Exception {
		String cover = AppConstants.baseUrl + "media/pop/2.png", web = AppConstants.baseUrl + "web/share.html", c = "{cover:'" + cover + "',";
		String[][] cases = { // type, content, what a tap leads to (a started screen or the tab shown); "" closes
				{"1", c + "url:'" + web + "'}", web},
				{"2", c + "route:'templateDetail',params:{templateId:'104',scene:'manual',metadata:'{\"resolution\":\"720*1280\"}'}}",
						"TemplateDetailActivity", "reoslutionIndex=2", "id=104", "scene=2"},
				{"2", c + "route:'movieProduction',params:{scene:'enterprise',childCategoryName:'促销活动'}}", "PersonOrEnterpriseActivity", "cataIndex=1"},
				{"2", c + "route:'movieProduction',params:{scene:'other'}}", ""},
				{"2", c + "route:'manual',params:{childCategoryName:'推荐'}}", "CustomMakeFragment"},
				{"2", c + "route:'spoof'}", "ZbsqFragment"},
				{"2", c + "route:'personalCenter',params:{scene:'vip'}}", "LoginActivity", "index=3"},
				{"2", c + "route:'personalCenter',params:{scene:'balance'}}", "AccountBalanceActivity"}};
		// Each case replaces popActivities with a single item before a fresh launch, so the popup
		// shown is that case's.
		for (String[] pop : cases) {
			synchronized (server) {
				JsonObject item = new JsonObject();
				item.addProperty("type", Integer.parseInt(pop[0]));
				item.add("content", JsonParser.parseString(pop[1]));
				JsonArray list = new JsonArray();
				list.add(item);
				server.data.add("popActivities", list);
			}
			// Only the balance case has a logged-in id; the vip case has none, so it leads to
			// login with index 3.
			AppConstants.userId = pop[1].contains("balance") ? "10001" : null;
			ShadowDialog.reset();
			MainActivity a = launch();
			// The dialog is waited for even when the route is unknown; the "other" scene case
			// expects it to be made but not showing.
			assertTrue(pop[1], Settle.until(() -> ShadowDialog.getLatestDialog() != null, 5000));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (pop[2].isEmpty()) {
				assertFalse(pop[1], dialog.isShowing());
				continue;
			}
			ImageView image = dialog.findViewById(R.id.start_img); // the landscape cover replaces the portrait splash
			assertTrue(pop[1], Settle.until(() -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight(), 5000));
			image.performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			// This is either the started intent's data, component and extras as one string, or the
			// visible tab tags when nothing was started. Every expected piece must appear inside
			// it; 720*1280 is portrait, hence reoslutionIndex=2.
			String led = next == null ? shown(a) : next.getDataString() + next.getComponent() + next.getExtras();
			for (String expected : Arrays.copyOfRange(pop, 2, pop.length)) assertThat(pop[1] + " -> " + led, led, containsString(expected));
			assertFalse(dialog.isShowing());
		}
		// The last case's popup is still on the server, and its close button hides it.
		ShadowDialog.reset();
		launch();
		Settle.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static long updatePrompts() {
		// getShownDialogs keeps every dialog since the last reset, across all launches in this
		// test, so the count grows from 1 to 2.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count();
	}

	@Test
	public void updateIsCheckedOnFirstStartThenAfterSevenDays() throws Exception {
		synchronized (server) {
			// With update set to "1", the first launch brings up one prompt.
			server.data.getAsJsonObject("config").addProperty("update", "1");
		}
		launch();
		assertTrue(Settle.until(() -> updatePrompts() == 1, 5000));
		// By the time the prompt shows, shareUrl and recommendToFriendUrl hold their base-URL
		// values.
		assertEquals(AppConstants.baseUrl + "web/share.html?", AppConstants.shareUrl);
		assertEquals(AppConstants.baseUrl + "web/recommend.html", AppConstants.recommendToFriendUrl);
		launch();
		// A second launch within the interval waits 1500 and still counts one prompt.
		Settle.until(() -> false, 1500);
		assertEquals(1, updatePrompts());
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit()
				.putLong("upGradetime", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
		synchronized (server) { // a reply without a download type still prompts
			server.data.getAsJsonObject("config").remove("downloadType");
		}
		launch();
		assertTrue(Settle.until(() -> updatePrompts() == 2, 5000));
	}

	private static void back(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backGoesBackInTheWebPageElsePromptsFirstAndLeavesOnASecondPress() {
		MainActivity a = launch();
		tab(a, 2);
		shown(a);
		WebView web = a.findViewById(R.id.mwebview);
		// Two history entries let the web view go back, and onPageFinished tells the fragment
		// which page is current.
		shadowOf(web).pushEntryToHistory(AppConstants.baseUrl + "web/recommend.html");
		shadowOf(web).pushEntryToHistory(AppConstants.baseUrl + "web/share.html"); // the user followed a link
		shadowOf(web).getWebViewClient().onPageFinished(web, AppConstants.baseUrl + "web/share.html");
		back(a);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// The web page used the back press, so no exit toast appears.
		assertNull(ShadowToast.getLatestToast());
		tab(a, 3);
		shown(a);
		back(a);
		// On a tab without web history, the first back press only warns.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// The second press calls System.exit. This manager turns exit into an exception and allows
		// every other check, including restoring the old manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// finish ran before the exit call, since the exception stopped everything after it.
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutAndRenderBroadcastsRefreshTheMeTabAndTheRenderTasks() throws Exception {
		// The saved user fills the preferences and is what the me tab shows; userId is set to
		// match.
		UserManager.getInstance(app).saveUser(new Gson().fromJson("{userId:'10001',phone:'13800000001',nickName:'小王',type:'4'}", User.class));
		AppConstants.userId = "10001";
		MainActivity a = launch();
		tab(a, 3);
		TextView state = a.findViewById(R.id.account_status_tv2), account = a.findViewById(R.id.aacount_tv);
		assertTrue(Settle.until(() -> account.isShown() && "小王".contentEquals(account.getText()), 5000));
		JsonObject order;
		synchronized (server) {
			// This order object is the server's own, so it is read under the lock. Its "seen" key
			// is what the wait after the broadcast looks for.
			order = server.data.getAsJsonArray("orders").get(0).getAsJsonObject();
			order.addProperty("render_status", "1");
		}
		// The action strings must match the app's receivers exactly, spelling included.
		app.sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED"));
		assertTrue(Settle.until(() -> {
			synchronized (server) {
				return order.has("seen");
			}
		}, 5000));
		// The me tab's own requests for the logged-in user come back first.
		Settle.until(() -> false, 1500);
		// Both the preferences and AppConstants.userId are cleared; the broadcast then makes the
		// me tab show the logged-out state.
		UserManager.getInstance(app).logout();
		AppConstants.userId = null;
		app.sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_LOGOUT_SUCESS"));
		assertTrue(Settle.until(() -> state.isShown() && "未登录".contentEquals(state.getText()) && !account.isShown(), 5000));
	}

	@Test
	public void phoneValuesAreReadOnceTheAskedPermissionIsGranted() {
		MainActivity a = launch();
		assertEquals("", AppConstants.deviceId);
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		// The shadow grant lets the permission check pass when the id is read, and the shadow
		// telephony manager supplies the id.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		int[] grants = new int[asked.length];
		for (int i = 0; i < asked.length; i++) {
			// Only READ_PHONE_STATE is granted; every other permission asked for is denied.
			grants[i] = Manifest.permission.READ_PHONE_STATE.equals(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		// The result is delivered with code 5, which the activity must take as this request.
		a.onRequestPermissionsResult(5, asked, grants);
		assertEquals("860000000000001", AppConstants.deviceId);
	}
}
