/*
 * Eager singleton, built when the class loads. Its init hands MobclickAgent a config made of the
 * application context, the app key and the channel that ChannelUtils reports.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Starts the Umeng analytics of the main process with this build's channel.
 */
public class ServiceInitializer {
    private static final ServiceInitializer instance = new ServiceInitializer();

    public static ServiceInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context,
                "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(context)));
    }
}
