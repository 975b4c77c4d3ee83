/*
 * Opens MainActivity's second tab and inspects the make tab through the window's decor view.
 * Pagers keep hidden pages attached, so shown searches only visible subtrees to find the page on
 * screen. Tests that change the server's data do it under the server's lock before opening the
 * tab.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.ui.AbSlidingPlayView;
import com.iflytek.mea.vbgvideo.ui.RecommedThirdCatagoryView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The make tab: BigMakerFragment's categories, their second-level tabs and the recommend page. */
public class MakeTabTest extends AppTest {
	private MainActivity activity;

	/**
	 * Child 1 of the indicator bar is the make tab; clicking it switches MainActivity to that
	 * fragment.
	 */
	private View makeTab() {
		Context app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		((ViewGroup) activity.findViewById(R.id.fragmentindicator_view)).getChildAt(1).performClick();
		return activity.getWindow().getDecorView();
	}

	/** The shown view of this id, or null. */
	private static View shown(View v, int id) {
		// A hidden view ends the search for its whole subtree. Otherwise the search is depth-first
		// in child order and returns the first match.
		if (!v.isShown()) return null;
		if (v.getId() == id) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) return found;
		}
		return null;
	}

	private static String tabs(View root) {
		TabLayout tabs = (TabLayout) shown(root, R.id.tablayout_title);
		StringBuilder s = new StringBuilder();
		for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) s.append(tabs.getTabAt(i).getText()).append(' ');
		// Joins the tab texts with single spaces; for example, tabs 推荐 and 宣传片 give "推荐 宣传片". With
		// no shown tab layout the result is an empty string.
		return s.toString().trim();
	}

	@Test
	public void categoriesOpenTheirSecondLevelTabs() throws Exception {
		View root = makeTab();
		assertTrue(Settle.until(() -> tabs(root).equals("推荐 宣传片"), 5000));
		ViewPager pager = (ViewPager) shown(root, R.id.vp);
		TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
		assertTrue(adapter.getItem(0) instanceof HomeRecommendFragment);
		// The second tab is built with the category's id, "32", as its argument.
		assertEquals("32", adapter.getItem(1).getArguments().getString("id"));
		assertTrue(adapter.getItem(1) instanceof CategoryRecycleFragment);

		LinearLayout categories = (LinearLayout) shown(root, R.id.tab_ll);
		assertEquals("小视频", ((TextView) categories.getChildAt(1)).getText());
		// Choosing the second category swaps in its own second-level tabs.
		categories.getChildAt(1).performClick();
		assertTrue(Settle.until(() -> tabs(root).equals("推荐 生活"), 5000));
	}

	@Test
	public void anEmptyCategoryListShowsTheEmptyView() throws Exception {
		synchronized (server) {
			// Category "2" answers with an empty array, which shows the empty view.
			server.data.getAsJsonObject("categories").add("2", new JsonArray());
		}
		View root = makeTab();
		assertTrue(Settle.until(() -> shown(root, R.id.empty_layout) != null, 5000));
	}

	@Test
	public void aCategoryReplyThatDoesNotParseShowsTheRetry() throws Exception {
		synchronized (server) {
			// Category "2" becomes a string that does not parse as a list, which shows the retry
			// layout.
			server.data.getAsJsonObject("categories").addProperty("2", "x");
		}
		View root = makeTab();
		assertTrue(Settle.until(() -> shown(root, R.id.net_error_layout) != null, 5000));
	}

	@Test
	public void aCategoryReplyAfterTheMakeTabIsRemovedIsDropped() throws Exception {
		// Holding the lock keeps the category reply waiting while the fragment is removed. The 1.5
		// s wait then lets the reply arrive after removal, and the test fails only if handling it
		// throws.
		makeTab();
		synchronized (server) { // the request is out, its reply waits
			shadowOf(Looper.getMainLooper()).idle();
			activity.getSupportFragmentManager().beginTransaction()
					.remove(activity.getSupportFragmentManager().findFragmentByTag("CustomMakeFragment")).commitNow();
		}
		Settle.until(() -> false, 1500);
	}

	@Test
	public void recommendPageShowsBannerAndThirdLevelStacksAndReloadsOnLogin() throws Exception {
		synchronized (server) { // a tag without a colour
			for (JsonElement t : server.data.getAsJsonArray("templates")) {
				// Template 107's tag gets a desc and no colour.
				if ("107".equals(t.getAsJsonObject().get("id").getAsString())) t.getAsJsonObject().add("tagDtoList", JsonParser.parseString("[{desc:'新'}]"));
			}
		}
		View root = makeTab();
		// The stack holds the banner and then two third-level views, and all three must be laid
		// out.
		assertTrue(Settle.until(() -> shown(root, R.id.third_catagory_layout) != null
				&& ((ViewGroup) shown(root, R.id.third_catagory_layout)).getChildCount() == 3, 5000));
		ViewGroup stack = (ViewGroup) shown(root, R.id.third_catagory_layout);
		AbSlidingPlayView banner = (AbSlidingPlayView) stack.getChildAt(0);
		ViewPager bannerPager = (ViewPager) banner.getChildAt(0);
		assertEquals(2, bannerPager.getAdapter().getCount());
		RecommedThirdCatagoryView last = (RecommedThirdCatagoryView) stack.getChildAt(2);
		assertEquals("婚礼纪念", ((TextView) last.findViewById(R.id.catagory_title_tv)).getText());
		GridView cells = last.findViewById(R.id.catagory_gv);
		assertTrue(Settle.until(() -> cells.getChildCount() == 1, 5000));
		// A tag without a colour leaves the cell's tag text hidden.
		assertEquals(View.GONE, cells.getChildAt(0).findViewById(R.id.tags_tv).getVisibility());

		synchronized (server) {
			// banner_manual is set to just 107; the login broadcast reloads the banner to one
			// page, and logging out after 106 is added gives two.
			server.data.getAsJsonObject("banners").add("banner_manual", new JsonArray());
			server.data.getAsJsonObject("banners").getAsJsonArray("banner_manual").add("107");
		}
		Context app = RuntimeEnvironment.getApplication();
		UserManager.getInstance(app).saveUser(JsonUtils.fromJson("{userId:'10001',type:'4',userTypeName:'phone'}", User.class));
		AppConstants.userId = "10001";
		app.sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE").putExtra("login", true));
		assertTrue(Settle.until(() -> bannerPager.getAdapter().getCount() == 1, 5000));

		synchronized (server) {
			server.data.getAsJsonObject("banners").getAsJsonArray("banner_manual").add("106");
		}
		UserManager.getInstance(app).logout();
		AppConstants.userId = "";
		app.sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_OUT_MESSAGE").putExtra("quit", true));
		assertTrue(Settle.until(() -> bannerPager.getAdapter().getCount() == 2, 5000));
	}

	@Test
	public void aBannerTapOpensTheTemplateInThePageScene() throws Exception {
		View root = makeTab();
		assertTrue(Settle.until(() -> shown(root, R.id.mPlayImage) != null, 5000));
		shown(root, R.id.mPlayImage).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TemplateDetailActivity.class.getName(), detail.getComponent().getClassName());
		TemplateDetailActivity screen = Robolectric.buildActivity(TemplateDetailActivity.class, detail).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.contact_service_tv).getVisibility());
	}
}
