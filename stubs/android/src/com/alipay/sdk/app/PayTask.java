package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). With no Alipay app and
 * no Alipay servers here, the real class either refuses the call or falls back to Alipay's web
 * cashier and waits for a page that never answers. This one answers at once as a payment the user
 * did not finish: resultStatus 6001 (cancelled). Only the members the app calls.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
