/*
 * Drives the balance screen against the server inherited from AppTest. A saved user with id 10001
 * lets it load the balance, three packages and one record. The test checks that the WeChat button
 * fails without the client, and that an Alipay attempt on the second package ends with a failure
 * toast. It then reads the server's data to see the payment that was logged and the balance that
 * was kept.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.JsonUtils;
import unnamed.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountBalanceActivityTest extends AppTest {
	@Test
	public void showsBalancePackagesRecordsAndRechargeStaysUnpaid() throws Exception {
		// Both the stored user and the static userId are set before the activity is built, so they
		// are in place when setup runs.
		UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(JsonUtils.fromJson("{\"userId\":\"10001\",\"type\":\"4\"}", User.class));
		AppConstants.userId = "10001";
		AccountBalanceActivity activity = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
		TextView balance = activity.findViewById(R.id.balance_tv);
		GridView grid = activity.findViewById(R.id.package_gv);
		ListView records = activity.findViewById(R.id.record_lv);
		// The three views fill asynchronously, so the test polls for all of them together for up
		// to five seconds instead of asserting right after setup.
		assertTrue(Settle.until(() -> "100.00".equals(balance.getText().toString()) && grid.getCount() == 3 && records.getCount() == 1, 5000));
		// Position 1 is the second package; its cell is built fresh from the adapter rather than
		// taken from the grid's children.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("50元", ((TextView) cell.findViewById(R.id.packagetv)).getText().toString());
		assertEquals("赠送10元", ((TextView) cell.findViewById(R.id.compliment_away)).getText().toString());
		View record = records.getAdapter().getView(0, null, records);
		assertEquals("赠送10元", ((TextView) record.findViewById(R.id.recharge_tv)).getText().toString());
		activity.findViewById(R.id.weixinpay_tv).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		// That same package is selected before paying, so the first payment recorded on the server
		// is expected to carry 5000 for the 50元 cell.
		grid.performItemClick(cell, 1, 1);
		activity.findViewById(R.id.alipay_tv).performClick();
		assertTrue(Settle.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The server's data is read under its monitor because request threads may still be writing
		// it; moneyAmount must remain 10000 since the recharge was never paid.
		synchronized (server) {
			assertEquals(5000, server.data.getAsJsonArray("payments").get(0).getAsJsonObject().get("amount").getAsInt());
			assertEquals(10000, server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("moneyAmount").getAsInt());
		}
	}
}
