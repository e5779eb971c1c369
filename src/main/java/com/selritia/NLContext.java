/*
 * Holds the context names that NLFactory.createContext compares against to choose which native
 * context to build; matching is by exact string.
 */
package com.selritia;

public class NLContext {
    public static final String SYSTEM = "SYSTEM";
    public static final String ALIPAY = "ALIPAY";
    /*支付宝*/
    public static final String WEIXINPAY = "WEIXINPAY";
    /*微信支付*/
    public static final String OralevalCont = "OralevalCont";
    public static final String HEEPAY = "HEEPAY";
    /**
     * Like OralevalCont, this name is matched but yields a null context.
     */
    public static final String AISPEECH = "AISPEECH";
    public static final String SSoundCont = "SSoundCont";
    public static final String SHARE = "SHARE";
    /*社会化分享*/
    public static final String ERWEIMA = "ERWEIMA";
    /*扫描二维码能力*/
    public static final String UMENG = "UMENG";
    /*友盟*/
    public static final String DOWNLOAD = "DOWNLOAD";
    /*下载*/
    public static final String OAUTHLOGIN = "OAUTHLOGIN";
    /*授权登陆*/
    public static final String PUSH = "PUSH";
    /*推送*/
}
