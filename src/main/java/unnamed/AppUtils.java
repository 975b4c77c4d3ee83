/*
 * Collects static helpers for an Android app: network and package queries, runtime permission
 * requests, a click debouncer, a text input filter, and three HTTP fetches whose callbacks copy
 * server JSON into static fields of AppConstants and into recommendUrl. The fetches go through the
 * shared HttpClient instance and parse with JsonUtils. Their results arrive asynchronously, so
 * code that reads those static fields sees the old values until a callback has run.
 * getCurrentPackageInfo depends on setApplication having been called first, while the other
 * helpers take a Context on each call.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.bean.VersionBean;
import com.iflytek.mea.vbgvideo.bean.VipBean;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class AppUtils {

    /**
     * Copied from AppConstants.recommendToFriendUrl each time checkUpdate or fetchShareUrl gets a
     * parsed response with a body; null until then.
     */
    public static String recommendUrl;
    /**
     * Set through setApplication and read by getCurrentPackageInfo; stays null if setApplication
     * is never called.
     */
    private static Application application;
    /**
     * Time in milliseconds of the last click that isRapidClick accepted; it starts at 0, so the
     * first call always counts as a new click.
     */
    private static long lastClickTime;
    public static List<String[]> cachedList = null;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Counts the device as online only when the active network reports both isConnected and the
     * CONNECTED state. A missing ConnectivityManager, no active network, or any exception during
     * the lookup gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()
                        && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks only at the type of the active network, not at whether it is connected; no active
     * network gives false.
     */
    public static boolean isMobileNetwork(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active != null &&
                active.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for this app's own package with GET_ACTIVITIES, so the result also lists its
     * activities; any lookup failure is logged and null is returned.
     */
    public static PackageInfo getPackageInfo(Context mContext) {
        PackageInfo info = null;
        try {
            String pkname = mContext.getPackageName();
            info = mContext.getPackageManager().getPackageInfo(
                    pkname, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Walks every installed package and returns true at the first name that matches either listed
     * package, ignoring case; a null or empty list gives false.
     */
    public static boolean hasQqInstalled(Context mContext) {
        boolean result = false;
        List<PackageInfo> packages = mContext.getPackageManager()
                .getInstalledPackages(0);
        if (packages == null)
            return result;

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo pInfo = packages.get(i);
            String pkgString = pInfo.packageName;
            if (pkgString.equalsIgnoreCase("com.tencent.qqlite")
                    || pkgString.equalsIgnoreCase("com.tencent.mobileqq")) {
                return true;
            }
        }
        return result;
    }

    /**
     * Every request helper below asks for this whole array at once, and its order decides which
     * entry requestPermission checks for a given index.
     */
    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.MANAGE_DOCUMENTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
    };

    public static void requestStoragePermission(Activity context) {
        // Checks only WRITE_EXTERNAL_STORAGE, but when it is missing it requests every permission
        // in the array, and the result comes back under request code 1.
        if (PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.request(context, permissions, 1);
        }
    }

    public static void requestCameraPermission(Activity context) {
        // Checks only CAMERA, but when it is missing it requests the whole array, and the result
        // comes back under request code 2.
        if (PermissionUtils.checkPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.request(context, permissions, 2);
        }
    }

    public static void requestPermission(Activity context, int index) {
        // The index picks the permission to check and also serves as the request code. For
        // example, index 2 checks CAMERA and requests the array with code 2, the same as
        // requestCameraPermission. An index at or past the array length does nothing.
        if (index < permissions.length && PermissionUtils.checkPermission(context, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.request(context, permissions, index);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * Fetches the config from AppConstants.configUrl, and in the callback stores the share and
     * recommend URLs and decides whether to build an UpdateDialog. Channel and version appear only
     * in the log lines here, and unlike fetchShareUrl no version parameter is added.
     */
    public static void checkUpdate(final Context context) {
        String channel = ChannelUtils.getChannel(context);
        final String version = getVersionName(context);

        String url = AppConstants.configUrl;

        Log.d("", "updateVersion:url= " + url);
        Log.d("updateVersion", "confvel, version:" + channel + "," + version);

        HttpClient.getInstance(context).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d("updateVersion", "updateVersion onFailure:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d("updateVersion", "updateVersion onSuccess:" + response);
                VersionBean versionBean = JsonUtils.fromJson(response,
                        VersionBean.class);

                // Everything below needs both a parsed bean and a non-null body; any other
                // response is only logged.
                if (versionBean != null && versionBean.getBody() != null) {
                    //获取shareUrl
                    if (versionBean.getBody().getConfig() != null) {
                        // The share URL is stored with a question mark appended, so a server value
                        // "abc" is stored as "abc?".
                        AppConstants.shareUrl = versionBean.getBody().getConfig().getShareUrl() + "?";
                        AppConstants.recommendToFriendUrl = versionBean.getBody().getConfig().getRecommendUrl();
                    }
                    Log.d("updateVersion", "shareurl:" + AppConstants.shareUrl);
                    Log.d("updateVersion", "onResponse: " + AppConstants.recommendToFriendUrl);
                    // recommendUrl is copied even when config is null, so it then keeps the URL
                    // from an earlier response.
                    recommendUrl = AppConstants.recommendToFriendUrl;
                    Log.d("updateVersion", "onResponse: recommendurl=" + recommendUrl);

                    // An empty or "0" update value shows no dialog. "2" passes true as the third
                    // argument, and any other value passes false. A downloadType other than "1",
                    // missing included, passes 0 (open in the browser).
                    if (TextUtils.isEmpty(versionBean.getBody().getUpdate()) ||
                            "0".equals(versionBean.getBody().getUpdate())) {
                        //不更新
                    } else {
                        // Example: update "2" with downloadType "1" passes true and 1, while
                        // update "1" with no downloadType passes false and 0.
                        UpdateDialog updateDialog = new UpdateDialog(context, versionBean.getBody().getUrl(),
                                versionBean.getBody().getVersionTip(),
                                versionBean.getBody().getUpdate()
                                        .equals("2"),
                                "1".equals(versionBean.getBody().getDownloadType()) ? 1 : 0,
                                versionBean.getBody().getConfVer());
                    }
                }

            }
        });
    }

    /**
     * Sends the same config request as checkUpdate but only stores the share and recommend URLs;
     * it never builds an update dialog.
     */
    public static void fetchShareUrl(final Context context) {
        Log.d("", "getshareUrl:  ");

        String channel = ChannelUtils.getChannel(context);
        final String version = getVersionName(context);

        String url = AppConstants.configUrl;

        Log.d("", "getshareUrl:url= " + url);

        // Adds the app version as a "version" parameter on the shared HttpClient instance before
        // the GET below; checkUpdate requests the same URL without this step.
        HttpClient.getInstance(context).addParam("version", version);

        // Unlike the other log lines in this method, this one prints only when
        // AppConstants.enableLog is set.
        if (AppConstants.enableLog)
            Log.d("getshareUrl", "confvel, version:" + channel + "," + version);
        HttpClient.getInstance(context).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d("getshareUrl", "updateVersion onFailure:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d("getshareUrl", "updateVersion onSuccess:" + response);
                VersionBean versionBean = JsonUtils.fromJson(response,
                        VersionBean.class);
                // A body without a config leaves shareUrl and recommendToFriendUrl as they were,
                // and recommendUrl then copies that earlier value.
                if (versionBean != null && versionBean.getBody() != null) {
                    //获取shareUrl
                    if (versionBean.getBody().getConfig() != null) {
                        AppConstants.shareUrl = versionBean.getBody().getConfig().getShareUrl() + "?";
                        AppConstants.recommendToFriendUrl = versionBean.getBody().getConfig().getRecommendUrl();
                    }
                    Log.d("getshareUrl", "shareurl:" + AppConstants.shareUrl);
                    Log.d("getshareUrl", "onResponse: " + AppConstants.recommendToFriendUrl);
                    recommendUrl = AppConstants.recommendToFriendUrl;
                    Log.d("getshareUrl", "onResponse: recommendurl=" + recommendUrl);
                }
            }
        });
    }

    /**
     * Returns the current network type code.
     *
     * @return 0 none, 2 WIFI, 3 2G, 4 3G, 5 4G, empty if unknown
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Stays empty for a connected network that is neither Wi-Fi nor mobile, and for an
        // unlisted mobile subtype whose name matches none of the three names checked in the
        // default branch.
        String netType = "";
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "2";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String networkCarrier = info.getSubtypeName();
                Log.e("cocos2d-x", "Network getSubtypeName : "
                        + networkCarrier);
                switch (info.getSubtype()) {
                    // 2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "3";
                        break;
                    // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = "4";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // LTE: 4G
                        netType = "5";
                        break;
                    // Unlisted subtypes fall back to a case-insensitive check of the subtype name:
                    // a name such as "wcdma" gets "5", and any other name leaves the code empty.
                    default:
                        // if network is TD-SCDMA/WCDMA/CDMA2000
                        if (networkCarrier.equalsIgnoreCase("TD-SCDMA")
                                || networkCarrier.equalsIgnoreCase("WCDMA")
                                || networkCarrier.equalsIgnoreCase("CDMA2000")) {
                            netType = "5";
                        }
                        break;
                }
            }
        } else {
            // 没有网络
            netType = "0";
        }
        Log.e("cocos2d-x", "Network Type : " + netType);
        return netType;
    }

    /**
     * Returns an empty string when the Wi-Fi service or its connection info is missing; otherwise
     * it returns whatever WifiInfo reports.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wifi == null ? null : wifi.getConnectionInfo());
        return (info != null ? info.getMacAddress() : "");
    }

    /**
     * Does nothing when offline. Otherwise it loads the current user in the task's background
     * step, and in onPostExecute requests the user detail and copies account, package, VIP and
     * region fields into AppConstants.
     */
    public static void fetchUserDetail(final Context context) {
        if (AppUtils.isNetworkConnected(context)) {
            AsyncTasks.CallbackAsyncTask<String> task = new AsyncTasks.CallbackAsyncTask<String>(new AsyncTaskCallback<String>() {
                // Written in doInBackground and read in onPostExecute, so it relies on the task
                // running those two steps in that order. It stays null when getCurrentUser returns
                // null, and then no request is sent.
                private User user = null;

                @Override
                public void onPreExecute() {
                }

                @Override
                public String doInBackground(String params) {
                    user = UserManager.getInstance(context).getCurrentUser();
                    // The return value is not used; the result travels through the user field
                    // instead.
                    return null;
                }

                @Override
                public void onPostExecute() {
                    if (user != null) {
                        // The user id is appended directly after AppConstants.userDetailUrl,
                        // followed by account and accountType query pairs taken from the same
                        // user.
                        final String getUserdetailUrl = AppConstants.userDetailUrl + user.getUserId() + "&account="
                                + user.getUserTypeName() + "&accountType=" + user.getType();
                        Log.d("getUserDetail", "getUserDetail:" + getUserdetailUrl);
                        HttpClient.getInstance(context).get(getUserdetailUrl, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                if (AppConstants.enableLog)
                                    Log.d("getUserDetail", "onError:" + e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, String response) {
                                if (AppConstants.enableLog)
                                    Log.d("getUserDetail", "onResponse:" + response);
                                LoginResponse loginResponse = JsonUtils.fromJson(response, LoginResponse.class);
                                // Fields are copied only when desc equals this exact success text;
                                // any other reply, or one that fails to parse, leaves AppConstants
                                // unchanged.
                                if (loginResponse != null && "成功".equals(loginResponse.getDesc())) {
                                    if (loginResponse.getResult() != null) {
                                        LoginResponse.Result result = loginResponse.getResult();
                                        if (result != null) {
                                            // Each of the three DTOs is checked on its own, so a
                                            // reply that carries only some of them updates only
                                            // those fields and leaves the rest from earlier calls.
                                            if (result.getiUserAccountDto() != null) {
                                                AppConstants.userId = result.getiUserAccountDto().getUserId(); //userid
                                                AppConstants.packageEndTime = result.getiUserAccountDto().getPackageEndTime();//到期时间
                                                AppConstants.packageStartTime = result.getiUserAccountDto().getPackageStartTime();// 开通时间
                                                AppConstants.vipId = result.getiUserAccountDto().getVipId();
                                                AppConstants.vipStartTime = result.getiUserAccountDto().getVipStartTime();
                                                AppConstants.vipEndTime = result.getiUserAccountDto().getVipEndTime();
                                                AppConstants.vipType = result.getiUserAccountDto().getVipType();
                                                AppConstants.moneyAmount = result.getiUserAccountDto().getMoneyAmount();
                                            }
                                            if (result.getiBusinessPackageDto() != null) {
                                                AppConstants.packageDiscount = result.getiBusinessPackageDto().getDiscount();
                                            }
                                            if (result.getIUserThirdDto() != null) {
                                                AppConstants.province = result.getIUserThirdDto().getProvince();
                                                AppConstants.operator = result.getIUserThirdDto().getOperator();
                                                AppConstants.thirdType = result.getIUserThirdDto().getType();
                                                // billPointUser is only ever set to true here, never back
                                                // to false, and only for this exact province and
                                                // operator pair.
                                                if ("江苏".equals(AppConstants.province) && "3".equals(AppConstants.operator))
                                                    AppConstants.billPointUser = true;
                                            }

                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onProgressUpdate(int progress) {
                }
            });
            // The "1" argument reaches doInBackground, which ignores it.
            task.execute("1");
        }
    }

    /**
     * Requests AppConstants.vipsUrl, and when the code is "0000" and the result list is non-empty,
     * takes all three discounts from the first entry only.
     */
    public static void fetchVipDiscount(Context context) {
        final String vipurl=AppConstants.vipsUrl;
        Log.d("", "getVipDiscount:url= " + vipurl);

        HttpClient.getInstance(context).get(vipurl, new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Log.d("", "onError: ");
            }

            @Override
            public void onResponse(Call call, String response) {
                VipBean vipBean = JsonUtils.fromJson(response,
                        VipBean.class);
                if (vipBean!=null&&"0000".equals(vipBean.getCode())){
                    if (vipBean.getResult()!=null){
                        List<VipBean.ResultBean> result = vipBean.getResult();
                        if (result!=null&&!result.isEmpty()){
                            // The VIP discount is converted with String.valueOf, while the other
                            // two are assigned as the bean returns them.
                            AppConstants.vipTemplateDiscount=String.valueOf(result.get(0).getVip_template_discount());
                            AppConstants.commonTemplateDiscount=result.get(0).getCommon_template_discount();
                            AppConstants.manualTemplateDiscount=result.get(0).getManual_template_discount();
                        }
                    }
                }
            }
        });
    }

    /**
     * 是否是连续快速点击
     */
    public static synchronized boolean isRapidClick() {
        // Synchronized, so concurrent callers read and write lastClickTime one at a time. The time
        // is stored only when a click is accepted, so taps at 1000, 1300 and 1600 ms give false,
        // true, false: 1300 is 300 ms after 1000, and 1600 is 600 ms after 1000.
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 500) {
            return true;
        } else {
            lastClickTime = curClickTime;
            return false;
        }
    }

    public static PackageInfo getCurrentPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            // Uses the Application from setApplication with no flags. If it was never set, the
            // null dereference throws inside the try and null is returned.
            packageInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform dimension named status_bar_height. getIdentifier returns 0 when
        // that name is absent, and the method then returns a height of 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static InputFilter textInputFilter = new InputFilter() {

        // The character class is negated, so any match is a character that is not in the listed
        // allowed set.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/\u2640\u2642#\u00a5\u00a3\u00a2\u20ac\"^` \uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The matcher runs over the whole source, not just the start-to-end range. Returning
            // "" drops the entire inserted text, so pasting three letters plus one disallowed
            // character inserts nothing, while returning null keeps the input as typed.
            Matcher matcher = pattern.matcher(source);

            // drop input that contains any character outside the allowed set
            if (matcher.find()) {
                return "";
            } else {
                return null;
            }
        }
    };

}
