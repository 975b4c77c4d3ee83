// Stand-in for the Tencent QQ Open SDK's Tencent: there is no QQ here, so shares are only recorded and
// never answered.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    /** The parameters of every share to a QQ friend and to Qzone, oldest first. */
    public static final List<Bundle> qqShares = new ArrayList<>();
    public static final List<Bundle> qzoneShares = new ArrayList<>();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        qqShares.add(params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        qzoneShares.add(params);
    }

    /** QQ was never started, so no result is ever its own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
