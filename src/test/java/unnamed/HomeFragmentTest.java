/*
 * Starts MainActivity from the launch intent and checks HomeFragment's header and category pager.
 * login stores the user and sets the static id before home builds a new activity, so each call
 * sees that user. started reads the next intent from the newest activity.
 */
package unnamed;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.activity.DraftBoxActvitiy;
import com.iflytek.mea.vbgvideo.activity.LoginActivity;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {
	private MainActivity activity;

	private View home() {
		Context app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		return activity.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
	}

	private View login(String userId) {
		// Values use single quotes, so any id string parses.
		UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(JsonUtils.fromJson("{userId:'" + userId + "',type:'4'}", User.class));
		AppConstants.userId = userId;
		return home();
	}

	private String started() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void headerShowsVipAndNewWorksAndOpensEntriesAfterLogin() throws Exception {
		View home = login("10002");
		ImageView vip = home.findViewById(R.id.vip_img);
		// The VIP image is set after the account reply arrives; its drawable is checked by the
		// resource it came from.
		assertTrue(Settle.until(() -> shadowOf(vip.getDrawable()).getCreatedFromResId() == R.drawable.homevip_select, 5000));
		assertEquals(View.GONE, home.findViewById(R.id.open_vip).getVisibility());
		home.findViewById(R.id.my_orderimge).performClick();
		assertEquals(MyOrderActivity.class.getName(), started());

		// A second login builds a new activity. 10001 is not a VIP, so the new-works dot and the
		// open-VIP prompt show.
		home = login("10001");
		View dot = home.findViewById(R.id.state_view);
		TextView openVip = home.findViewById(R.id.open_vip);
		assertTrue(Settle.until(() -> dot.getVisibility() == View.VISIBLE && openVip.isShown(), 5000));
		assertEquals("开通VIP", openVip.getText());
		home.findViewById(R.id.drag_tv).performClick();
		assertEquals(DraftBoxActvitiy.class.getName(), started());

		// Only the static id is cleared, with no new activity, so the drafts entry checks for
		// login at the moment it is tapped.
		AppConstants.userId = "";
		home.findViewById(R.id.drag_tv).performClick();
		assertEquals(LoginActivity.class.getName(), started());
	}

	@Test
	public void categoryPagerComesBackOnRetry() throws Exception {
		// Stopping the server before the home screen opens makes the category request fail, which
		// shows the error view.
		server.stop();
		View home = home();
		View error = home.findViewById(R.id.neterror);
		assertTrue(Settle.until(() -> error.getVisibility() == View.VISIBLE, 5000));

		// Restarted on the same port and stored in the shared field, so the retry reaches it and
		// later steps use it.
		server = StubServer.start(StubServer.PORT);
		home.findViewById(R.id.net_err_try_tv).performClick();
		ViewPager pager = home.findViewById(R.id.fragmentviewpager);
		assertTrue(Settle.until(() -> pager.getAdapter() != null, 5000));
		TabLayout tabs = home.findViewById(R.id.tablayout_home);
		assertEquals(3, tabs.getTabCount());
		assertEquals("最新", tabs.getTabAt(1).getText());
		Fragment first = ((TabPagerAdapter) pager.getAdapter()).getItem(0);
		assertTrue(first instanceof CategoryRecycleFragment);
		// Only the first page carries the banner header, and its second-level titles arrive later
		// from the server.
		assertTrue(first.getArguments().getBoolean("bannerHead"));
		assertTrue(Settle.until(() -> first.getArguments().getStringArrayList("secondCatagoryTitles").equals(Arrays.asList("推荐", "爱情表白", "旅行相册")), 5000));
		assertEquals(View.GONE, error.getVisibility());
	}
}
