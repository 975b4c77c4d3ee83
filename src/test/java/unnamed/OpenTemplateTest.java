/*
 * Checks that a category page opens TemplateDetailActivity with the tapped template's data, first
 * from a grid cell and then from the banner above the grid. A CategoryRecycleFragment is added to
 * a bare FragmentActivity, and Settle.until polls for up to ten seconds until each view has been
 * built. Each click is then read back as the next intent Robolectric recorded for the activity.
 * bannerPage finds the clickable banner page inside the header's view tree.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.pulltorefreshrecycle.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenTemplateTest extends AppTest {
	@Test
	public void gridCellAndBannerOpenTheirTemplate() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A home page as HomeFragment makes it: the banner header over the category's grid.
		Bundle args = new Bundle();
		args.putInt("bannerIndex", 4);
		args.putBoolean("bannerHead", true);
		args.putString("id", "52");
		args.putInt("scene", 3);
		CategoryRecycleFragment fragment = new CategoryRecycleFragment();
		fragment.setArguments(args);
		// commitNow attaches the fragment at once, so getView on the next line already returns its
		// view instead of null.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		PullToRefreshRecyclerView grid = fragment.getView().findViewById(R.id.biamake_recommend);
		// findViewHolderForAdapterPosition stays null until the grid has loaded and laid out that
		// position, hence the polling.
		assertTrue(Settle.until(() -> grid.findViewHolderForAdapterPosition(2) != null, 10000));

		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		// Each getNextStartedActivity call removes the intent it returns, so the banner check
		// below sees only the banner's own intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TemplateDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("102", started.getStringExtra("id"));
		assertEquals("生日快乐", started.getStringExtra("title"));
		assertEquals("送给家人朋友的生日祝福", started.getStringExtra("desc"));
		assertEquals("生日", started.getStringExtra("tags"));
		assertTrue(started.getStringExtra("cover").endsWith("media/tpl/102/cover.png"));
		assertEquals(3, started.getIntExtra("scene", 0));
		assertEquals(2, started.getIntExtra("reoslutionIndex", 0));
		// The default is -1 because 0 is the expected value, so a missing extra still fails the
		// check.
		assertEquals(0, started.getIntExtra("is_vip_template", -1));

		assertTrue(Settle.until(() -> bannerPage(grid.getHeaderViews().get(0)) != null, 10000));
		bannerPage(grid.getHeaderViews().get(0)).performClick();
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals("101", started.getStringExtra("id"));
		assertEquals("开业大吉", started.getStringExtra("title"));
		// A resolution index different from the grid template's 2 shows that the extras come from
		// the banner item that was clicked.
		assertEquals(1, started.getIntExtra("reoslutionIndex", 0));
		assertEquals(3, started.getIntExtra("scene", 0));
	}

	/** The first banner page that opens a template, null before the banner is shown. */
	private static View bannerPage(View view) {
		// The search is depth-first in child order, so the first clickable ImageView it reaches is
		// the page returned.
		if (view instanceof ImageView && view.hasOnClickListeners()) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View page = bannerPage(((ViewGroup) view).getChildAt(i));
			if (page != null) return page;
		}
		return null;
	}
}
