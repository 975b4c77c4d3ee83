// Stand-in for Baidu push's CustomPushNotificationBuilder: the look of a push notification, only kept.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
    public final int layoutId;
    public final int iconViewId;
    public final int titleViewId;
    public final int textViewId;
    public int statusbarIcon;
    public int layoutDrawable;

    public CustomPushNotificationBuilder(int layoutId, int iconViewId, int titleViewId, int textViewId) {
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }

    public void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        layoutDrawable = drawable;
    }
}
