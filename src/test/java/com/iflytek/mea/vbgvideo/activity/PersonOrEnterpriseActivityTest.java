/*
 * Drives PersonOrEnterpriseActivity under Robolectric against the stub server. It starts the
 * activity with a scene index and a child category name, waits for the tab pager to fill, then
 * reads each page's grid through the pager's TabPagerAdapter. start stores the pager in a field
 * that page and rows read, so start must run first in every test. The tests stop the server to
 * bring up the error layouts, then restart it and reassign server so that the retries, later code
 * and teardown use the live instance.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.pulltorefreshrecycle.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;
import unnamed.OnRefreshActionListener;
import unnamed.TabPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonOrEnterpriseActivityTest extends AppTest {
	/**
	 * Set only by start; page and rows read it, so it is null until start has run.
	 */
	private ViewPager pager;

	/**
	 * setup() runs create, start and resume before the pager is looked up. cataIndex 0 gives the
	 * title checked in the first test, and childCategoryName names the tab to select.
	 */
	private PersonOrEnterpriseActivity start(int cataIndex, String child) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonOrEnterpriseActivity.class)
				.putExtra("cataIndex", cataIndex).putExtra("childCategoryName", child);
		PersonOrEnterpriseActivity activity = Robolectric.buildActivity(PersonOrEnterpriseActivity.class, intent).setup().get();
		pager = activity.findViewById(R.id.fragmentviewpager);
		return activity;
	}

	/**
	 * Returns null while a tab's fragment has no view yet, which is why each wait checks page(n)
	 * != null before calling rows(n). The callers check the adapter first because the cast and
	 * getItem need it to exist.
	 */
	private View page(int index) {
		return ((TabPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** Grid rows of a page: the refresh row and the footer aside. */
	private int rows(int index) {
		// For example, an adapter count of 22 gives 20 rows, the first page expected in the second
		// test.
		return ((PullToRefreshRecyclerView) page(index).findViewById(R.id.biamake_recommend)).getAdapter().getItemCount() - 2;
	}

	@Test
	public void sceneTabsComeAfterARetryWithTheAskedChildSelected() throws Exception {
		// With the server down, the category request made at start fails, so the error view
		// appears before any tab exists.
		server.stop();
		PersonOrEnterpriseActivity activity = start(0, "旅行相册");
		assertEquals("个人场景", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		View error = activity.findViewById(R.id.neterror);
		assertTrue(Settle.until(() -> error.getVisibility() == View.VISIBLE, 10000));
		// The activity asks for the child 100 ms after the start, before any tab exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		// Restarts the server on the same port and stores the new instance in the inherited field.
		server = StubServer.start(StubServer.PORT);
		// The retry click requests the categories again. The wait checks the adapter, the page
		// view and the row count in that order, because each check would throw without the one
		// before it.
		activity.findViewById(R.id.net_err_try_tv).performClick();
		assertTrue(Settle.until(() -> pager.getAdapter() != null && page(2) != null && rows(2) == 1, 10000));
		TabLayout tabs = activity.findViewById(R.id.tablayout_home);
		assertEquals(3, tabs.getTabCount());
		assertEquals("推荐", tabs.getTabAt(0).getText().toString());
		// Index 2 shows that the child name given at start survived the failure and was applied
		// once the tabs arrived.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void categoryGridPagesRefreshesAndRetries() throws Exception {
		// Appends 25 copies of the first template, with ids 300 to 324, so the category has more
		// than one page. deepCopy leaves the seed itself unchanged.
		synchronized (server) {
			JsonObject seed = server.data.getAsJsonArray("templates").get(0).getAsJsonObject();
			for (int i = 0; i < 25; i++) {
				JsonObject t = seed.deepCopy();
				t.addProperty("id", String.valueOf(300 + i));
				server.data.getAsJsonArray("templates").add(t);
			}
		}
		start(1, "促销活动");
		assertTrue(Settle.until(() -> pager.getAdapter() != null && page(1) != null && rows(1) == 20, 10000));
		PullToRefreshRecyclerView grid = page(1).findViewById(R.id.biamake_recommend);
		// Scrolling far past the end loads the next page: 20 rows plus 7 more gives 27.
		grid.scrollBy(0, 100000);
		assertTrue(Settle.until(() -> rows(1) == 27, 10000));
		// A second scroll after the last page must load nothing. The wait's condition never holds,
		// so it only lets 500 ms pass before the count is checked again.
		grid.scrollBy(0, 100000);
		Settle.until(() -> false, 500);
		assertEquals(27, rows(1));

		pager.setCurrentItem(2);
		assertTrue(Settle.until(() -> page(2) != null && page(2).findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE, 10000));

		// The fragment for tab 1 is also an OnRefreshActionListener. Calling onRefresh while the
		// server is stopped makes its reload fail and shows the page's own error layout.
		Fragment fragment = ((TabPagerAdapter) pager.getAdapter()).getItem(1);
		server.stop();
		((OnRefreshActionListener) fragment).onRefresh();
		View error = page(1).findViewById(R.id.net_error_layout);
		assertTrue(Settle.until(() -> error.getVisibility() == View.VISIBLE, 10000));
		server = StubServer.start(StubServer.PORT);
		// The restarted server starts from fresh data, so the 25 copies added at the top are gone.
		page(1).findViewById(R.id.net_err_try_tv).performClick();
		// The restarted server has only the seed's two templates there.
		assertTrue(Settle.until(() -> rows(1) == 2 && error.getVisibility() == View.GONE, 10000));
	}
}
