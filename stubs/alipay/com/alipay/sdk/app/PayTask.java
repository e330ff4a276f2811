/*
 * Stand-in for Alipay's PayTask (package com.alipay.sdk.app), which no registry here serves. No
 * Alipay is here: pay answers unpaid, resultStatus 6001 (cancelled), in the result string form
 * resultStatus={...};memo={...};result={...} that the app's alipay.PayResult parses. Only a test's
 * own call to answerForTest makes the next pay answer another status (9000 = paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String CANCELLED = "6001";

    private static String nextAnswer;

    /** Nothing to show over the activity: no Alipay. */
    public PayTask(Activity activity) {
    }

    /** Called off the main thread, as the app does; answers at once. */
    public String pay(String orderInfo) {
        String status;
        synchronized (PayTask.class) {
            status = nextAnswer != null ? nextAnswer : CANCELLED;
            nextAnswer = null;
        }
        String memo = CANCELLED.equals(status) ? "no Alipay here" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    /** Test hook: the next pay() (one only) answers resultStatus, e.g. "9000" (paid). */
    public static void answerForTest(String resultStatus) {
        synchronized (PayTask.class) {
            nextAnswer = resultStatus;
        }
    }
}
