/*
 * Hosts the app's main screen: four tab fragments in one container, switched by a bottom
 * indicator, plus a start-up pop-up dialog built from a server response. onCreate records device
 * details into AppConstants, starts push and analytics, builds or restores the fragments, picks
 * the starting tab from the launch intent, and decides from the "share" preferences whether to run
 * an update check. The indicator calls onIndicatorChange, which either routes a pending child
 * category through openChildCategory or calls switchFragment; lastIndex records the shown tab for
 * back-key handling and animations. loadPop's response decides which dialog appears and where a
 * tap on its image leads. A broadcast receiver registered while the fragments are built refreshes
 * the personal-center tab and is unregistered in onDestroy.
 */
package com.iflytek.mea.vbgvideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.activity.AccountBalanceActivity;
import com.iflytek.mea.vbgvideo.activity.LoginActivity;
import com.iflytek.mea.vbgvideo.activity.PersonOrEnterpriseActivity;
import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.PopActivityBean;
import com.iflytek.mea.vbgvideo.bean.PopContentBean;
import com.iflytek.mea.vbgvideo.bean.PopContentRouteBean;
import com.iflytek.mea.vbgvideo.view.FragmentIndicator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConstants;
import unnamed.CustomMakeFragment;
import unnamed.HomeFragment;
import unnamed.PersonCenterFragment;
import unnamed.EnterpriseWebFragment;
import unnamed.HttpClient;
import unnamed.BackPressListener;
import unnamed.OnIndicatorChangeListener;
import unnamed.AppUtils;
import unnamed.ChannelUtils;
import unnamed.ActivityStack;
import unnamed.AsyncTasks;
import unnamed.JsonUtils;
import unnamed.StatusBarUtil;
import unnamed.RenderTaskManager;
import unnamed.PermissionUtils;

/**
 * Implements OnIndicatorChangeListener so the FragmentIndicator found in onCreate can report tab
 * taps back; switchFragment maps indexes 0 to 3 to the home, custom-make, enterprise web and
 * personal-center fragments.
 */
public class MainActivity extends FragmentActivity implements OnIndicatorChangeListener {
    private final static String logTag = MainActivity.class.getSimpleName();
    private FragmentIndicator fragmentIndicator;
    private HomeFragment         homeFragment;
    private EnterpriseWebFragment      enterpriseWebFragment;
    /**
     * Shown for tab 1. Unlike the other three fragments it is not added in initFragments;
     * switchFragment adds it under the tag "CustomMakeFragment" on its first visit.
     */
    private CustomMakeFragment   secondaryFragment;
    private PersonCenterFragment personCenterFragment;

    /**
     * Set from outside through setBackPressListener; onKeyDown forwards the back key to it only
     * while interceptBack is true and lastIndex is 2.
     */
    private BackPressListener backPressListener;
    private Intent      currentIntent;
    /**
     * Child category taken from the launch intent in onCreate. While non-null, any tab change in
     * onIndicatorChange is redirected to tab 1 through openChildCategory, which then clears it.
     */
    private String      childCategoryName;
    private int         defaultTab   = 3;
    /**
     * currentIndex is the tab asked for by an intent or a login call; lastIndex is the tab
     * switchFragment last showed, and starts at 0 because initFragments shows the home fragment
     * first.
     */
    private int         currentIndex = 0;
    private int         lastIndex    = 0;
    private boolean     interceptBack = false;
    /**
     * Time of the back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long        lastBackTime = 0;
    //启动对话框
    private Dialog      startDialog;
    /**
     * Image view of the current start dialog, reassigned by each showStartDialog call; loadPop
     * loads the cover into it and sets its click target.
     */
    private ImageView startImage;
    /**
     * URL opened by tapping the image in URL mode; popCover is the image loaded into the dialog.
     * Both are parsed from the pop-up content.
     */
    private String popUrl;
    private String popCover;
    private boolean isFirst;
    /**
     * Read from the "upGrade" preference (default true) and "upGradetime" (default 60000) in
     * onCreate; together they decide whether an update check runs at start-up.
     */
    private boolean upGrade;
    /**
     * Editor for the "share" preferences, kept so each update-check branch in onCreate can store
     * the flag and the timestamp.
     */
    private SharedPreferences.Editor prefsEditor;
    long upGradeTime;
    long startTime;

    /**
     * Receiver for the rendering, login and logout broadcasts; created once and registered in
     * initFragments, unregistered in onDestroy.
     */
    private RenderCompeleteRecevicer renderReceiver;
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On API 19 and later the status bar gets light-status-bar icons and a yellow color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this,R.color.yellow);
        }

        // Pushed here and removed in onDestroy, so the activity stack holds this activity for its
        // whole lifetime.
        ActivityStack.getInstance().push(this);

        // Umeng game analytics is set up here; onResume and onPause report each foreground period
        // to it.
        UMGameAgent.setDebugMode(true);//开启debug模式
        UMGameAgent.init(this);
        UMGameAgent.setPlayerLevel(1);//玩家等级

        MobclickAgent.setScenarioType(MainActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // Started early so the pop-up request runs while the rest of onCreate sets up the screen;
        // its response comes back through the callback and may then show the start dialog.
        loadPop();
        // On Android 6.0 and later phone-state access is a runtime permission. If it is granted,
        // device ID, subscriber ID, MAC address and network type are read now; otherwise requests
        // 5 and 6 are made, and onRequestPermissionsResult reads the same values once granted.
        // Below 6.0 they are read directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int resultCode = PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (resultCode == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                AppConstants.deviceId = phoneMgr.getDeviceId();
                AppConstants.subscriberId = phoneMgr.getSubscriberId();
                AppConstants.macAddress = AppUtils.getMacAddress(this);
                AppConstants.networkType =  AppUtils.getNetworkType(this);
            } else {
                AppUtils.requestPermission(this, 5);
                AppUtils.requestPermission(this, 6);
            }
        } else {
            TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            AppConstants.deviceId = phoneMgr.getDeviceId();
            AppConstants.subscriberId = phoneMgr.getSubscriberId();
            AppConstants.macAddress = AppUtils.getMacAddress(this);
            AppConstants.networkType =  AppUtils.getNetworkType(this);
        }

        // Storage permission is requested in every case, whatever the phone-state outcome.
        AppUtils.requestStoragePermission(this);

        //初始化推送
        PushManager.startWork(getApplicationContext(),
                0,
                "YOUR_BAIDU_PUSH_API_KEY");
        // Registers the custom notification layout as builder ID 1 right after push work is
        // started.
        initPush();

        fragmentIndicator = (FragmentIndicator) findViewById(R.id.fragmentindicator_view);
        fragmentIndicator.setIndicatorChangerListener(this);
        // Runs before the intent is read, so the fragments and receiver exist before the indicator
        // is told which tab to show.
        initFragments(savedInstanceState);
        // The launch intent picks the starting tab through its "index" extra (default 0) and may
        // carry a child category, which makes the first tab change open tab 1 with that category.
        currentIntent = getIntent();
        if (currentIntent != null) {
            int index = currentIntent.getIntExtra("index", 0);
            childCategoryName = currentIntent.getStringExtra("childCategoryName");
            currentIndex = index;
            if(AppConstants.enableLog){
                Log.d(logTag, "\n cur Index:"+currentIndex);
            }
            fragmentIndicator.setLastFragmentIndex(lastIndex);
            fragmentIndicator.setCurrentFragmentIndex(this.currentIndex);

        }else {
            fragmentIndicator.setCurrentFragmentIndex(0);
        }





        // The launcher icon is written to filesDir + "default.png" on a background task, and only
        // while that file does not exist yet.
        File file = new File(AppConstants.filesDir+"default.png");
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            new AsyncTasks.ImageSaveTask(bitmap).execute(AppConstants.filesDir+"default.png");
        }

        // startTime is the reference for the elapsed-time check below and is stored as the new
        // "upGradetime" whenever a check runs.
        startTime = System.currentTimeMillis();
        Log.d(logTag, "onCreate:curenttime= "+startTime);
        //从本地的默认文件中获取存储的数据
        SharedPreferences prefsUser = getSharedPreferences("share", Activity.MODE_PRIVATE);
        upGrade = prefsUser.getBoolean("upGrade",true);
        upGradeTime = prefsUser.getLong("upGradetime",60000);
        prefsEditor = prefsUser.edit();
        //判断是否首次安装
        SharedPreferences prefs = getSharedPreferences("share", MODE_PRIVATE);
        // Same "share" file as prefsUser; "isFirst" is missing on a fresh install, so the default
        // true marks the first launch.
        isFirst = prefs.getBoolean("isFirst", true);
        SharedPreferences.Editor editor = prefs.edit();
        // Three paths lead to AppUtils.checkUpdate: first launch, a stored "upGrade" flag still
        // true, or enough time since "upGradetime". The first two store upGrade=false and the
        // current time first, and the third stores the time, so the next start measures from now.
        if (isFirst) {
            editor.putBoolean("isFirst", false);
            editor.commit();
            prefsEditor.putBoolean("upGrade",false);
            prefsEditor.putLong("upGradetime",startTime);
            prefsEditor.commit();
            AppUtils.checkUpdate(this);
        }else {
            if (upGrade) {
                prefsEditor.putBoolean("upGrade",false);
                prefsEditor.putLong("upGradetime",startTime);
                prefsEditor.commit();
                AppUtils.checkUpdate(this);
            }else {
                Log.d(logTag, "onCreate:curenttime-upGradetimt= "+(startTime-upGradeTime));
                // The check runs when the elapsed time is at least 604800000 ms. Example:
                // upGradetime 1,000 and startTime 604,801,000 differ by exactly 604,800,000, so it
                // runs; a start one millisecond earlier skips it and leaves the stored time as it
                // was.
                if ((startTime-upGradeTime)>(604800000) || (startTime - upGradeTime) == 604800000) {
                    prefsEditor.putLong("upGradetime",startTime);
                    prefsEditor.commit();
                    AppUtils.checkUpdate(this);
                }
            }
        }
        // Share URL, user details and VIP discount are fetched on every start, whether or not an
        // update check ran.
        AppUtils.fetchShareUrl(MainActivity.this);

        //获取user详细信息
        AppUtils.fetchUserDetail(this);
        AppUtils.fetchVipDiscount(this);

    }


    @Override
    public void onSaveInstanceState(Bundle outState,PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState,outPersistentState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public boolean isInterceptBack() {
        return interceptBack;
    }
    public void setInterceptBack(boolean interceptBack) {
        this.interceptBack = interceptBack;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the web tab, while back is intercepted, the press goes only to the registered
            // listener. If no listener is set, it falls through to the default handling below.
            if (isInterceptBack() && lastIndex == 2) {
                if (backPressListener != null) {
                    Log.d(logTag, "onKeyDown: ");
                    backPressListener.onBackPressed();
                    return true;
                }
            }else {
                // Double-press to exit: a press more than 2000 ms after the last toast shows the
                // toast and consumes the key. Presses at 10,000 and 11,500 ms exit; presses at
                // 10,000 and 12,500 ms show the toast twice. The exit path calls onBackPressed and
                // finish, then System.exit(0) ends the process.
                if ((System.currentTimeMillis() - lastBackTime) > 2000) {
                    Log.d(logTag, "onKeyDown: 2000");
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                    return true;
                } else {
                    super.onBackPressed();
                    finish();
                    System.exit(0);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the notification look from the notification layout, the launcher icon and two string
     * resources, and installs it as push notification builder 1.
     */
    private void initPush(){
        CustomPushNotificationBuilder cBuilder =  new CustomPushNotificationBuilder(
                R.layout.notification,R.mipmap.ic_launcher, R.string.mainntilte, R.string.notifilydescrition);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);//设置顶部状态栏小图标
        cBuilder.setLayoutDrawable(R.mipmap.ic_launcher);// /设置通知的图标
        // 推送高级设置，通知栏样式设置为下面的ID
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }


    /**
     * Creates a new dialog on every call, with the bundled splash image as a placeholder, and
     * stores its image view in startImage. Callers load the real cover into startImage and set its
     * click handler afterwards, so they call this first. The close button cancels the dialog and
     * clears startDialog, and touches outside do not close it.
     */
    public void showStartDialog() {
        startDialog = new Dialog(this, R.style.edit_AlertDialog_style);
        startDialog.setContentView(R.layout.dialog_app_start);
        Button sureButton = (Button) startDialog.findViewById(R.id.btn_close);
        startImage = (ImageView) startDialog.findViewById(R.id.start_img);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vbgsplash);
        startImage.setImageBitmap(bitmap);

        sureButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startDialog.cancel();
                startDialog = null;
            }
        });
        startDialog.show();
        startDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Does nothing when no dialog exists or the close button has already cleared it; loadPop calls
     * it on responses that lead to no pop-up.
     */
    public void dismissStartDialog() {
        if (startDialog != null) {
            startDialog.dismiss();
        }
    }
    /**
     * Requests the pop-up list for this channel and product. On a response with code "0000" and a
     * result, only the first entry is used: type 1 opens a URL, type 2 routes inside the app, and
     * any other type shows the cover with no tap action. A request error only logs, so no dialog
     * appears.
     */
    public void loadPop(){
        String channel= ChannelUtils.getChannel(this);
        String url;
        if (AppConstants.userId != null) {
            // The userId parameter is appended whenever AppConstants.userId is non-null, even
            // if it is an empty string.
            url =AppConstants.popActivityUrl+"osId="+AppConstants.sourceType+"&channel="+AppConstants.channelName+"&productId="+AppConstants.productName+"&androidChanneid="+channel+"&userId="+AppConstants.userId;

        }else {
            url =AppConstants.popActivityUrl+"osId="+AppConstants.sourceType+"&channel="+AppConstants.channelName+"&productId="+AppConstants.productName+"&androidChanneid="+channel;

        }
        Log.d(logTag, "loadPop:url= "+url);
        HttpClient.getInstance(this).get(url, new StringCallback() {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onAfter() {
                super.onAfter();

            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(logTag, "loadPop onError: ");
            }

            @Override
            public void onResponse(Call call, String s) {
                Log.d(logTag, "loadPop onResponse: s="+s);
                // A response that fails to parse, carries another code or has no result reaches
                // the final else and only dismisses any dialog.
                PopActivityBean popActivityBean = JsonUtils.fromJson(s,PopActivityBean.class);
                if (popActivityBean != null && "0000".equals(popActivityBean.getCode())
                        && popActivityBean.getResult() != null) {
                    List<PopActivityBean.ResultBean.PopActivityListBean> popActivity = popActivityBean.getResult().getPopActivityList();

                    // An empty or missing list closes any dialog and stops here, so no dialog is
                    // shown for it.
                    if (popActivity == null || popActivity.size()==0) {
                        dismissStartDialog();
                        Log.d(logTag, "loadPop onResponse: popActivityList=null ");
                        return;
                    }
                    // Only the first list entry is used; its type picks the mode, and its content
                    // is a JSON string parsed according to that mode.
                    int starttype = popActivity.get(0).getType();
                    Log.d(logTag, "loadPop onResponse: starttype = "+starttype);
                    String content = popActivity.get(0).getContent();
                    Log.d(logTag, "loadPop onResponse: s="+s);
                    //网址
                    if (starttype ==1) {
                        //网址模式
                        String contentJson = content.replace("\\", "").replace("\"[{","[{").replace("}]\"","}]");
                        // The cleanup before this line strips every backslash and unquotes
                        // embedded arrays. Example: {"cover":"c","list":"[{\"k\":1}]"} loses its
                        // backslashes to {"cover":"c","list":"[{"k":1}]"}, then the quotes around
                        // [{ and }] go, giving {"cover":"c","list":[{"k":1}]}, which parses as
                        // nested JSON.
                        Log.d(logTag, "loadPop onResponse: "+contentJson);
                        PopContentBean popContent = JsonUtils.fromJson(contentJson,PopContentBean.class);
                        popUrl = popContent.getUrl();
                        popCover  = popContent.getCover();
                        showStartDialog();
                        // Glide replaces the splash placeholder with the cover bitmap and keeps
                        // the source image in its disk cache.
                        Glide.with(MainActivity.this).load(popCover).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(startImage);
                        startImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // If no app can handle the URL, a toast is shown and the dialog
                                // stays open.
                                try {
                                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(popUrl));
                                    startActivity(intent);
                                    startDialog.dismiss();
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(MainActivity.this, "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }else  if (starttype ==2){
                        //路由模式
                        PopContentRouteBean popContent = JsonUtils.fromJson(content,PopContentRouteBean.class);
                        // In route mode the content is parsed as it is, without the backslash
                        // cleanup, and its route string picks the target screen; an unknown route
                        // closes any dialog.
                        String route = popContent.getRoute();
                        Log.d(logTag, "loadPop onResponse: route="+route);
                        if ("templateDetail".equals(route)) {
                            showStartDialog();
                            Log.d(logTag, "loadPop onResponse: cover="+popContent.getCover());
                            Glide.with(MainActivity.this).load(popContent.getCover()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(startImage);
                            startImage.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Template target: id, title and cover go as extras, plus a
                                    // scene code and a resolution index worked out from the
                                    // params' metadata.
                                    Intent intent = new Intent(MainActivity.this, TemplateDetailActivity.class);
                                    intent.putExtra("id", popContent.getParams().getTemplateId());
                                    intent.putExtra("title", popContent.getParams().getTemplateTitle());
                                    intent.putExtra("cover", popContent.getCover());
                                    String scene = popContent.getParams().getScene();
                                    String metadata = popContent.getParams().getMetadata();
                                    // resolutionIndex is 1 unless the metadata contains "*",
                                    // parses to MetaData and has a resolution whose width is
                                    // smaller than its height. Example: "1920*1080" splits at the
                                    // "*" into 1920 and 1080, giving 1; "720*1280" gives 2;
                                    // "1080*1080" gives 1.
                                    if (metadata != null) {
                                        Log.d(logTag, "loadPop onClick: metadata="+metadata);
                                        if (metadata.contains("*")) {
                                            MetaData metadataResolution = JsonUtils.fromJson(metadata, MetaData.class);
                                            if (metadataResolution != null) {
                                                String resolution = metadataResolution.getResolution();
                                                if (resolution != null) {
                                                    String subwidth = resolution.substring(0, resolution.indexOf("*"));
                                                    String subheight = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                                    int width = Integer.parseInt(subwidth);
                                                    int height = Integer.parseInt(subheight);
                                                    if (width > height || width == height) {
                                                        resolutionIndex = 1;
                                                    } else {
                                                        resolutionIndex = 2;
                                                    }
                                                } else {
                                                    resolutionIndex = 1;
                                                }
                                            } else {
                                                resolutionIndex = 1;
                                            }
                                        } else {
                                            resolutionIndex = 1;
                                        }
                                    }else {
                                        resolutionIndex = 1;
                                    }

                                    // Scene "movieProduction" maps to 1 and "manual" to 2. Any
                                    // other scene adds no scene extra, resets resolutionIndex to 1
                                    // and dismisses the dialog, though the activity still starts.
                                    if ("movieProduction".equals(scene)) {
                                        intent.putExtra("scene", 1);
                                    }else if ("manual".equals(scene)) {
                                        intent.putExtra("scene", 2);
                                    }else {
                                        dismissStartDialog();
                                        resolutionIndex = 1;
                                    }
                                    Log.d(logTag, "loadPop onClick: scene="+scene);
                                    // The extra key is spelled "reoslutionIndex", so the receiving
                                    // activity must read that exact key.
                                    intent.putExtra("reoslutionIndex", resolutionIndex);
                                    Log.d(logTag, "loadPop onClick: reoslutionIndex="+resolutionIndex);
                                    startActivity(intent);
                                    startDialog.dismiss();
                                }
                            });
                        }else if ("movieProduction".equals(route)) {
                            // Category target: the params' scene picks personal (cataIndex 0) or
                            // enterprise (cataIndex 1) in PersonOrEnterpriseActivity, with the
                            // child category passed along; another scene closes the dialog right
                            // after showing it.
                            showStartDialog();
                            Glide.with(MainActivity.this).load(popContent.getCover()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(startImage);
                            PopContentRouteBean.ParamsBean paramsBean = popContent.getParams();
                            String scene = paramsBean.getScene();
                            // This local childCategoryName shadows the field, so the field and
                            // onIndicatorChange are unaffected.
                            String childCategoryName = paramsBean.getChildCategoryName();
                            Log.d(logTag, "onResponse:childCategoryName= "+childCategoryName);
                            if ("personal".equals(scene)) {
                                startImage.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Without a network connection a tap only shows a toast
                                        // and leaves the dialog open.
                                        if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                                            Toast.makeText(MainActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                                        }else {
                                            Intent intent = new Intent();
                                            intent.putExtra("cataIndex", 0);
                                            intent.putExtra("childCategoryName", childCategoryName);
                                            intent.setClass(MainActivity.this, PersonOrEnterpriseActivity.class);
                                            startActivity(intent);
                                            startDialog.dismiss();
                                        }
                                    }
                                });
                            }else if ("enterprise".equals(scene)) {
                                startImage.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                                            Toast.makeText(MainActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                                        }else {
                                            Intent intent = new Intent();
                                            intent.putExtra("cataIndex", 1);
                                            intent.putExtra("childCategoryName", childCategoryName);
                                            intent.setClass(MainActivity.this, PersonOrEnterpriseActivity.class);
                                            startActivity(intent);
                                            startDialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                dismissStartDialog();
                                Log.d(logTag, "loadPop onResponse: scene错误匹配异常 ");
                            }
                        }else if ("manual".equals(route)) {
                            showStartDialog();
                            Glide.with(MainActivity.this).load(popContent.getCover()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(startImage);
                            PopContentRouteBean.ParamsBean paramsBean = popContent.getParams();
                            String childCategoryName = paramsBean.getChildCategoryName();
                            // Both values are written as soon as the response arrives, not when
                            // the image is tapped.
                            CustomMakeFragment.category = childCategoryName;
                            AppConstants.childCategoryName = childCategoryName;
                            // The "推荐" category goes straight to tab 1. Any other category goes
                            // through openChildCategory, which also updates
                            // AppConstants.childCategoryName.
                            if ("推荐".equals(childCategoryName)) {
                                startImage.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                                            Toast.makeText(MainActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            fragmentIndicator.setCurrentFragmentIndex(1);
                                            startDialog.dismiss();
                                        }
                                    }
                                });
                            }else {
                                Log.d(logTag, "onResponse: 弹框到其他二级栏目");
                                startImage.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                                            Toast.makeText(MainActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            // openChildCategory switches to tab 1; the dialog
                                            // closes only when the device is online.
                                            openChildCategory(childCategoryName);
                                            startDialog.dismiss();
                                        }
                                    }
                                });
                            }


                        }else if ("spoof".equals(route)) {
                            showStartDialog();
                            Glide.with(MainActivity.this).load(popContent.getCover()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(startImage);
                            // Tapping jumps to tab 2 without a network check.
                            startImage.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    fragmentIndicator.setCurrentFragmentIndex(2);
                                    startDialog.dismiss();
                                }
                            });

                        }else if ("personalCenter".equals(route)) {
                            showStartDialog();
                            Glide.with(MainActivity.this).load(popContent.getCover()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(startImage);
                            PopContentRouteBean.ParamsBean paramsBean = popContent.getParams();
                            String scene = paramsBean.getScene();
                            // Scene "vip" opens VipActivity for a logged-in user; scene "balance"
                            // opens AccountBalanceActivity, or LoginActivity with index 0 when no
                            // user ID is set. Any other scene closes the dialog.
                            if ("vip".equals(scene)) {
                                startImage.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                            // When AppConstants.userId is null or empty, login
                                            // opens with index 3 instead of VipActivity.
                                            if (TextUtils.isEmpty(AppConstants.userId)) {
                                                // startLoginActivity also sets currentIndex to 3.
                                                startLoginActivity(3);
                                                startDialog.dismiss();
                                            }else {
                                                Intent intent = new Intent(MainActivity.this, VipActivity.class);
                                                startActivity(intent);
                                                startDialog.dismiss();
                                            }
                                    }
                                });
                            }else if ("balance".equals(scene)) {
                                startImage.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                            if (TextUtils.isEmpty(AppConstants.userId))  {
                                                // The balance path builds the login intent itself,
                                                // so unlike startLoginActivity it leaves
                                                // currentIndex unchanged.
                                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                                intent.putExtra("from", 0);
                                                intent.putExtra("index", 0);
                                                startActivity(intent);
                                                startDialog.dismiss();
                                            }else {
                                                Intent intent = new Intent(MainActivity.this, AccountBalanceActivity.class);
                                                startActivity(intent);
                                                startDialog.dismiss();
                                            }
                                        }
                                });
                            } else {
                                dismissStartDialog();
                                Log.d(logTag, "loadPop onResponse: scene错误匹配异常 ");
                            }
                        } else {
                            dismissStartDialog();
                            Log.d(logTag, "loadPop onResponse: route错误匹配异常 ");
                        }
                    }else {
                        //默认网址模式
                        String contentJson = content.replace("\\", "").replace("\"[{","[{").replace("}]\"","}]");
                        // Any type other than 1 or 2 parses content as URL mode does and shows the
                        // cover, but sets no click handler, so tapping the image does nothing and
                        // only the close button closes the dialog.
                        Log.d(logTag, "loadPop onResponse: "+contentJson);
                        PopContentBean popContent = JsonUtils.fromJson(contentJson,PopContentBean.class);
                        popUrl = popContent.getUrl();
                        popCover  = popContent.getCover();
                        showStartDialog();
                        Glide.with(MainActivity.this).load(popCover).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(startImage);
                    }

                }else {
                    dismissStartDialog();
                    Log.d(logTag, "loadPop onResponse: 接口请求失败 ");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng records each period the activity is in the foreground.
        UMGameAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only moves the tab; unlike onCreate it does not read childCategoryName.
        currentIntent=intent;
        if (currentIntent != null) {
            if(AppConstants.enableLog){
                Log.d(logTag, "mIntent != null");
            }
            if(AppConstants.enableLog){
                Log.d(logTag, "last index:"+lastIndex+"\n"
                        +" cur Index:"+currentIndex);
            }
            // A missing "index" falls back to 0, the home tab.
            currentIndex=currentIntent.getIntExtra("index", 0);
            if(AppConstants.enableLog){
                Log.d(logTag, "\n cur Index:"+currentIndex);
            }
            fragmentIndicator.setLastFragmentIndex(lastIndex);
            fragmentIndicator.setCurrentFragmentIndex(currentIndex);

        }

        if(AppConstants.enableLog){
            Log.d(logTag,"onNewIntent:");
        }
    }

    private void initFragments(Bundle savedInstanceState) {

        // The receiver listens for three actions: rendering completed, login succeeded and logout
        // succeeded. It is registered here on each create and unregistered in onDestroy.
        if (renderReceiver == null) {
            renderReceiver = new RenderCompeleteRecevicer();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED");
        intentFilter.addAction("com.iflytek.mea.video.ACTION_LOGIN_SUCESS");
        intentFilter.addAction("com.iflytek.mea.video.ACTION_LOGOUT_SUCESS");
        registerReceiver(renderReceiver, intentFilter);
        // After a restore the existing fragments are found by tag instead of being added again;
        // tab 1's fragment is absent if it was never visited, so a fresh instance is made for
        // switchFragment to add later.
        if (savedInstanceState != null) {
            //恢复fragment页面
            enterpriseWebFragment = (EnterpriseWebFragment ) getSupportFragmentManager().findFragmentByTag("ZbsqFragment");
            homeFragment = (HomeFragment ) getSupportFragmentManager().findFragmentByTag("HomeFragment");
            personCenterFragment = (PersonCenterFragment) getSupportFragmentManager().findFragmentByTag("PersonCenterFragment");
            secondaryFragment = (CustomMakeFragment) getSupportFragmentManager().findFragmentByTag("CustomMakeFragment");
            if (secondaryFragment == null) {
                secondaryFragment = new CustomMakeFragment();
            } else {
                getSupportFragmentManager().beginTransaction().hide(secondaryFragment).commit();
            }
            // Home is shown only if all three fixed fragments came back; otherwise their
            // visibility stays as restored.
            if (homeFragment != null && enterpriseWebFragment != null && personCenterFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(personCenterFragment).hide(enterpriseWebFragment).show(homeFragment).commit();
            }
        } else {
            // On a fresh start, three fragments are added and only home is shown, matching
            // lastIndex 0. Tab 1's fragment is created here but added later by switchFragment.
            enterpriseWebFragment = new EnterpriseWebFragment();
            secondaryFragment = new CustomMakeFragment();
            homeFragment = new HomeFragment();
            personCenterFragment = new PersonCenterFragment();
            FragmentTransaction trxn = getSupportFragmentManager()
                    .beginTransaction();
            // The enterprise web fragment is tagged "ZbsqFragment", and the restore branch looks
            // it up by that same tag, so the two must match.
            trxn.add(R.id.framgment_containter, enterpriseWebFragment ,"ZbsqFragment");
            trxn.add(R.id.framgment_containter, homeFragment,"HomeFragment");
            trxn.add(R.id.framgment_containter, personCenterFragment,"PersonCenterFragment");
            trxn.hide(personCenterFragment).hide(enterpriseWebFragment).show(homeFragment).commit();
        }

    }
    /**
     * 底部布局tab变化的监听器
     */
    @Override
    public void onIndicatorChange(int nIndicator) {
        // A tap on the tab already shown is ignored. With a pending child category from the launch
        // intent, the change goes to tab 1 whatever tab was tapped. Example: the intent carried a
        // category and the user taps tab 3; openChildCategory clears the field, re-enters here
        // with 1, and switchFragment(1) runs.
        if(lastIndex != nIndicator) // 只有与上一个页面不一样才触发
        {
            // 切换fragment内容
            if (childCategoryName != null) {
                Log.d(logTag, "onIndicatorChange: childname="+childCategoryName);
                openChildCategory(childCategoryName);
            }else {
                switchFragment(nIndicator);
            }
        }
    }
    /**
     * Lets other screens ask the home fragment to reload VIP details; homeFragment must already be
     * set by initFragments.
     */
    public void refreshHomeFragment() {
        homeFragment.loadVipDetail(this);
    }

    /**
     * Stores the child category in AppConstants.childCategoryName, then routes through tab 1.
     */
    public void openChildCategory(String childName) {
        // Clearing the field first keeps the nested onIndicatorChange(1) from coming back here;
        // that call runs switchFragment(1) unless tab 1 is already shown, and the indicator is
        // then given index 1 as well.
        AppConstants.childCategoryName = childName;
        childCategoryName = null;
        Log.d(logTag, "onClick: childCategoryName" + childName);
        onIndicatorChange(1);
        fragmentIndicator.setCurrentFragmentIndex(1);
    }

    /**
     * Maps the index to a fragment, clears the back stack, picks slide animations from the
     * direction of the move, refreshes data for tabs 0 and 3, then hides every fragment and shows
     * the target in one transaction before recording the index.
     */
    private void switchFragment(int nIndicator) {
        Fragment from = null;
        switch (nIndicator) {
            case 0:
                from = homeFragment;
                break;
            case 1:
                from = secondaryFragment;
                break;
            case 2:
                from = enterpriseWebFragment;
                break;
            case 3:
                from = personCenterFragment;
                break;
            default:
                break;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Popping inclusive with a null name removes every back-stack entry, so no earlier entries
        // remain for back to pop after a tab switch.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction();
        // Moving to tab 1 from tab 0 slides in from the right; from tab 2 or 3 it slides in from
        // the left, as case 2 falls through to case 3, which sets the same pair. Moves to tab 2
        // follow the same pattern with tabs 0, 1 and 3.
        if (nIndicator == 1) {
            switch (lastIndex) {
                case 0:
                    transaction.setCustomAnimations(R.anim.fragment_slide_right_in,R.anim.fragment_slide_left_out);
                    break;
                case 2:
                    transaction.setCustomAnimations(R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
                case 3:
                    transaction.setCustomAnimations(R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
                    break;
            }
        }
        if (nIndicator == 2) {
            switch (lastIndex) {
                case 0:
                    transaction.setCustomAnimations(R.anim.fragment_slide_right_in,R.anim.fragment_slide_left_out);
                    break;
                case 1:
                    transaction.setCustomAnimations(R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
                case 3:
                    transaction.setCustomAnimations(R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
                    break;
            }
        }
        // Tab 0 always slides in from the left and reloads VIP details; tab 3 always slides in
        // from the right and reloads user details and order totals.
        if (nIndicator == 0) {
            //刷新首页的vip时间
            homeFragment.loadVipDetail(this);
            transaction.setCustomAnimations(R.anim.fragment_slide_left_in,R.anim.fragment_slide_right_out);
        }else if (nIndicator == 3) {
            personCenterFragment.loadUserDetail(this);
            personCenterFragment.loadOrderTotal();
            // The "collect" flag defaults to true and is set to false on the first visit to tab 3;
            // this method does nothing else with it.
            SharedPreferences prefsUser = getSharedPreferences("share", Activity.MODE_PRIVATE);
            boolean isCollect = prefsUser.getBoolean("collect",true);
            SharedPreferences.Editor editor = prefsUser.edit();
            Log.d(logTag, "onCreate:collect= "+isCollect);
            if(isCollect) {
                editor.putBoolean("collect",false);
                editor.commit();
            }
            transaction.setCustomAnimations(R.anim.fragment_slide_right_in,R.anim.fragment_slide_left_out);
        }
        // Nothing is committed when from is null, for an unknown index. Only the index fields
        // below change. Tab 1 is added on its first visit, so it reads the child category chosen
        // by then.
        if (from != null) {
            // Tab 1 is hidden only if it is already added; otherwise it is added when it is the
            // target, and show(from) then makes it visible.
            if (secondaryFragment.isAdded()) {
                transaction.hide(secondaryFragment);
            } else if (from == secondaryFragment) {
                transaction.add(R.id.framgment_containter, secondaryFragment, "CustomMakeFragment");
            }
            transaction.hide(homeFragment).hide(personCenterFragment).hide(
                    enterpriseWebFragment).show(from).commit();
        }
        lastIndex = nIndicator;
        currentIndex = nIndicator;
    }

    /**
     * Opens the login screen with "from" 0 and the given index, and records that index as
     * currentIndex.
     */
    public void startLoginActivity(int index) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("index", index);
        startActivity(intent);
        currentIndex = index;
    }
    /**
     * An inner class, so it reaches the activity's fragments directly; each branch checks
     * personCenterFragment for null because a restore can leave it unset.
     */
    public class RenderCompeleteRecevicer extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "RenderCompeleteRecevicer:"+intent.getAction());
            if ("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED".equals(intent.getAction())) {
                if (personCenterFragment != null){
                    personCenterFragment.refreshMessageCounts();
                }
                // The render task manager is refreshed after every completed render, even when no
                // personal-center fragment exists.
                RenderTaskManager.getInstance(MainActivity.this).refresh();

            } else if ("com.iflytek.mea.video.ACTION_LOGIN_SUCESS".equals(intent.getAction())) {
                if (personCenterFragment != null) {
                    personCenterFragment.refreshUserState();
                }

            } else if("com.iflytek.mea.video.ACTION_LOGOUT_SUCESS".equals(intent.getAction())){
                if (personCenterFragment != null) {
                    personCenterFragment.refreshUserState();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppConstants.enableLog)
        Log.d(logTag, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppConstants.enableLog)
            Log.d(logTag, "onDestroy");
        // Matches the registration made in initFragments.
        if (renderReceiver != null) {
            unregisterReceiver(renderReceiver);
        }
        ActivityStack.getInstance().remove(this);
        // Ends the Glide requests tied to this activity, including cover loads started by loadPop.
        Glide.with(this).onDestroy();
    }
    /**
     * Written by the template-route tap handler in loadPop just before it starts
     * TemplateDetailActivity; it is a field so the anonymous click handler can assign it.
     */
    private int resolutionIndex;

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
            case 6:
                // The whole array was asked for; requestCode is the index of the permission that
                // was checked. The reads are wrapped in a try, so a failure leaves the earlier
                // AppConstants values in place.
                if (grantResults.length > requestCode && grantResults[requestCode] == PackageManager.PERMISSION_GRANTED) {
                    if (AppConstants.enableLog)
                        Log.d(logTag, "onRequestPermissionsResult");
                    try {
                        AppConstants.macAddress = AppUtils.getMacAddress(MainActivity.this);
                        AppConstants.networkType =  AppUtils.getNetworkType(MainActivity.this);
                        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        AppConstants.deviceId = phoneMgr.getDeviceId();
                        AppConstants.subscriberId = phoneMgr.getSubscriberId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // Any other request code goes to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
}
