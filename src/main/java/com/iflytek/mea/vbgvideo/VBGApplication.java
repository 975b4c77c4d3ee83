/*
 * Runs process-wide startup for the app. onCreate first stores the application context in a static
 * field. If the process name is "com.iflytek.enterprise" or cannot be found, it then fills the
 * shared AppConstants fields from user data, string resources, channel and build info, creates the
 * storage directories, and starts ServiceInitializer, crash reporting and AppUtils; any other
 * process only logs. attachBaseContext installs MultiDex before onCreate runs. currentContext
 * hands out the stored context, which openMarket uses to start activities; it returns null until
 * onCreate has run.
 */
package com.iflytek.mea.vbgvideo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.enterprise.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import unnamed.ServiceInitializer;
import unnamed.AppConstants;
import unnamed.UserManager;
import unnamed.AppUtils;
import unnamed.ChannelUtils;
import unnamed.Logger;
import android.support.multidex.MultiDex;

public class VBGApplication extends Application {
	private static final String TAG = VBGApplication.class.getSimpleName();
	/**
	 * Assigned before the process check, so it is set in every process of the app.
	 */
	private static Context appContext;
	public static String appVersion = null;
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		// Secondary processes skip the main initialization
		if (!TextUtils.isEmpty(findCurrentProcessName()) && !("com.iflytek.enterprise").equals(findCurrentProcessName())) {
			Logger.d(TAG, "roach app onCreate");

		} else {

            // The main setup also runs when findCurrentProcessName returns an empty string,
            // because the check above only diverts names that are non-empty and differ from the
            // package name.
            AppConstants.userId = UserManager.getInstance(VBGApplication.this).getUserId();
            if (getResources().getString(R.string.url) != null) {
                AppConstants.baseUrl = getResources().getString(R.string.url).trim();
            }
            if (getString(R.string.channelid) != null){
                AppConstants.channelName = getString(R.string.channelid).trim();
            }

            // channelId comes from ChannelUtils, while channelName above comes from a string
            // resource; the two are kept in separate fields.
            AppConstants.channelId = ChannelUtils.getChannel(VBGApplication.this);
            AppConstants.systemVersion = android.os.Build.VERSION.RELEASE;
            AppConstants.versionName = AppUtils.getVersionName((VBGApplication.this));

            // Runs after the constants above are filled; it calls AppConstants.prefixUrls before
            // it reads the directory path fields.
            initStorageDirs();

            Log.d(TAG, "current url:" + AppConstants.baseUrl);
            Log.d(TAG, "Constant.CHANNEID:" + AppConstants.channelId);
            Log.d(TAG, "system version:" + AppConstants.systemVersion);
            Log.d(TAG, "channelid:" + AppConstants.channelName);
            Log.d(TAG, "version :" + AppConstants.versionName);
            Log.d(TAG, "produvt :" + AppConstants.productName);

            // Only set in the main process, so appVersion stays null in other processes.
            appVersion = AppConstants.versionName;
        Log.d(TAG, "onCreate: VERSION" + appVersion);
			Log.d(TAG, "onCreate:  Constant.USER_ID=" + AppConstants.userId);
			ServiceInitializer.getInstance().init(this);
			CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false);
			AppUtils.setApplication(this);

		}


	}
public static void openMarket(String uriStr, String packageName)
	{
		try
		{
			if (!TextUtils.isEmpty(uriStr))
			{
				Uri uri = Uri.parse("market://details?id=" + uriStr);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				if (!TextUtils.isEmpty(packageName))
				{
					it.setPackage(packageName);
				}
					
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				VBGApplication.currentContext().startActivity(it);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here so the secondary dex files can be loaded before onCreate runs.
		MultiDex.install(this);
	}
	
	public static Context currentContext() {
		return appContext;
	}
	private void initStorageDirs() {
		AppConstants.prefixUrls();
		if (isSdcardMounted()) {
			Log.d(TAG, "init:sd已挂载 ");
		} else {
			Log.d(TAG, "init:sd没有挂载 ");
		}
		// The mount check above only logs. Each directory is created with mkdirs, parents
		// included, whether or not storage is mounted.
		File file = new File(AppConstants.externalDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		File filesDir = new File(AppConstants.filesDir);
		if(!filesDir.exists()){
			filesDir.mkdirs();
		}
		File imagesDir = new File(AppConstants.imagesDir);
		if(!imagesDir.exists()){
			imagesDir.mkdirs();
		}
		File externalFilesDir = new File(AppConstants.externalFilesDir);
		if(!externalFilesDir.exists()){
			externalFilesDir.mkdirs();
		}
		File videosDir = new File(AppConstants.videosDir);
		if(!videosDir.exists()){
			videosDir.mkdirs();
		}
		File cacheDir = new File(AppConstants.cacheDir);
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED, so a read-only mount counts as not mounted.
	 */
	public static boolean isSdcardMounted() {
		
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {//已挂载
			return true;
		}
		return false;
	}
	/**
	 * Matches this process id against the running app processes and returns "" when none matches.
	 */
	private String findCurrentProcessName() {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}

		return "";
	}
}
