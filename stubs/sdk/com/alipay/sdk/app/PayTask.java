// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask). There is no Alipay here: every payment
// answers "cancelled by the user" (resultStatus 6001) in Alipay's result format, so the app's failure path runs.
// Only tests set nextResult: the next pay() answers it instead (e.g. "resultStatus={9000};memo={};result={}" for paid),
// once; the app never sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";

    public static volatile String nextResult;

    public PayTask(Activity activity) {
    }

    /** Runs on the caller's worker thread, as the SDK's blocking call does. */
    public String pay(String payInfo) {
        String result = nextResult;
        nextResult = null;
        return result != null ? result : CANCELLED;
    }
}
