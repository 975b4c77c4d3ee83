/*
 * Hosts several settings-area screens in one activity, choosing the layout from the "index" extra:
 * 0 user info, 1 about, 4 settings with an online version check, 5 debug. Any other value,
 * including the -1 default, sets no layout. The user-info view reports logout through
 * LogOutListener, which clears login values in AppConstants and broadcasts a logout action. On the
 * settings screen, checkVersion queries the config URL, stores the share URL and update flag in
 * AppConstants, and turns the version label into an update button that opens a dialog built on
 * first use.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.VersionBean;
import com.iflytek.mea.vbgvideo.ui.UserInfoView;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import unnamed.AppConstants;
import unnamed.ConfirmDialog;
import unnamed.HttpClient;
import unnamed.LogOutListener;
import unnamed.AppUtils;
import unnamed.ChannelUtils;
import unnamed.JsonUtils;
import unnamed.StatusBarUtil;

/**
 * activity:PersonCenterActivity
 * description:用户中心，设置中心，关于我们
 */
public class PersonCenterActivity extends VBGBaseActivity implements LogOutListener{

    private static final String logTag = PersonCenterActivity.class.getSimpleName();
    private TextView versionCheckText;
    private ConfirmDialog updateDialog;
    /**
     * Stays -1 when the extra or the intent is missing; onCreate then sets no content view.
     */
    private int index=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        if (intent!=null){
            index=intent.getIntExtra("index",-1);
        }
        if (index!=-1){
            switch (index){
                //用户中心界面
                case 0:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        View decorView=getWindow().getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        StatusBarUtil.setStatusBarColor(PersonCenterActivity.this, R.color.white);
                        StatusBarUtil.applyStatusBarMode(PersonCenterActivity.this);
                    }
                    setContentView(R.layout.userinfo_layout);
                    UserInfoView userInfoView= (UserInfoView) findViewById(R.id.userinof_layout);
                    // The activity is the logout callback for the user-info view.
                    userInfoView.setOnLogOutListener(PersonCenterActivity.this);
                    break;
                //关于我们界面
                case 1:
                    setContentView(R.layout.about_us_layout);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        View decorView=getWindow().getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        StatusBarUtil.setStatusBarColor(PersonCenterActivity.this, R.color.white);
                        StatusBarUtil.applyStatusBarMode(PersonCenterActivity.this);
                    }
                    ImageView aboutImage= (ImageView) findViewById(R.id.about_image);
                    // The about image becomes the launcher icon only when the product string
                    // resource equals "prod_lsqx".
                    if ("prod_lsqx".equals(getString(R.string.productvalue))) {
                        aboutImage.setBackgroundResource(R.mipmap.ic_launcher);
                    }
                    TextView versionTextView=(TextView) findViewById(R.id.verion_tv);
                    versionTextView.setText("版本号：" + "V" +
                            AppUtils.getVersionName(PersonCenterActivity.this));
                    break;
                //设置界面
                case 4:
                    setContentView(R.layout.setting_layout);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        View decorView=getWindow().getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        StatusBarUtil.setStatusBarColor(PersonCenterActivity.this, R.color.white);
                        StatusBarUtil.applyStatusBarMode(PersonCenterActivity.this);
                    }
                    TextView verionTextView=(TextView) findViewById(R.id.verion_tv);
                    // The label under versionCheckText is filled in by the network callbacks, not
                    // in onCreate.
                    checkVersion(PersonCenterActivity.this);
                    String verison= AppUtils.getVersionName(PersonCenterActivity.this);
                    versionCheckText=(TextView) findViewById(R.id.verioncheck_tv);
                    if (AppConstants.enableLog) {
                        Log.d(logTag, "update:" + AppConstants.updateFlag);
                    }
                    verionTextView.setText("版本号：" + "V" + verison);
                    break;
                //调试界面
                case 5:
                    setContentView(R.layout.debug_layout);
                    break;
                default:
                    break;

            }
        }

    }
        //退出登录按钮
        @Override
        public void onLogOut() {
            // Clears the stored user id and resets packageDiscount to -1 before the broadcast, so
            // its receivers already see the cleared values.
            AppConstants.userId=null;
            AppConstants.packageDiscount=-1;
            Intent intent=new Intent("com.iflytek.mea.video.ACTION_LOGOUT_SUCESS");
            sendBroadcast(intent);
            finish();
        }

    /**
     * 检查更新版本
     * @param context
     */
    public void checkVersion(final Context context) {
        String channel= ChannelUtils.getChannel(context);
        String version=AppUtils.getVersionName(context);
        // The channel is joined with "&", so configUrl must already carry a query part; for
        // channel abc the request goes to configUrl followed by &channel=abc.
        String url=AppConstants.configUrl+"&channel="+channel;
        Log.d(logTag, "updateVersion: url=" + url);
        // The version is added as a parameter on the shared HttpClient instance before the request
        // is made through it.
        HttpClient.getInstance(context).addParam("version", version);
        Log.d("updateVersion", "confvel, version:" + channel +","+ version);
        HttpClient.getInstance(context).request(url, new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Log.d("updateVersion", "updateVersion onFailure:"+e.getMessage());
                // On failure the label uses the update flag left by an earlier check: only the
                // exact string "0" counts as up to date, while null or any other value offers an
                // update.
                if ("0".equals(AppConstants.updateFlag)){
                    versionCheckText.setText("已经是最新版本");
                } else {
                    versionCheckText.setText("立即更新");
                    versionCheckText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showUpdateDialog();
                        }
                    });
                }
            }
            @Override
            public void onResponse(Call call, String response) {
                handleVersionResponse(call, response);
            }


            // Called only from onResponse above.
            public void handleVersionResponse(Call call, String responseInfo) {
                Log.d("updateVersion", "updateVersion onSuccess:"+responseInfo);
                // A null bean or body leaves shareUrl and updateFlag as they were, so the label
                // below shows the previous result.
                VersionBean versionBean= JsonUtils.fromJson(responseInfo,VersionBean.class);
                if(versionBean!= null && versionBean
                        .getBody()!= null) {
                    if (versionBean.getBody()
                            .getConfig()!= null) {
                        // A trailing "?" is added so query parameters can follow the share URL
                        // directly.
                        AppConstants.shareUrl =
                                versionBean.getBody()
                                        .getConfig().getShareUrl()+"?";
                    }
                    Log.d("updateVersion", "shareurl:"+AppConstants.shareUrl);
                    Log.d("updateVersion", "confvel:" + versionBean.getBody().getConfVer());
                    // The stored flag is also what onError falls back on for later checks.
                    AppConstants.updateFlag=versionBean.getBody().getUpdate();
                }
                if ("0".equals(AppConstants.updateFlag)){
                    versionCheckText.setText("已经是最新版本");
                } else {
                    versionCheckText.setText("立即更新");
                    versionCheckText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showUpdateDialog();
                        }
                    });
                }
            }
        });
    }

    public void showUpdateDialog() {
        // Built on the first call and reused on later ones.
        if (updateDialog == null) {
            updateDialog = new ConfirmDialog(PersonCenterActivity.this);
            updateDialog.setTitleText("提示");
            updateDialog.setMessage("检测到有新版本，是否更新");
            updateDialog.setConfirmText("确定");
            updateDialog.setCancelText("取消");
            // Neither an outside touch nor the back key closes the dialog, so only its two buttons
            // end it.
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setCancelable(false);
            updateDialog.setCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });
            updateDialog.setConfirmClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                    // Dismisses the dialog first, then hands the update off to
                    // AppUtils.checkUpdate.
                    AppUtils.checkUpdate(PersonCenterActivity.this);
                }
            });
        }
        updateDialog.show();
    }
}
