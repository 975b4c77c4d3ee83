// Stand-in for the Tencent QQ Open SDK's Tencent: there is no QQ here, so shares are recorded and answered
// as QQ answers a finished share, through the listener handed in, once the caller's current work is done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    /** The parameters of every share to a QQ friend and to Qzone, oldest first. */
    public static final List<Bundle> qqShares = new ArrayList<>();
    public static final List<Bundle> qzoneShares = new ArrayList<>();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * No QQ screen opens over the activity, which the SDK uses to launch QQ.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(qqShares, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(qzoneShares, params, listener);
    }

    private static void share(List<Bundle> shares, Bundle params, final IUiListener listener) {
        shares.add(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }

    /** QQ answers through the listener of the share itself, so no activity result is its own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
