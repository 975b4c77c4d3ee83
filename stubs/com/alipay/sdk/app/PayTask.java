// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so every payment is recorded and comes
// back unpaid, as when the user cancels (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {
    /** The order info of every payment asked for, oldest first. */
    public static final List<String> orders = new CopyOnWriteArrayList<>();

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once, unlike Alipay's payV2, which blocks while its pay screen is open.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        orders.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
