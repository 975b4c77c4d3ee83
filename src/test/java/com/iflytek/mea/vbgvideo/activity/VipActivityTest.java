/*
 * Checks the VIP page's membership states, offers, purchases and notices. open stores a user as
 * the app would and waits for the account reply to set AppConstants.thirdType. It then builds a
 * new VipActivity into the shared field that text reads. The payment tests check what reached the
 * Alipay and WeChat classes through the order strings and requests they record. They then feed the
 * started intent to WXPayEntryActivity.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.iflytek.enterprise.R;
import com.iflytek.enterprise.wxapi.WXPayEntryActivity;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;
import com.iflytek.mea.vbgvideo.bean.User;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipActivityTest extends AppTest {
	/**
	 * Replaced on every open, so text always reads the newest page.
	 */
	private VipActivity activity;

	/** Logs in as the app leaves it (the user kept, the account read at start), then opens the VIP page. */
	private void open(String userId) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Every name and value is quoted, so any id string parses.
		UserManager.getInstance(app).saveUser(JsonUtils.fromJson("{\"userId\":\"" + userId
				+ "\",\"nickName\":\"n\",\"type\":\"4\",\"userTypeName\":\"phone\"}", User.class));
		AppConstants.userId = userId;
		// Cleared first, so the wait below only succeeds once this fetch has set the value.
		AppConstants.thirdType = null;
		AppUtils.fetchUserDetail(app);
		assertTrue(Settle.until(() -> AppConstants.thirdType != null, 5000));
		activity = Robolectric.buildActivity(VipActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/**
	 * 10001 has no membership, 10002 has a yearly one valid to 2100.01.01, and 10003's has
	 * expired, so its button offers renewal.
	 */
	@Test
	public void showsNoneValidOrExpired() throws Exception {
		open("10001");
		assertTrue(Settle.until(() -> text(R.id.yeartv).length() > 0, 5000));
		// A condition that never holds makes this a half-second pause, so late replies are applied
		// before the visibility check.
		Settle.until(() -> false, 500);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.open_vip).getVisibility());
		assertEquals("", text(R.id.vip_category));
		open("10002");
		assertTrue(Settle.until(() -> text(R.id.openvip_txt).endsWith("-2100.01.01"), 5000));
		assertEquals("包年会员", text(R.id.vip_category));
		assertEquals(View.GONE, activity.findViewById(R.id.open_vip).getVisibility());
		open("10003");
		assertTrue(Settle.until(() -> text(R.id.vip_out_txt).equals("客官，您的会员权益已过期"), 5000));
		assertEquals("续费", text(R.id.open_vip));
	}

	/**
	 * With no stored user the offers still load, and the user name stays empty.
	 */
	@Test
	public void opensWithNoStoredUser() throws Exception {
		activity = Robolectric.buildActivity(VipActivity.class).setup().get();
		assertTrue(Settle.until(() -> text(R.id.yeartv).length() > 0, 5000));
		assertEquals("", text(R.id.user_name));
	}

	/**
	 * 10004 is offered the monthly plan alongside the yearly one; vipId stays null because this
	 * user holds no membership yet.
	 */
	@Test
	public void showsTheOffersWithTheMonthlyOneInJiangsu() throws Exception {
		open("10004");
		assertTrue(Settle.until(() -> text(R.id.monthtv).equals("连续包月￥10.0"), 5000));
		assertEquals("包年￥199.0", text(R.id.yeartv));
		assertEquals("年度VIP会员", text(R.id.vip_name));
		assertEquals("199.0元/年", text(R.id.vip_price));
		assertEquals("付费模板低至5折", text(R.id.pay_template_discount));
		assertEquals("人工小视频低至8折", text(R.id.manual_template_discount));
		assertNull(AppConstants.vipId);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.open_vip).getVisibility());
	}

	@Test
	public void buysByAlipayOrWechatAndShowsThePaidState() throws Exception {
		open("10001");
		assertTrue(Settle.until(() -> text(R.id.yeartv).length() > 0, 5000));
		activity.findViewById(R.id.open_vip).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("199.0元", ((TextView) pay.findViewById(R.id.pay_way)).getText().toString());
		click(pay, R.id.paybao_layout);
		click(pay, R.id.sure_pay_tv);
		assertTrue(Settle.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The last Alipay order string must carry the server's latest payment id as out_trade_no.
		assertTrue(PayTask.orders.get(PayTask.orders.size() - 1).contains("out_trade_no=" + server.lastPaymentId()));

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		ShadowToast.reset();
		click(pay, R.id.weixinpay_view);
		click(pay, R.id.sure_pay_tv);
		// WeChat requests are sent asynchronously; the last one's prepayId must equal the server's
		// payment id.
		assertTrue(Settle.until(() -> !WXAPIFactory.sentRequests.isEmpty(), 5000));
		String paymentId = server.lastPaymentId();
		assertEquals(paymentId, ((PayReq) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1)).prepayId);
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertTrue(Settle.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(pay.isShowing());
		// After markPaid, delivering the same answer again shows the validity text, closes the
		// dialog and sets vipId to "1".
		server.markPaid(paymentId);
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertTrue(Settle.until(() -> text(R.id.openvip_txt).startsWith("您的会员权益有效期为"), 5000));
		assertFalse(pay.isShowing());
		assertEquals("1", AppConstants.vipId);
	}

	/**
	 * The SMS code is read back from the server for this user's number. Confirming it makes the
	 * user a monthly member, with vipId "2".
	 */
	@Test
	public void ordersTheMonthlyVipWithTheSmsCode() throws Exception {
		open("10004");
		assertTrue(Settle.until(() -> text(R.id.monthtv).length() > 0, 5000));
		activity.findViewById(R.id.monthmoney).performClick();
		Dialog month = ShadowDialog.getLatestDialog();
		click(month, R.id.getcode_tv);
		assertTrue(Settle.until(() -> server.smsCode("13800000004") != null, 5000));
		((EditText) month.findViewById(R.id.code_et)).setText(server.smsCode("13800000004"));
		click(month, R.id.confirm_tv);
		assertTrue(Settle.until(() -> "包月会员".equals(text(R.id.vip_category)), 5000));
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
		assertFalse(month.isShowing());
		assertEquals("2", AppConstants.vipId);
		assertTrue(text(R.id.vip_time).startsWith("您的会员权益有效期为"));
	}

	/**
	 * Either button closes the notice, and tapping the tip again reshows the same dialog instance.
	 */
	@Test
	public void opensAndClosesTheAutoRenewNotice() throws Exception {
		open("10004");
		activity.findViewById(R.id.monthtip).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("自动续费服务声明", ((TextView) notice.findViewById(R.id.title_tv)).getText().toString());
		click(notice, R.id.button_tv);
		assertFalse(notice.isShowing());
		activity.findViewById(R.id.monthtip).performClick();
		assertTrue(notice.isShowing());
		click(notice, R.id.close_tv);
		assertFalse(notice.isShowing());
	}
}
