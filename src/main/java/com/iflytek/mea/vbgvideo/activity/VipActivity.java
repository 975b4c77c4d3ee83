/*
 * Drives a membership purchase screen. It shows the signed-in user, the membership products with
 * their prices and discounts, and the user's current membership state, and it lets the user pay by
 * WeChat or Alipay. At creation it binds the views. refreshUserState then fetches the account
 * detail and writes the membership fields into the static AppConstants, while loadVipData fetches
 * the product list; the two answers arrive asynchronously and in either order. Payment runs
 * through showPayDialog, onPaySelected and pay. A WeChat result returns as a broadcast to
 * PayResultReceiver and is confirmed by checkPayStatus, while an Alipay result is read directly.
 * Any confirmed success, or a VipOrderedEvent, calls loadVipUserDetail to redraw the member state.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.bean.VipBean;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AppConstants;
import unnamed.UserManager;
import unnamed.AutoRenewDialog;
import unnamed.MonthVipDialog;
import unnamed.PayVipDialog;
import unnamed.VipOrderedEvent;
import unnamed.HttpClient;
import unnamed.AsyncTaskCallback;
import unnamed.PaySelectListener;
import unnamed.AppUtils;
import unnamed.AsyncTasks;
import unnamed.JsonUtils;

/**
 * Acts as the PaySelectListener of the pay dialog it opens, so the user's choice of payment method
 * lands in onPaySelected on this instance.
 */
public class VipActivity extends Activity implements PaySelectListener {

    private static final String TAG = VipActivity.class.getSimpleName();
    private TitleHeaderView titleHeader;
    private ImageView headerImage;
    private ImageView headLogoImage;
    private TextView userNameText;
    private TextView vipNameText;
    private TextView vipPriceText;
    private TextView payTemplateDiscountText;
    private TextView manualDiscountText;
    private RelativeLayout openVipLayout;
    private TextView openVipText;
    private TextView vipOutText;
    private ImageView openImage;
    private RelativeLayout vipHeadLayout;
    private LinearLayout billPointLayout;
    private ImageView monthTipImage;
    private RelativeLayout monthPriceLayout;
    private RelativeLayout yearMoneyLayout;
    private TextView yearPriceText;
    private TextView monthPriceText;
    private IWXAPI wxApi;
    /**
     * Product id sent as vipId when an order is placed. After loadVipData it always holds the
     * first product's id, because the assignment after the bill-point loop overwrites any value
     * the loop left.
     */
    private String vipId;
    /**
     * Copy of AppConstants.vipType, taken by refreshUserState and loadVipUserDetail. It stays null
     * until one of their responses has arrived.
     */
    private String vipType;
    /**
     * Price of the first product: its active_price divided by 100, set by loadVipData. The pay
     * dialog shows it, and it is 0.0 until that response arrives.
     */
    private double payAmount;
    /**
     * The most recent dialog created by showPayDialog. Each call replaces it, and the success
     * paths of both payment routes dismiss whichever dialog is stored here.
     */
    private PayVipDialog payTypeDialog;
    private TextView categoryText;
    /**
     * Flag of the product being examined in the loadVipData loop. Only the value "1" marks a
     * monthly bill-point product.
     */
    private  String isBillPointVip;
    /**
     * Id of the last product in the list flagged "1". It is handed to the monthly dialog and is
     * only set when AppConstants.billPointUser is true.
     */
    private String monthVipId;
    private  TextView timeText;
    /**
     * Boxed price of that monthly product, active_price divided by 100. It stays null until
     * loadVipData finds a flagged product.
     */
    private  Double monthPrice;
    private MonthVipDialog monthVipDialog;
    private AutoRenewDialog autoRenewDialog;
    private PayResultReceiver payResultReceiver;
    private LinearLayout defaultPayLayout;
    private LinearLayout monthPackageTimeLayout;
    private LinearLayout continueMonthTipLayout;
    private boolean  jiangsuTelecom = false;
    private TextView openVipButton;
    /**
     * Last province and operator read from the third-party account data. Both are also copied into
     * AppConstants, where the bill-point test reads them.
     */
    private String province;
    private String operator;
    /**
     * User loaded once in initView for the nick name and head image. The two async reload methods
     * each fetch their own copy instead.
     */
    private User user=null;
    private String nickName;
    /**
     * Local copies of the membership window in epoch milliseconds. They are refreshed from
     * AppConstants whenever account detail arrives.
     */
    private long vipEndTime;
    private long vipStartTime;
    /**
     * Clock value captured once in initListeners. Every validity comparison in refreshUserState
     * uses it, so membership is judged against the time the screen was created, not the moment a
     * response arrives.
     */
    private long  currentTime;
    /**
     * Payment id returned by the WeChat order request and posted back by checkPayStatus. It is
     * null until a WeChat order succeeds, and it becomes "0" after a check sent with status "4".
     */
    private String paymentId=null;

    /**
     * Confirms a WeChat payment with the server after PayResultReceiver delivers the client-side
     * status. It posts the user id, the stored paymentId and the status. Only a response whose
     * desc is "成功" and whose nested result has pay_status "1" counts as paid; that dismisses the
     * pay dialog and reloads member detail. Any other answer, and any transport error, shows the
     * failure toast, while a malformed body is only printed.
     */
    private void checkPayStatus(String status) {
        // 充值会员信息校验
        String url=AppConstants.payCheckUrl;
        {
            Map<String, String> params=new HashMap<String, String>();
            params.put("userId", AppConstants.userId);
            // payFirst and payType are fixed at "1" for every check, whichever status is sent.
            params.put("payFirst","1");
            params.put("payType", "1");
            // paymentId comes from the last WeChat order placed in pay. A check that runs before
            // any order puts null into the map for this key.
            params.put("paymentId",paymentId);
            params.put("payStatus", status);
            Log.d(TAG, "viponSuccess:check= "+url);
            HttpClient.getInstance(this).post(url, params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(VipActivity.this,"支付失败",Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call call, String response) {
                    // The raw response is logged only when AppConstants.enableLog is set, as in
                    // the other request callbacks here.
                    if (AppConstants.enableLog) Log.d(TAG, "viponSuccess onSuccess:"+response);

                    try {
                        JSONObject responseJSON = new JSONObject(response);
                        String desc = responseJSON.getString("desc");
                        if("成功".equals(desc)){

                            // result is itself a JSON string, so it is parsed a second time to
                            // reach pay_status; a missing key throws into the catch below.
                            String result = responseJSON.getString("result");
                            JSONObject retJSON = new JSONObject(result);
                            String paystatus=retJSON.getString("pay_status");
                            Log.d(TAG, "WeiXinPayCheck onResponse: paystatus ="+paystatus);

                            if("1".equals(paystatus)  ){
                                Log.d(TAG, "onPostExecute: 微信支付成功");
                                // payTypeDialog is the dialog that showPayDialog opened before the
                                // order was placed. The member reload then redraws the validity
                                // line and badge.
                                payTypeDialog.dismiss();
                                //微信支付成功之后 自动刷新VIP页面的信息
                                loadVipUserDetail(VipActivity.this);

                            }else{

                                Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_LONG).show();

                            }

                        }else{

                            Toast.makeText(VipActivity.this,"支付失败",Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAfter() {
                    // onAfter runs once the request has finished, on success or error. A status of
                    // "4" resets the stored payment id to "0", so a later check sends "0" instead
                    // of the old id.
                    if("4".equals(status)){
                        paymentId="0";
                    }

                }
            });
        }

    }

    /**
     * The order of steps matters. initView must run first because every later step touches the
     * views it binds. refreshUserState, initListeners and loadVipData only start work whose
     * results arrive later. The header height and the bill-point block set here come from
     * AppConstants.billPointUser as it stands at creation; refreshUserState sets them again once
     * the account response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initView();
        // 注册EventBus
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }


        // Bill-point users get a 120 dp header and the bill-point block; everyone else gets 170 dp
        // with the block hidden. At a density of 2.0 the heights become 240 and 340 pixels.
        if(AppConstants.billPointUser==true){
            billPointLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams vipHeadLayoutParams = vipHeadLayout.getLayoutParams();
            vipHeadLayoutParams.height = dpToPx(this, 120);
            vipHeadLayout.setLayoutParams(vipHeadLayoutParams);
            if(AppConstants.vipId==null){
                defaultPayLayout.setVisibility(View.VISIBLE);
                monthPackageTimeLayout.setVisibility(View.GONE);
                continueMonthTipLayout.setVisibility(View.VISIBLE);
            }else {

                // A bill-point user who already has a membership id keeps the renewal tip visible.
                // The pay and time blocks wait for refreshUserState.
                continueMonthTipLayout.setVisibility(View.VISIBLE);
            }
        } else{
            ViewGroup.LayoutParams vipHeadLayoutParams = vipHeadLayout.getLayoutParams();
            vipHeadLayoutParams.height = dpToPx(this, 170);
            vipHeadLayout.setLayoutParams(vipHeadLayoutParams);
            billPointLayout.setVisibility(View.GONE);

        }

        // The account reload starts before the listeners are attached. Its answer is handled on a
        // later main-thread turn, after currentTime has been captured in initListeners.
        refreshUserState(this);
        initListeners();
        loadVipData();

        // The WeChat API object must be registered before pay calls isWXAppInstalled or sendReq on
        // it. Creating it last still works, because clicks that lead to pay are handled only after
        // onCreate returns.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");

    }

    /**
     * Binds every view field and loads the current user's nick name and head image. It also
     * registers PayResultReceiver, so it must run exactly once per instance to pair with the
     * single unregister in onDestroy.
     */
    private  void  initView(){

        titleHeader= (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("");
        titleHeader.setTitle("VIP会员");
        titleHeader.setBackgroundColor(Color.parseColor("#00a3ff"));
        headerImage= (ImageView) findViewById(R.id.vipheader_img);
        headLogoImage=(ImageView)findViewById(R.id.vip_headlogo) ;
        userNameText = (TextView) findViewById(R.id.user_name);
        vipNameText = (TextView) findViewById(R.id.vip_name);
        vipPriceText = (TextView) findViewById(R.id.vip_price);

        payTemplateDiscountText = (TextView) findViewById(R.id.pay_template_discount);
        manualDiscountText = (TextView) findViewById(R.id.manual_template_discount);

        openVipLayout = (RelativeLayout) findViewById(R.id.openvip_layout);
        openVipText = (TextView) findViewById(R.id.openvip_txt);
        vipOutText = (TextView) findViewById(R.id.vip_out_txt);
        openImage = (ImageView) findViewById(R.id.image_open);

        vipHeadLayout = (RelativeLayout) findViewById(R.id.viphead_layout);
        billPointLayout= (LinearLayout) findViewById(R.id.billpoitvip_layout);
        monthTipImage= (ImageView) findViewById(R.id.monthtip);

        monthPriceLayout = (RelativeLayout) findViewById(R.id.monthmoney);
        yearMoneyLayout = (RelativeLayout) findViewById(R.id.yearmoney);
        yearPriceText = (TextView) findViewById(R.id.yeartv);
        monthPriceText = (TextView) findViewById(R.id.monthtv);
        categoryText= (TextView) findViewById(R.id.vip_category);
        timeText= (TextView) findViewById(R.id.vip_time);

        defaultPayLayout=(LinearLayout)findViewById(R.id.linlayout);
        monthPackageTimeLayout=(LinearLayout)findViewById(R.id.monthpackagetime);
        continueMonthTipLayout=(LinearLayout)findViewById(R.id.continuemonth_tiplayout);


        user = UserManager.getInstance(this).getCurrentUser();
        // user may be null. The nick name then stays null and the head image load below is
        // skipped.
        nickName=user == null ? null : user.getNickName();


        userNameText.setText(nickName);
        Log.d(TAG, "initView: "+nickName);

        String heardimg = user == null ? null : user.getUserheadImgUrl();
        Log.d(TAG, "initView: userheadImgUrl="+heardimg);
        // Glide is asked to load only when a head image URL is present; otherwise headerImage is
        // left as the layout made it.
        if (heardimg != null) {
            Glide.with(this).load(user.getUserheadImgUrl()).into(headerImage);
        }
        openVipButton= (TextView) findViewById(R.id.open_vip);

        //注册微信支付结果校验的广播

        payResultReceiver=new PayResultReceiver();
        // Only the WeChat check action is admitted. Its sender is expected to add a payStatus
        // extra, which PayResultReceiver reads.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_VIP");
        registerReceiver(payResultReceiver, intentFilter);

    }

    /**
     * Attaches click handlers to the open button, the year and month price blocks and the renewal
     * tip icon. The paying handlers first drop rapid repeat clicks through AppUtils.isRapidClick,
     * then show a toast and stop when there is no network. The method also records currentTime,
     * which the later validity checks depend on.
     */
    private  void   initListeners(){

        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isRapidClick()) {
                    if (!AppUtils.isNetworkConnected(VipActivity.this)) {
                        Toast.makeText(VipActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();

                    } else {
                        // The open button and the year block lead to the same pay dialog, and both
                        // order the product held in vipId.
                        showPayDialog();
                    }
                }

            }
        });

        Log.d(TAG, "initView:vipid= "+AppConstants.vipId);
        // Captured once here and never updated, so a screen left open across a membership end
        // still compares against this earlier instant.
        currentTime=System.currentTimeMillis();
        // With no membership id, the default pay block shows and the month-package time block
        // hides, before any account response arrives.
        if(AppConstants.vipId==null){
            defaultPayLayout.setVisibility(View.VISIBLE);
            monthPackageTimeLayout.setVisibility(View.GONE);
        }

        monthTipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tip icon opens the renewal statement without network or rapid-click checks,
                // because it only shows text.
                showAutoRenewDialog();
            }
        });

        monthPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isRapidClick()) {
                    if (!AppUtils.isNetworkConnected(VipActivity.this)) {
                        Toast.makeText(VipActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                    } else {

                        // The monthly dialog carries monthVipId, so it only has a product to order
                        // after loadVipData has found a flagged product.
                        showMonthVipDialog();
                    }
                }
            }
        });


        yearMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isRapidClick()) {
                    if (!AppUtils.isNetworkConnected(VipActivity.this)) {
                        Toast.makeText(VipActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                    } else {

                        showPayDialog();
                    }
                }
            }
        });

    }

    /**
     * Creates the monthly dialog once and reuses it, but refreshes its product id and price text
     * on every call so it follows the latest loadVipData result. It is shown only when not already
     * visible, so a repeated tap does not call show twice.
     */
    private void showMonthVipDialog() {

        if (monthVipDialog == null) {

            monthVipDialog = new MonthVipDialog(this);
        }
        monthVipDialog.setVipId(monthVipId);
        Log.d(TAG, "showmonthVipDialog: monthvipid="+monthVipId);

        monthVipDialog.setTopImage(R.drawable.monthdialog);
        monthVipDialog.setContentText("乐声企宣" + "VIP " +monthPrice + "元/月");
        monthVipDialog.setHintText("填入验证码");
        monthVipDialog.setConfirmText("确定 ");
        monthVipDialog.setCancelText("取消");
        monthVipDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthVipDialog.dismiss();
            }
        });

        if (!monthVipDialog.isShowing()) {


            monthVipDialog.show();

        }
    }

    /**
     * Called by EventBus for each posted VipOrderedEvent, through the subscription made in
     * onCreate. It reloads member detail the same way a confirmed payment does.
     */
    @Subscribe
    public void onEventMainThread(VipOrderedEvent event) {

        Log.d(TAG, "onMoonEvent:订购成功 刷新界面" );
        loadVipUserDetail(this);
    }

    /**
     * Builds the renewal statement dialog on first use, with both its button and its close icon
     * dismissing it. Every later tap shows the same instance again.
     */
    private void showAutoRenewDialog() {
        if (autoRenewDialog == null) {

            autoRenewDialog = new AutoRenewDialog(this);
            autoRenewDialog.setTitleText("自动续费服务声明");
            autoRenewDialog.setButtonText("朕知道了");
            autoRenewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {



                }
            });

            autoRenewDialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoRenewDialog.dismiss();
                }
            });
            autoRenewDialog.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoRenewDialog.dismiss();
                }
            });
        }
        autoRenewDialog.show();

    }


    /**
     * Undoes the two registrations made at start: the receiver from initView and the EventBus
     * subscription from onCreate. Leaving either one in place would keep a reference to this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    /**
     * Fetches all membership products for AppConstants.userId and fills the price blocks, product
     * name, per-unit price and discount lines. Only a parsed bean with code "0000" and a non-null
     * result is used, and an error is only logged. The first product always drives the year block,
     * vipId and payAmount; for bill-point users the loop also picks out the monthly product.
     */
    private void loadVipData() {

        // The user id is appended directly to vipsUrl, so vipsUrl has to end with the query key
        // for the id; queryAll=1 follows it.
        String url = AppConstants.vipsUrl + AppConstants.userId+"&queryAll=1";

        Log.d(TAG, "initVipData: " + url);

        HttpClient.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onResponse(Call call, String response) {
                // JsonUtils returns null for a body it cannot map, and the null check then skips
                // every update.
                VipBean vipBean = (VipBean) JsonUtils.fromJson(response, VipBean.class);
                if (vipBean != null && "0000".equals(vipBean.getCode())
                        && vipBean.getResult() != null) {
                    List<VipBean.ResultBean> resultBean = vipBean.getResult();

                    if (resultBean != null) {

                        Log.d(TAG, "onResponse:江苏="+AppConstants.billPointUser);
                        if (AppConstants.billPointUser ==true) {
                            Log.d(TAG, "onResponse: 江苏电信");
                            // Each pass overwrites vipId, but the assignment after the loop
                            // replaces it with the first product's id. monthVipId and monthPrice
                            // end up holding the last product flagged "1".
                            for (int i = 0; i < resultBean.size(); i++) {

                                vipId = resultBean.get(i).getId();
                                isBillPointVip = resultBean.get(i).getIsBillPointVip();
                                if(isBillPointVip != null &&"1".equals(isBillPointVip)){

                                    monthVipId=resultBean.get(i).getId();

                                    String cost=resultBean.get(i).getActive_price();

                                    // active_price is in hundredths: "1500" gives 15.0, shown as
                                    // "￥15.0". A non-numeric price throws out of this callback.
                                    monthPrice= Double.parseDouble(cost)/100;

                                    String priceStr="￥"+String.valueOf(monthPrice);
                                    String totalPriceStr="￥"+String.valueOf(monthPrice);
                                    String monthStr="连续包月"+priceStr;


                                    SpannableStringBuilder monthPriceStyle=new SpannableStringBuilder(monthStr);
                                    // The span starts at index 4, just past the four-character
                                    // label, so only the price is coloured. For "连续包月￥15.0" it
                                    // covers "￥15.0". The flag value 18 equals
                                    // Spannable.SPAN_INCLUSIVE_INCLUSIVE.
                                    monthPriceStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5666")),4, monthStr.length(), 18);

                                    monthPriceText.setText(monthPriceStyle);

                                }

                            }
                        }

                        // The first product is the yearly offer: its id becomes vipId for orders,
                        // and its price becomes payAmount for the pay dialog.
                        vipId = resultBean.get(0).getId();
                        String name = resultBean.get(0).getName();
                        vipNameText.setText(name);

                        int duration = resultBean.get(0).getDuration();
                        String cost1= resultBean.get(0).getActive_price();
                        payAmount=  Double.parseDouble(cost1)/100;
                        String priceStr="" +payAmount;
                        String totalPriceStr=""+payAmount;
                        // The span starts at 2 to skip the two-character label, colouring "￥" and
                        // the price. For active_price "36000" the text is "包年￥360.0".
                        String yearStr="包年￥"+priceStr;
                        SpannableStringBuilder  spanPrice=new SpannableStringBuilder(yearStr);
                        spanPrice.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5666")),2, yearStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        yearPriceText.setText(spanPrice);

                        Log.d(TAG, "onResponse: "+vipType);
                        // the category of a valid VIP only, as refreshUserState shows it
                        boolean valid = AppConstants.vipId != null && currentTime > AppConstants.vipStartTime && currentTime < AppConstants.vipEndTime;
                        // Without a valid membership the category text is left as it was. The
                        // month test reads AppConstants.vipType, while the year test reads the
                        // field copy, which is still null if this response arrives before the
                        // account response.
                        if (!valid) {
                        } else if("2".equals(AppConstants.vipType)){

                            Log.d(TAG, "onResponse: 包月会员="+monthVipId);

                            categoryText.setText("包月会员");
                            Drawable drawable= getResources().getDrawable(R.drawable.daylogo);
                            //这一步必须要做,否则不会显示.
                            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            categoryText.setCompoundDrawables(drawable,null,null,null);
                            categoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));

                            continueMonthTipLayout.setVisibility(View.VISIBLE);
                        }else {

                            if ("1".equals(vipType)) {
                                categoryText.setText("包年会员");
                                Drawable drawable = getResources().getDrawable(R.drawable.yearlogo);
                                //这一步必须要做,否则不会显示.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                categoryText.setCompoundDrawables(drawable, null, null, null);
                                categoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                continueMonthTipLayout.setVisibility(View.GONE);

                            } else{

                                continueMonthTipLayout.setVisibility(View.VISIBLE);
                            }

                        }

                        // timeText is written only for bill-point users with a valid membership;
                        // otherwise it keeps its earlier text.
                        if (AppConstants.billPointUser && valid){
                            String  validPeriod=formatFullDate(AppConstants.vipStartTime)+"-"+formatFullDate(AppConstants.vipEndTime);

                            Log.d(TAG, "onResponse:validPeriod= "+validPeriod);
                            String   info ="您的会员权益有效期为"+validPeriod;
                            SpannableStringBuilder spanInfo = new SpannableStringBuilder(info);
                            spanInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5666")), "您的会员权益有效期为".length(), info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            timeText.setText(spanInfo);


                        }

                        // duration selects the unit. Exactly 366 reads as per year; any shorter or
                        // longer value reads as per day, so 30 with a price of 15.0 shows
                        // "15.0元/天".
                        if(duration<366){
                            vipPriceText.setText(priceStr+"元/天");
                        }else if(duration==366){
                            vipPriceText.setText(priceStr+"元/年");
                        }else{
                            vipPriceText.setText(priceStr+"元/天");
                        }
                        int i= (int) (resultBean.get(0).getVip_template_discount()/100);

                        // Discounts arrive in hundredths and pass through formatPrice: 850 becomes
                        // 8.5 and shows "8.5", while 800 becomes 8.0 and shows "8".
                        double manualDiscount=(resultBean.get(0).getManual_template_discount())/100.00;
                        manualDiscountText.setText("人工小视频低至" + formatPrice(manualDiscount) + "折");
                        double commonDiscount=(resultBean.get(0).getCommon_template_discount())/100.00;
                        payTemplateDiscountText.setText("付费模板低至" + formatPrice(commonDiscount) + "折");

                    }

                }

            }

        });
    }


    /**
     * Opens a new pay dialog on every call, pinned to the bottom at full screen width, with
     * payAmount in yuan as its text. A touch outside does not close it, but back does. The user's
     * choice returns through onPaySelected.
     */
    private void showPayDialog() {
        payTypeDialog = new PayVipDialog(this);
        payTypeDialog.setCanceledOnTouchOutside(false);
        payTypeDialog.setCancelable(true);
        payTypeDialog.setPayListener(this);
        // Before loadVipData answers, payAmount is 0.0, so the text reads "0.0元".
        payTypeDialog.setPayWayText(payAmount + "元");
        Window window = payTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        payTypeDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(lp);
        payTypeDialog.show();
    }
    @Override
    public void onPaySelected(int type) {
        if (type == 1) {
            pay("1");
        } else if (type == 2) {
            pay("2");
        }
    }

    /**
     * A cancel from the dialog needs no action, because no order has been placed at that point.
     */
    public void onPayCancel() {

    }

    @Override
    public void onVipCheckedChanged(boolean isChecked) {
    }

    /**
     * Places an order for vipId and starts the chosen client payment. Nothing is sent without a
     * network or when AppConstants.userId is empty, and the WeChat route also stops when the
     * WeChat app is missing. Both routes post the same parameters to vipOrderPayUrl and expect
     * desc "成功" with a nested result carrying realPayInfo. Every failure point shows the same
     * failure toast.
     */
    private void pay(final String type) {
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(AppConstants.userId)) {
            return;
        }
        String url = "";

        url=AppConstants.vipOrderPayUrl;

            Map<String, String> params = new HashMap<String, String>();
            params.put("buyerId", AppConstants.userId);
            params.put("vipId", vipId);
            // platform carries the same code as type: "1" for WeChat and "2" for Alipay, matching
            // the branch taken below.
            params.put("platform", type);
            params.put("tradeTypeName", "APP");
            params.put("openId", "");
            // "1" 为微信支付，"2" 为支付宝支付
            if ("1".equals(type)) {
                // This check covers only the WeChat route; Alipay goes ahead without any client
                // check.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpClient.getInstance(this).post(url, params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(VipActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(Call call, String s) {
                        try {
                            JSONObject responseJSON = new JSONObject(s);
                            String desc = responseJSON.getString("desc");
                            if (AppConstants.enableLog) Log.d(TAG, "desc:"+desc);
                            if("成功".equals(desc)){
                                String result = responseJSON.getString("result");
                                if(!TextUtils.isEmpty(result)){
                                    JSONObject retJSON = new JSONObject(result);
                                    // paymentId is stored before the pay request is built, because
                                    // checkPayStatus sends it once the WeChat result broadcast
                                    // arrives. If realPayInfo then proves empty, the id is still
                                    // kept.
                                    paymentId= retJSON.getString("payment_id");
                                    String realPayInfo = retJSON.getString("realPayInfo");
                                    if(!TextUtils.isEmpty(realPayInfo)){
                                        // realPayInfo is a JSON string holding the fields of a
                                        // WeChat PayReq. Any missing key throws into the catch
                                        // below and shows the failure toast.
                                        JSONObject payInfo = new JSONObject(realPayInfo);
                                        String packageValue = payInfo.getString("package");
                                        String appId = payInfo.getString("appid");
                                        String signStr = payInfo.getString("sign");
                                        String outPlatformId = payInfo.getString("partnerid");
                                        String tokenID = payInfo.getString("prepayid");
                                        String nonceStr = payInfo.getString("noncestr");
                                        String validTime = payInfo.getString("timestamp");
                                        if (AppConstants.enableLog) Log.d(TAG, "signstr:"+signStr);
                                        PayReq req = new PayReq();  //提交支付
                                        req.appId = appId;
                                        req.partnerId= outPlatformId;
                                        req.prepayId= tokenID;
                                        req.nonceStr= nonceStr;
                                        req.timeStamp= validTime;
                                        req.packageValue= packageValue;
                                        req.sign= signStr;
                                        // extData carries the app's package name string resource
                                        // along with the request.
                                        req.extData= getString(R.string.package_name);
                                        // sendReq only hands the request to the WeChat app. The
                                        // outcome returns later as the check broadcast, never
                                        // through this callback.
                                        wxApi.sendReq(req);
                                    }else{
                                        Toast.makeText(VipActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(VipActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                                }
                                if (AppConstants.enableLog) Log.d(TAG, "result:"+result);
                            }else{
                                Toast.makeText(VipActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(VipActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
            } else if ("2".equals(type)) {
                HttpClient.getInstance(this).post(url, params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(VipActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(Call call, String response) {
                        // PayTask.payV2 blocks until the Alipay flow ends and must not run on the
                        // main thread, so the response is parsed and paid in doInBackground.
                        // onPostExecute then reads resultStatus and updates the views.
                        new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
                            private String resultStatus;
                            @Override
                            public void onPreExecute() {
                            }
                            @Override
                            public void onProgressUpdate(int values) {
                            }
                            @Override
                            public String doInBackground(String params) {
                                try {
                                    JSONObject responseJSON = new JSONObject(response);
                                    String desc = responseJSON.getString("desc");
                                    if (AppConstants.enableLog) Log.d(TAG, "desc:"+desc);
                                    if("成功".equals(desc)){
                                        String result = responseJSON.getString("result");
                                        if (AppConstants.enableLog) Log.d(TAG, "result:"+result);
                                        if(!TextUtils.isEmpty(result)){
                                            JSONObject retJSON = new JSONObject(result);
                                            String realPayInfo = retJSON.getString("realPayInfo");
                                            if (AppConstants.enableLog) Log.d(TAG, "realPayInfo:"+realPayInfo);
                                            if(!TextUtils.isEmpty(realPayInfo)){
                                                PayTask alipay = new PayTask(VipActivity.this);
                                                // The true argument asks the Alipay SDK to show its
                                                // loading indicator. Only resultStatus is read from
                                                // the returned map.
                                                Map<String, String> result11 = alipay.payV2(realPayInfo, true);
                                                Log.i("msp", result11.toString());
                                                resultStatus = result11.get("resultStatus");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The outcome travels through resultStatus rather than the return
                                // value. It stays null after any parse error, a desc other than
                                // "成功" or an empty field, so onPostExecute reports failure.
                                return null;
                            }
                            @Override
                            public void onPostExecute() {
                                // Only "9000" counts as success; null or any other code shows the
                                // failure toast.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    Log.d(TAG, "onPostExecute: 支付宝支付成功");
                                    payTypeDialog.dismiss();

                                    //支付宝成功后刷新VIP页面的信息
                                    loadVipUserDetail(VipActivity.this);

                                    Toast.makeText(VipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                } else {

                                    Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).execute(new String[]{"1"});
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
            }

    }

    /**
     * Formats with at most two decimals and drops trailing zeros: 8.5 gives "8.5", 8.0 gives "8"
     * and 8.567 gives "8.57".
     */
    public String formatPrice(double price) {
        return new DecimalFormat("#.##").format(price);
    }

    /**
     * Formats epoch milliseconds in the default time zone as year.month.day separated by dots. It
     * is used for both ends of every validity range on this screen.
     */
    public String formatFullDate(long timestamp) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(timestamp));
    }

    /**
     * Formats month and day separated by a dot; refreshUserState splits the result on the dot.
     */
    public String formatMonthDay(long timestamp) {
        return new SimpleDateFormat("MM.dd").format(new Date(timestamp));
    }

    /**
     * Full reload of the account state, run at start. It reads the current user off the main
     * thread, then requests user detail. On desc "成功" it updates province, operator and the
     * bill-point layout, copies the account ids and membership window into AppConstants and the
     * local fields, then picks one of three looks: no membership id, a membership valid at
     * currentTime, or one expired or not yet started. A missing user or a failed request leaves
     * the screen as onCreate built it.
     */
    public void refreshUserState(Context context) {
        Log.d(TAG, "getUserDetail:获取vip会员信息 ");
        AsyncTasks.CallbackAsyncTask callbackAsyncTask= new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {

            private User currentUser = null;

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(int values) {

            }

            @Override
            public String doInBackground(String params) {
                // Only the user lookup runs in the background; the request and all view changes
                // happen in onPostExecute.
                currentUser = UserManager.getInstance(context).getCurrentUser();

                return null;
            }

            @Override
            public void onPostExecute() {
                if (currentUser != null ) {

                    // The query joins user id, account and account type. userDetailUrl must
                    // already end with the key for the id.
                    String url = AppConstants.userDetailUrl + currentUser.getUserId()
                            + "&account=" + currentUser.getUserTypeName()
                            + "&accountType=" + currentUser.getType();
                    Log.d(TAG, "onPostExecute:url= " + url);
                    HttpClient.getInstance(context).get(url, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (AppConstants.enableLog)
                                Log.d("getUserDetail", "onError:" + e.getMessage());

                        }

                        @Override
                        public void onResponse(Call call, String response) {
                            LoginResponse dto = (LoginResponse) JsonUtils.fromJson(response, LoginResponse.class);
                            if (dto != null) {
                                String serviceIsSucess = dto.getDesc();

                                if (serviceIsSucess.equals("成功")) {
                                    if (dto.getResult() != null) {

                                        LoginResponse.Result result = dto.getResult();
                                        if (result != null) {
                                            // This first membership check uses the vipId from
                                            // before this response; the check runs again further
                                            // down, after the account data has been copied.
                                            if(AppConstants.vipId==null){
                                                Log.d(TAG, "onResponse:VIP_ID==null");
                                                defaultPayLayout.setVisibility(View.VISIBLE);
                                                monthPackageTimeLayout.setVisibility(View.GONE);
                                                continueMonthTipLayout.setVisibility(View.VISIBLE);
                                            }
                                            Log.d(TAG, "onResponse: dto.getIUserThirdDto()=" + result.getIUserThirdDto());
                                            if(result.getIUserThirdDto()!=null){

                                                province = result.getIUserThirdDto().getProvince();
                                                operator = result.getIUserThirdDto().getOperator();
                                                AppConstants.province= province;
                                                AppConstants.operator=operator;
                                                Log.d(TAG, "onResponse:province "+province);
                                                Log.d(TAG, "onResponse:operator "+operator);
                                            }
                                            // The bill-point test reads AppConstants, so when this
                                            // response has no third-party data, the province and
                                            // operator stored by an earlier response still decide
                                            // it. Nothing in this class ever sets billPointUser
                                            // back to false.
                                            if ("江苏".equals(AppConstants.province)
                                                    && "3".equals(AppConstants.operator)) {
                                                AppConstants.billPointUser = true;
                                                Log.d(TAG, "onResponse:constent.isbill= "+AppConstants.billPointUser);
                                                jiangsuTelecom = true;
                                                billPointLayout.setVisibility(View.VISIBLE);
                                                ViewGroup.LayoutParams vipHeadLayoutParams = vipHeadLayout.getLayoutParams();
                                                vipHeadLayoutParams.height = dpToPx(VipActivity.this, 120);
                                                vipHeadLayout.setLayoutParams(vipHeadLayoutParams);
                                                if(AppConstants.vipId==null){
                                                    Log.d(TAG, "onResponse:jiangsu VIP_ID==null");
                                                    defaultPayLayout.setVisibility(View.VISIBLE);
                                                    monthPackageTimeLayout.setVisibility(View.GONE);
                                                    continueMonthTipLayout.setVisibility(View.VISIBLE);

                                                }else {

                                                    // A bill-point member with an id sees the
                                                    // month-package time block instead of the default
                                                    // pay block.
                                                    continueMonthTipLayout.setVisibility(View.VISIBLE);
                                                    defaultPayLayout.setVisibility(View.GONE);
                                                    monthPackageTimeLayout.setVisibility(View.VISIBLE);

                                                }
                                            } else{
                                                ViewGroup.LayoutParams vipHeadLayoutParams = vipHeadLayout.getLayoutParams();
                                                vipHeadLayoutParams.height = dpToPx(VipActivity.this, 170);
                                                vipHeadLayout.setLayoutParams(vipHeadLayoutParams);

                                                billPointLayout.setVisibility(View.GONE);

                                            }

                                            if (result.getiUserAccountDto() != null) {
                                                // These static values outlive the activity. The
                                                // vipId, vipStartTime, vipEndTime and vipType
                                                // written here are what loadVipData's validity test
                                                // reads.
                                                AppConstants.userId = result.getiUserAccountDto().getUserId();
                                                AppConstants.packageStartTime = result.getiUserAccountDto().getPackageStartTime();
                                                AppConstants.packageEndTime = result.getiUserAccountDto().getPackageEndTime();
                                                AppConstants.vipId = result.getiUserAccountDto().getVipId();
                                                AppConstants.vipStartTime= result.getiUserAccountDto().getVipStartTime();//会员 开始时间
                                                AppConstants.vipEndTime= result.getiUserAccountDto().getVipEndTime();
                                                vipStartTime=AppConstants.vipStartTime;
                                                vipEndTime=AppConstants.vipEndTime;
                                                AppConstants.vipType=result.getiUserAccountDto().getVipType();
                                                vipType= AppConstants.vipType;

                                                System.currentTimeMillis();
                                                String  currentTime2=formatMonthDay(currentTime);
                                                String[] timetxt=currentTime2.split("\\.");
                                                String current=timetxt[0];
                                                String[] timetxt2=formatMonthDay(vipEndTime).split("\\.");
                                                String end=timetxt2[0];
                                                int thisMonth=Integer.parseInt(current);
                                                int endMonth=Integer.parseInt(end);
                                                // A null id means the user never held a membership,
                                                // so the open button shows along with the default
                                                // pay block.
                                                if(AppConstants.vipId==null ){
                                                    Log.d(TAG, "VIP_ID: null");
                                                    openVipLayout.setVisibility(View.VISIBLE);
                                                    openVipButton.setVisibility(View.VISIBLE);
                                                    continueMonthTipLayout.setVisibility(View.VISIBLE);
                                                    defaultPayLayout.setVisibility(View.VISIBLE);
                                                    monthPackageTimeLayout.setVisibility(View.GONE);
                                                }else if(AppConstants.vipId !=null && (currentTime > vipStartTime && currentTime< vipEndTime )){

                                                    openVipText.setGravity(Gravity.CENTER);
                                                    openVipLayout.setVisibility(View.GONE);
                                                    vipOutText.setVisibility(View.GONE);

                                                    openVipText.setVisibility(View.VISIBLE);
                                                    openVipButton.setVisibility(View.GONE);
                                                    openVipText.setText("您的会员权益有效期为"+formatFullDate(vipStartTime)+"-"+formatFullDate(vipEndTime));
                                                    Drawable drawable= getResources().getDrawable(R.drawable.vipmember);
                                                    //这一步必须要做,否则不会显示.
                                                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                                                    openVipText.setCompoundDrawables(drawable,null,null,null);
                                                    openVipText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 3));
                                                    // Swapping the head logo marks the user as a member;
                                                    // nothing in this class swaps it back.
                                                    headLogoImage.setImageResource(R.drawable.vip_headlogoselected);

                                                    // vipType "2" shows the monthly badge and keeps the
                                                    // renewal tip, "1" shows the yearly badge and hides
                                                    // the tip, and "0" returns to the default pay block.
                                                    // Any other value changes only the shared validity
                                                    // display above.
                                                    if("2".equals(vipType)){
                                                        categoryText.setText("包月会员");
                                                        Drawable drawable3= getResources().getDrawable(R.drawable.daylogo);
                                                        //这一步必须要做,否则不会显示.
                                                        drawable3.setBounds(0,0,drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
                                                        categoryText.setCompoundDrawables(drawable3,null,null,null);
                                                        categoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));


                                                        continueMonthTipLayout.setVisibility(View.VISIBLE);
                                                    }else if("1".equals(vipType)){
                                                        categoryText.setText("包年会员");
                                                        Drawable drawable2= getResources().getDrawable(R.drawable.yearlogo);

                                                        //这一步必须要做,否则不会显示.
                                                        drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                                                        categoryText.setCompoundDrawables(drawable2,null,null,null);
                                                        categoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));

                                                        continueMonthTipLayout.setVisibility(View.GONE);
                                                    }else if("0".equals(vipType)){
                                                        defaultPayLayout.setVisibility(View.VISIBLE);
                                                        monthPackageTimeLayout.setVisibility(View.GONE);
                                                        continueMonthTipLayout.setVisibility(View.VISIBLE);


                                                    }
                                                    // Bill-point users also get the validity range in
                                                    // timeText, with the dates coloured from the end of
                                                    // the fixed prefix.
                                                    if (AppConstants.billPointUser ==true){
                                                        String  validPeriod=formatFullDate(vipStartTime)+"-"+formatFullDate(vipEndTime);

                                                        Log.d(TAG, "onResponse:validPeriod= "+validPeriod);
                                                        String   info ="您的会员权益有效期为"+validPeriod;
                                                        SpannableStringBuilder spanInfo = new SpannableStringBuilder(info);
                                                        spanInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5666")), "您的会员权益有效期为".length(), info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                        timeText.setText(spanInfo);

                                                    }

                                                }else if(currentTime > vipEndTime || vipStartTime >currentTime  ){

                                                    openVipLayout.setVisibility(View.VISIBLE);
                                                    openImage.setVisibility(View.GONE);
                                                    vipNameText.setVisibility(View.GONE);
                                                    vipPriceText.setVisibility(View.GONE);
                                                    openVipText.setVisibility(View.GONE);
                                                    vipOutText.setVisibility(View.VISIBLE);
                                                    vipOutText.setText("客官，您的会员权益已过期");
                                                    Drawable drawable1= getResources().getDrawable(R.drawable.vipmember);
                                                    //这一步必须要做,否则不会显示.
                                                    drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
                                                    vipOutText.setCompoundDrawables(drawable1,null,null,null);
                                                    vipOutText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 3));
                                                    openVipButton.setVisibility(View.VISIBLE);
                                                    openVipButton.setText("续费");
                                                    openVipButton.setBackgroundResource(R.drawable.vipoutback);

                                                    defaultPayLayout.setVisibility(View.VISIBLE);
                                                    monthPackageTimeLayout.setVisibility(View.GONE);
                                                    continueMonthTipLayout.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            // The package discount is copied into AppConstants
                                            // whenever package data is present, independent of the
                                            // membership branches above.
                                            if (result.getiBusinessPackageDto() != null) {
                                                int errorCode = result.getiBusinessPackageDto().getDiscount();
                                                AppConstants.packageDiscount = errorCode;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        callbackAsyncTask.execute(new String[]{"1"});

    }


    /**
     * Converts density-independent pixels to pixels, rounding half up by adding 0.5 before
     * truncating. 120 dp at density 2.0 gives 240, and 3 dp at density 1.5 gives 5.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Lighter reload, run after a confirmed payment or a VipOrderedEvent. Like refreshUserState it
     * fetches user detail, but when account data is present it always shows the member validity
     * line and logo without comparing dates with currentTime. It only ever switches to the
     * bill-point layout, never back. The package discount is stored the same way.
     */
    public void loadVipUserDetail(Context context){

        Log.d(TAG, "getVipUserDetail: ");

        AsyncTasks.CallbackAsyncTask callbackAsyncTask= new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {

            private User currentUser = null;

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(int values) {

            }

            @Override
            public String doInBackground(String params) {
                // Reads the current user off the main thread, as refreshUserState does; a null
                // user skips the request entirely.
                currentUser = UserManager.getInstance(context).getCurrentUser();

                return null;
            }

            @Override
            public void onPostExecute() {
                if (currentUser != null ) {
                    String url = AppConstants.userDetailUrl+ currentUser.getUserId()
                            +"&account="+currentUser.getUserTypeName()
                            +"&accountType="+currentUser.getType();
                    Log.d(TAG, "onPostExecute: vipurl="+url);
                    HttpClient.getInstance(context).get(url, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (AppConstants.enableLog) Log.d("getUserDetail", "onError:" + e.getMessage());
                        }
                        @Override
                        public void onResponse(Call call, String response) {
                            LoginResponse dto = (LoginResponse) JsonUtils.fromJson(response, LoginResponse.class);

                            if (dto != null) {
                                String serviceIsSucess = dto.getDesc();
                                if(serviceIsSucess.equals("成功")) {
                                    if (dto.getResult() != null) {
                                        LoginResponse.Result result = dto.getResult();
                                        if (result != null) {
                                            // Account data alone is enough to mark the user as a
                                            // member here. Callers only reach this method after a
                                            // payment or an order event.
                                            if(result.getiUserAccountDto()!=null) {
                                                Log.d(TAG, "onResponse: dto.getiUserAccountDto() != null");

                                                AppConstants.userId = result.getiUserAccountDto().getUserId();
                                                AppConstants.packageStartTime = result.getiUserAccountDto().getPackageStartTime();
                                                AppConstants.packageEndTime = result.getiUserAccountDto().getPackageEndTime();
                                                AppConstants.vipId =result.getiUserAccountDto().getVipId();
                                                AppConstants.vipStartTime=result.getiUserAccountDto().getVipStartTime();//会员 开始时间
                                                AppConstants.vipEndTime=result.getiUserAccountDto().getVipEndTime();//会员结束时间
                                                AppConstants.vipType=result.getiUserAccountDto().getVipType();
                                                vipType= AppConstants.vipType;
                                                vipStartTime=AppConstants.vipStartTime;
                                                vipEndTime=AppConstants.vipEndTime;

                                                openVipLayout.setVisibility(View.GONE);
                                                vipOutText.setVisibility(View.GONE);
                                                openVipText.setVisibility(View.VISIBLE);

                                                // The text is built from the freshly copied window,
                                                // whatever its dates are, and it replaces any expiry
                                                // message shown before.
                                                openVipText.setText("您的会员权益有效期为"+formatFullDate(vipStartTime)+"-"+formatFullDate(vipEndTime));

                                                Log.d(TAG, "onResponse:普通账号 的会员权益有效期为");

                                                Drawable drawable= getResources().getDrawable(R.drawable.vipmember);
                                                //这一步必须要做,否则不会显示.
                                                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                                                openVipText.setCompoundDrawables(drawable,null,null,null);
                                                openVipText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 3));

                                                headLogoImage.setImageResource(R.drawable.vip_headlogoselected);
                                            }
                                            if(result.getIUserThirdDto()!=null){
                                                Log.d(TAG, "onResponse:dto.getIUserThirdDto() != null ");
                                                province = result.getIUserThirdDto().getProvince();
                                                operator = result.getIUserThirdDto().getOperator();

                                                AppConstants.province= province;
                                                AppConstants.operator=operator;
                                                Log.d(TAG, "onResponse:province "+province);
                                                Log.d(TAG, "onResponse:operator "+operator);

                                                // The bill-point branch here requires third-party
                                                // data in this very response, unlike
                                                // refreshUserState, which tests the stored
                                                // AppConstants values.
                                                if("江苏".equals(AppConstants.province) && "3".equals(AppConstants.operator)){
                                                    AppConstants.billPointUser =true;
                                                    Log.d(TAG, "onResponse:constent.isbill= "+AppConstants.billPointUser);
                                                    jiangsuTelecom =true;
                                                    // A bill-point user first sees the month-package
                                                    // time block. vipType "0" below switches back to the
                                                    // default pay block.
                                                    monthPackageTimeLayout.setVisibility(View.VISIBLE);
                                                    defaultPayLayout.setVisibility(View.GONE);
                                                    Log.d(TAG, "onResponse: videoType="+vipType);
                                                    if("2".equals(vipType)){

                                                        Log.d(TAG, "onResponse: 包月会员");

                                                        categoryText.setText("包月会员");
                                                        Drawable drawable2= getResources().getDrawable(R.drawable.daylogo);
                                                        //这一步必须要做,否则不会显示.
                                                        drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                                                        categoryText.setCompoundDrawables(drawable2,null,null,null);
                                                        categoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));
                                                        continueMonthTipLayout.setVisibility(View.VISIBLE);

                                                    }else if("1".equals(vipType)){
                                                        Log.d(TAG, "onResponse: 包年会员");

                                                        categoryText.setText("包年会员");
                                                        Drawable drawable2= getResources().getDrawable(R.drawable.yearlogo);
                                                        //这一步必须要做,否则不会显示.
                                                        drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                                                        categoryText.setCompoundDrawables(drawable2,null,null,null);
                                                        categoryText.setCompoundDrawablePadding(dpToPx(VipActivity.this, 4));

                                                        continueMonthTipLayout.setVisibility(View.GONE);
                                                    }else if("0".equals(vipType)){
                                                        monthPackageTimeLayout.setVisibility(View.GONE);
                                                        defaultPayLayout.setVisibility(View.VISIBLE);
                                                        continueMonthTipLayout.setVisibility(View.VISIBLE);

                                                    }

                                                    Log.d(TAG, "onResponse: 江苏电信的会员有效期");
                                                    // The coloured validity line is rewritten for every
                                                    // bill-point user, even when vipType matches none of
                                                    // the three cases above.
                                                    String  validPeriod=formatFullDate(vipStartTime)+"-"+formatFullDate(vipEndTime);
                                                    Log.d(TAG, "onResponse:validPeriod= "+validPeriod);
                                                    String   info ="您的会员权益有效期为"+validPeriod;
                                                    SpannableStringBuilder spanInfo = new SpannableStringBuilder(info);
                                                    spanInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5666")), "您的会员权益有效期为".length(), info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    timeText.setText(spanInfo);
                                                }

                                            }
                                            if(result.getiBusinessPackageDto()!=null){
                                                int errorCode = result.getiBusinessPackageDto().getDiscount();
                                                AppConstants.packageDiscount=errorCode;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        callbackAsyncTask.execute(new String[]{"1"});

    }

    /**
     * Receives the WeChat result broadcast registered in initView and forwards its payStatus to
     * checkPayStatus, on the main thread. A missing or empty extra is ignored. "-1" and "0" are
     * replaced by an empty string before the check, and any other value is sent unchanged; "4",
     * for example, also resets paymentId afterwards.
     */
    class PayResultReceiver extends BroadcastReceiver {
        private PayResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "WeiXinPayCheck:action=" + action);
            if ("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_VIP".equals(intent.getAction())) {
                String  paystatus=intent.getStringExtra("payStatus");
                Log.d(TAG, "WeiXinPayCheck paystatus:"+paystatus);
                if(!TextUtils.isEmpty(paystatus)){

                    Log.d(TAG, "WeiXinPayCheck textutils: ");
                    // Both replacements happen before the check, so the server receives an empty
                    // payStatus for these two codes rather than the codes themselves.
                    if(paystatus.equals("-1")){
                        paystatus="";


                    }
                    if(paystatus.equals("0")){
                        paystatus="";

                    }
                    Log.d(TAG, "WeiXinPayCheck onReceive: paystatus="+paystatus);
                    checkPayStatus(paystatus);

                }

            }

        }
    }
}
