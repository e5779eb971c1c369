package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK. A billing service: every order stays unpaid (resultStatus
 * 6001) and no Alipay account is found.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK and answers resultStatus={...};memo={...};result={the order}. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={not paid};result={" + orderInfo + "}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
