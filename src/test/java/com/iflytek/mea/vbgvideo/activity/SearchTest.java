/*
 * Covers the two search paths. HomeSearchActivity fills a suggestion list from the stub server as
 * the user types and opens a template detail on tap. SearchCataResultActivity shows a tag's
 * templates on two tabs. Results arrive asynchronously, so each check waits with Settle.until
 * before reading any view.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.TabPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {
	@Test
	public void suggestionsForWhatIsTypedOpenATemplate() throws Exception {
		HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.search_lv);
		((EditText) activity.findViewById(R.id.search_et)).setText("生日");
		assertTrue(Settle.until(() -> list.getCount() == 1, 10000));
		// populateItems lays out the ListView's children under Robolectric; without it
		// getChildAt(0) would be null.
		shadowOf(list).populateItems();
		assertEquals("生日快乐", ((TextView) list.getChildAt(0).findViewById(R.id.srearch_nametv)).getText().toString());

		// Calls the item click listener for position 0 as a tap would.
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TemplateDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("102", started.getStringExtra("id"));
	}

	@Test
	public void tagResultsHottestAndNewest() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCataResultActivity.class)
				.putExtra("tempname", "庆典").putExtra("categoryId", "2").putExtra("tagflag", "2");
		SearchCataResultActivity activity = Robolectric.buildActivity(SearchCataResultActivity.class, intent).setup().get();
		assertEquals("庆典", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		ViewPager pager = activity.findViewById(R.id.fragmentviewpager);
		TabLayout tabs = activity.findViewById(R.id.tablayout_home);
		assertEquals(2, tabs.getTabCount());
		assertEquals("最新", tabs.getTabAt(1).getText().toString());
		// The two tabs must show different first templates, which tells their orderings apart.
		assertTrue(Settle.until(() -> firstTitle(pager, 0).equals("开业大吉") && firstTitle(pager, 1).equals("婚礼纪念"), 10000));
		assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
	}

	/** Title of the first template cell of a page, "" while it has none. */
	private static String firstTitle(ViewPager pager, int page) {
		// The adapter or the page view may not exist yet during loading. Returning "" keeps the
		// wait polling instead of throwing.
		if (pager.getAdapter() == null || ((TabPagerAdapter) pager.getAdapter()).getItem(page).getView() == null) return "";
		RecyclerView grid = ((TabPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.biamake_recommend);
		// Position 0 holds the refresh row, so the first template is at 1. The call returns null
		// while that cell is not bound.
		RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
		TextView title = cell == null ? null : cell.itemView.findViewById(R.id.title_tv);
		return title == null ? "" : title.getText().toString();
	}
}
