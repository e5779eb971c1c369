package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK. A billing service: every order stays unpaid (resultStatus
 * 6001) and no Alipay account is found. Only test code may set paid.
 */
public class PayTask {
    /** Set by tests alone: the next payments succeed (resultStatus 9000). */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK and answers resultStatus={...};memo={...};result={the order}. */
    public String pay(String orderInfo) {
        String status = paid ? "9000" : "6001";
        return "resultStatus={" + status + "};memo={" + (paid ? "paid" : "not paid") + "};result={" + orderInfo + "}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
