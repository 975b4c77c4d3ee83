// Stand-in for Baidu push's PushManager: there is no push service here, so it only records what was asked.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    /** The API key of the last startWork, null before any. */
    public static String apiKey;
    public static final Map<Integer, CustomPushNotificationBuilder> notificationBuilders = new HashMap<>();

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        notificationBuilders.put(id, builder);
    }
}
