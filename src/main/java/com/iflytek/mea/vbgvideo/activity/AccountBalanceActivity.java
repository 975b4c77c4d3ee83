/*
 * Shows the account balance and the recharge packages, and lets the user pay for the selected
 * package. The balance is held in AppConstants.moneyAmount in hundredths and is refreshed from the
 * user-detail request. Packages load once in onCreate. The balance and the recharge records reload
 * on every onResume, so they catch up after returning from a payment app. pay() asks the server
 * for an order and then branches. For WeChat it builds a PayReq from the returned realPayInfo, and
 * the outcome comes back through WXPayEntryActivity. For Alipay it runs PayTask off the main
 * thread and refreshes this screen itself on success.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.ReChargeBean;
import com.iflytek.mea.vbgvideo.bean.RechargeRecordBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AsyncTaskCallback;
import unnamed.AsyncTasks;
import unnamed.HttpClient;
import unnamed.JsonUtils;
import unnamed.RechargePackageAdapter;
import unnamed.RechargeRecordAdapter;

/**
 * Balance and recharge: the balance, the recharge packages (itemsUrl), paying for the selected one by
 * WeChat or Alipay (payUrl), and the recharge records (itemOrdersUrl).
 */
public class AccountBalanceActivity extends VBGBaseActivity {
    private static final String logTag = AccountBalanceActivity.class.getSimpleName();
    private TextView balanceText;
    private GridView packageGrid;
    private ListView recordList;
    /**
     * These lists are filled in place because the adapters were built on these same instances.
     * Each load clears and refills them, then notifies the adapter.
     */
    private final List<ReChargeBean.ResultBean> packages = new ArrayList<>();
    private final List<RechargeRecordBean.ResultBean.ItemOrdersBean> records = new ArrayList<>();
    private RechargePackageAdapter packageAdapter;
    private RechargeRecordAdapter recordAdapter;
    /**
     * Grid position of the chosen package, used to index packages in pay(). It starts at 0, so the
     * first package is paid for if the user never taps one.
     */
    private int selected;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        ((TitleHeaderView) findViewById(R.id.title_layout)).setTitle("账户余额");
        // A single IWXAPI is created and registered here and reused by pay() both for the install
        // check and for sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        balanceText = (TextView) findViewById(R.id.balance_tv);
        packageGrid = (GridView) findViewById(R.id.package_gv);
        recordList = (ListView) findViewById(R.id.record_lv);
        packageAdapter = new RechargePackageAdapter(packages, this, packageGrid);
        packageGrid.setAdapter(packageAdapter);
        packageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                // The adapter gets the position as well, so it can mark the chosen cell, while
                // selected keeps the index that pay() will use.
                packageAdapter.setSelectedPosition(position);
            }
        });
        recordAdapter = new RechargeRecordAdapter(this, records);
        recordList.setAdapter(recordAdapter);
        findViewById(R.id.weixinpay_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" and "2" are the platform codes sent to payUrl. pay() also uses them to pick
                // the WeChat or the Alipay branch.
                pay("1");
            }
        });
        findViewById(R.id.alipay_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay("2");
            }
        });
        loadPackages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balance and records reload here rather than in onCreate, so a payment finished in
        // another app shows up when this screen comes back to the front.
        loadBalance();
        loadRecords();
    }

    private void loadBalance() {
        // Shows the last known balance at once, before the request returns. The callback shows it
        // again only if the server reply carries an account.
        showBalance();
        HttpClient.getInstance(this).get(AppConstants.userDetailUrl + AppConstants.userId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(Call call, String response) {
                LoginResponse loginResponse = JsonUtils.fromJson(response, LoginResponse.class);
                // The reply counts only when desc equals the success text and an account object is
                // present. On any other reply, or on an error, the old balance stays on screen.
                if (loginResponse != null && "成功".equals(loginResponse.getDesc()) && loginResponse.getResult().getiUserAccountDto() != null) {
                    AppConstants.moneyAmount = loginResponse.getResult().getiUserAccountDto().getMoneyAmount();
                    showBalance();
                }
            }
        });
    }

    private void showBalance() {
        if (!TextUtils.isEmpty(AppConstants.moneyAmount)) {
            // moneyAmount is in hundredths: "12345" shows as 123.45 and "5" as 0.05. An empty or
            // null value leaves the text unchanged.
            balanceText.setText(new DecimalFormat("#0.00").format(Double.parseDouble(AppConstants.moneyAmount) / 100));
        }
    }

    private void loadPackages() {
        HttpClient.getInstance(this).get(AppConstants.itemsUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(AccountBalanceActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                ReChargeBean bean = JsonUtils.fromJson(response, ReChargeBean.class);
                if (bean != null && bean.getResult() != null) {
                    // The list is replaced only when a result is present, so a failed or empty
                    // reply keeps any packages already shown.
                    packages.clear();
                    packages.addAll(bean.getResult());
                    packageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadRecords() {
        // Asks for the first page of at most 100 records, so only the newest 100 can ever be
        // listed.
        String url = AppConstants.itemOrdersUrl + "userId=" + AppConstants.userId + "&pageIndex=1&pageSize=100";
        HttpClient.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(Call call, String response) {
                RechargeRecordBean bean = JsonUtils.fromJson(response, RechargeRecordBean.class);
                if (bean != null && bean.getResult() != null && bean.getResult().getItemOrders() != null) {
                    records.clear();
                    records.addAll(bean.getResult().getItemOrders());
                    recordAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** platform "1" WeChat, "2" Alipay. */
    private void pay(final String platform) {
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without loaded packages there is nothing to pay for, so the tap is ignored without a
        // message.
        if (packages.isEmpty()) {
            return;
        }
        // The install check applies only to WeChat, because Alipay's PayTask is called whatever is
        // installed.
        if ("1".equals(platform) && !wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("buyerId", AppConstants.userId);
        // The package is picked by the stored grid position, and the server gets its id.
        params.put("itemId", packages.get(selected).getId());
        params.put("platform", platform);
        params.put("tradeTypeName", "APP");
        params.put("openId", "");
        HttpClient.getInstance(this).post(AppConstants.payUrl, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(logTag, "pay:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Only code "0000" moves on. Any other code, a missing field or malformed JSON
                    // ends in the same failure toast through the return or the catch below.
                    if (!"0000".equals(json.getString("code"))) {
                        Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // realPayInfo differs by platform: for WeChat it is a JSON string with the
                    // fields read below, for Alipay it is passed to payV2 as it stands.
                    String payInfo = json.getJSONObject("result").getString("realPayInfo");
                    if ("1".equals(platform)) {
                        JSONObject info = new JSONObject(payInfo);
                        PayReq req = new PayReq();
                        req.appId = info.getString("appid");
                        req.partnerId = info.getString("partnerid");
                        req.prepayId = info.getString("prepayid");
                        req.nonceStr = info.getString("noncestr");
                        req.timeStamp = info.getString("timestamp");
                        req.packageValue = info.getString("package");
                        req.sign = info.getString("sign");
                        // extData carries this app's package name to WeChat alongside the request.
                        req.extData = getString(R.string.package_name);
                        // sendReq only hands the order to WeChat. The result comes back later
                        // through WXPayEntryActivity's broadcast, not to this method.
                        wxApi.sendReq(req);
                    } else {
                        alipay(payInfo);
                    }
                } catch (Exception e) {
                    Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void alipay(final String payInfo) {
        // payV2 is called from doInBackground, off the main thread. The result is kept in
        // resultStatus and read after the task finishes.
        new AsyncTasks.CallbackAsyncTask<String>(new AsyncTaskCallback<String>() {
            private String resultStatus;

            @Override
            public String doInBackground(String params) {
                // Only the "resultStatus" entry of the returned map is kept, and doInBackground
                // returns nothing.
                resultStatus = new PayTask(AccountBalanceActivity.this).payV2(payInfo, true).get("resultStatus");
                return null;
            }

            @Override
            public void onPostExecute() {
                // Only status "9000" is treated as success. Any other value, including null, shows
                // the failure toast.
                if ("9000".equals(resultStatus)) {
                    Toast.makeText(AccountBalanceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // On success it announces the new balance to other screens and then reloads
                    // its own balance and records, since no WeChat-style callback arrives for
                    // Alipay.
                    sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_MONEYCOUNT_SUCESS"));
                    loadBalance();
                    loadRecords();
                } else {
                    Toast.makeText(AccountBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(int percent) {
            }
        }).execute("1");
    }
}
