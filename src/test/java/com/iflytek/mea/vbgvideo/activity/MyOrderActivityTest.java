/*
 * Tests the orders screen, whose ViewPager holds a pull-to-refresh grid of finished works and a
 * list of orders still to be made. start builds the activity for a myorder extra and waits for the
 * grid's first children, and check reads which drawable a row's check image came from. pull fakes
 * a drag gesture on the pull-to-refresh wrapper. The tests share the server inherited from
 * AppTest, seed or read its orders array under its monitor, and in one case stop and restart it to
 * reach the network-error view.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;
import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the pages "已完成" (the works) and "待制作" (rendering or failed orders). */
public class MyOrderActivityTest extends AppTest {
	/**
	 * Both fields are set by start, which every test calls first.
	 */
	private MyOrderActivity activity;
	private GridView grid;

	@Before
	public void logIn() {
		// Runs before each test so the activity's requests are made for user 10001.
		AppConstants.userId = "10001";
	}

	private void start(int myorder) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("myorder", myorder);
		activity = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		grid = ((PullToRefreshGridView) activity.findViewById(R.id.mywork_gv)).getRefreshableView();
		// The grid counts as ready once it has items and as many children as min(count, 4); with 2
		// items it waits for 2 children, with 20 for 4.
		assertTrue(Settle.until(() -> grid.getChildCount() == Math.min(grid.getCount(), 4) && grid.getCount() > 0, 5000));
	}

	private int check(int row) {
		ImageView img = grid.getChildAt(row).findViewById(R.id.delete_img);
		// getCreatedFromResId tells which drawable resource the image was set from, so rows can be
		// compared with order_check and order_nocheck.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private void pull(int dy) {
		View view = activity.findViewById(R.id.mywork_gv);
		long t = SystemClock.uptimeMillis();
		// A downward pull starts near the top at y 10 and an upward one near the bottom at 350;
		// pull(-400) sends down at 350, moves to 310 and then to -50, and lifts at -50.
		int y = dy > 0 ? 10 : 350;
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 10}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, y + e[1], 0));
		}
	}

	@Test
	public void pagesByExtraTabAndSwipe() throws Exception {
		start(2);
		ViewPager pager = activity.findViewById(R.id.home_viewpager);
		ListView toMake = activity.findViewById(R.id.rendering_lv);
		// myorder 2 opens the second page, index 1.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(Settle.until(() -> toMake.getChildCount() == 1, 5000));
		assertEquals("点击重试", ((TextView) toMake.getChildAt(0).findViewById(R.id.edit_tv)).getText().toString());
		activity.findViewById(R.id.commpled_tv).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("编辑", ((TextView) activity.findViewById(R.id.title_menu)).getText().toString());
		pager.setCurrentItem(1);
		// On the to-make page the title menu is expected to be disabled.
		assertFalse(activity.findViewById(R.id.title_menu).isEnabled());
	}

	@Test
	public void editSelectAllAndDelete() throws Exception {
		start(1);
		// The read marker differs by order: it is invisible on the first work and visible on the
		// second.
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.readstate_view).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.readstate_view).getVisibility());
		activity.findViewById(R.id.title_menu).performClick();
		assertTrue(Settle.until(() -> activity.findViewById(R.id.delete_linearlayout).isShown(), 5000));
		TextView deleteText = activity.findViewById(R.id.textView2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// A condition that never holds turns Settle into a plain pause of about 100 ms of idling;
		// its false result is ignored on purpose.
		Settle.until(() -> false, 100);
		assertEquals("删除(1)", deleteText.getText().toString());
		assertEquals(R.drawable.order_check, check(0));
		assertEquals(R.drawable.order_nocheck, check(1));
		activity.findViewById(R.id.delete_all).performClick();
		Settle.until(() -> false, 100);
		assertEquals("删除(2)", deleteText.getText().toString());
		assertEquals(R.drawable.order_check, check(1));
		// Confirming deletes both selected works; afterwards the server keeps one order and the
		// grid shows its empty layout.
		activity.findViewById(R.id.delete_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
		assertTrue(Settle.until(() -> activity.findViewById(R.id.empty_layout).isShown(), 5000));
		synchronized (server) {
			assertEquals(1, server.data.getAsJsonArray("orders").size());
		}
	}

	@Test
	public void renameRefusesAnEmptyName() throws Exception {
		start(1);
		grid.getChildAt(0).findViewById(R.id.renameImg).performClick();
		Settle.until(() -> false, 100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.rename_et);
		// The dialog opens filled with the work's current name.
		assertEquals("妈妈生日", name.getText().toString());
		name.setText("");
		dialog.findViewById(R.id.sure_tv).performClick();
		assertEquals("作品名不可为空", ShadowToast.getTextOfLatestToast());
		name.setText("新名字");
		dialog.findViewById(R.id.sure_tv).performClick();
		// A successful rename closes the dialog and reloads the grid, and the new name is checked
		// on the first child.
		assertTrue(Settle.until(() -> !dialog.isShowing() && grid.getChildCount() == 2
				&& "新名字".equals(((TextView) grid.getChildAt(0).findViewById(R.id.description_tv)).getText().toString()), 5000));
	}

	@Test
	public void pullToRefreshLoadMoreAndTheNetError() throws Exception {
		synchronized (server) {
			// Twenty copies of the second order are appended with ids 21000 to 210019; the first
			// page then shows 20 works, and loading more brings the total to 22.
			for (int i = 0; i < 20; i++) {
				JsonObject o = server.data.getAsJsonArray("orders").get(1).getAsJsonObject().deepCopy();
				o.addProperty("id", "2100" + i);
				server.data.getAsJsonArray("orders").add(o);
			}
		}
		start(1);
		assertEquals(20, grid.getCount());
		// Selecting the last item puts the grid at its end, so the upward drag that follows asks
		// for the next page.
		grid.setSelection(19);
		Settle.until(() -> false, 200);
		pull(-400);
		assertTrue(Settle.until(() -> grid.getCount() == 22, 5000));
		// With the server down, the pull-down refresh fails and the net-error layout has to
		// appear; ten seconds leaves room for the connection failure.
		server.stop();
		grid.setSelection(0);
		Settle.until(() -> false, 200);
		pull(400);
		assertTrue(Settle.until(() -> activity.findViewById(R.id.net_error_layout).isShown(), 10000));
		// The inherited field is reassigned so that it refers to the running server; the retry
		// then reloads and the grid shows 2.
		server = StubServer.start(StubServer.PORT);
		activity.findViewById(R.id.net_err_try_tv).performClick();
		assertTrue(Settle.until(() -> grid.getCount() == 2, 5000));
	}

	@Test
	public void retriedOrderMovesToCompletedOnceRendered() throws Exception {
		start(2);
		ListView toMake = activity.findViewById(R.id.rendering_lv);
		assertTrue(Settle.until(() -> toMake.getChildCount() == 1, 5000));
		toMake.performItemClick(toMake.getChildAt(0), 0, 0);
		// Clicking a failed order retries it, and its label changes while it renders.
		assertTrue(Settle.until(() -> "合成中".equals(((TextView) toMake.getChildAt(0).findViewById(R.id.edit_tv)).getText().toString()), 5000));
		Settle.until(() -> false, 500);
		// After half a second of real time, five seconds of looper time are skipped so delayed
		// status checks run; the order then leaves the to-make list and the grid grows from 2 to
		// 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Settle.until(() -> toMake.getCount() == 0 && grid.getCount() == 3, 5000));
	}

	@Test
	public void deleteAnOrderToMake() throws Exception {
		start(2);
		ListView toMake = activity.findViewById(R.id.rendering_lv);
		assertTrue(Settle.until(() -> toMake.getChildCount() == 1, 5000));
		// A long press asks for confirmation; confirming removes the order, leaving 2 on the
		// server.
		toMake.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
		assertTrue(Settle.until(() -> toMake.getCount() == 0, 5000));
		synchronized (server) {
			assertEquals(2, server.data.getAsJsonArray("orders").size());
		}
	}
}
