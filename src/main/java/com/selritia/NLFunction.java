/*
 * Defines the function and channel name strings passed to the native contexts to pick an
 * operation.
 */
package com.selritia;

public class NLFunction {

    /*系统命令*/
    public static final String SYSTEM_COMMAND = "SYSTEM_COMMAND";

    /*系统信息*/
    public static final String SYSTEM_INFO = "SYSTEM_INFO";

    /*系统设置*/
    public static final String SYSTEM_SETUP = "SYSTEM_SETUP";

    /*GPS*/
    public static final String GPS = "GPS";

    /*发送短信*/
    public static final String SEND_SMS = "SMS";

    /* 编码 */
    public static final String ENCODE = "ENCODE";

    /* 解码 */
    public static final String DECODE = "DECODE";

    /* 检查网络连接 */
    public static final String NETCONNECTION = "NETCONNECTION";

    /* 初始化评测 */
    public static final String SPEECH_INIT = "SPEECH_INIT";


    /* 评测 */
    public static final String SPEECH_REVIEW = "SPEECH_REVIEW";

    /* 分享 */
    public static final String SINA = "SINA";

    /**
     * WEIXINLOGIN below has this same value, as TENCENTLOGIN does with TENCENT, so a receiver
     * cannot tell share from login by the string alone.
     */
    public static final String WEIXIN = "WEIXIN";
    public static final String TENCENT = "TENCENT";
    public static final String YIXIN = "YIXIN";

    //推送
    public static final String BAIDU_PUSH = "BAIDU_PUSH";
    public static final String UMENGPUSH ="UMENGPUSH";

    /**
     * Same value as NLContext.UMENG, though this one names a function, not a context.
     */
    public static final String UMENG = "UMENG";

    /* 接收短信 */
    public static final String RECEIVE_SMS = "RECEIVE_SMS";

    /* 微信登陆 */
    public static final String WEIXINLOGIN = "WEIXIN";

    /* 腾讯登陆 */
    public static final String TENCENTLOGIN = "TENCENT";

    /* 微信支付 */
    public static final String WEIXINPAY = "WEIXINPAY";

    /**
     * Differs from NLContext.HEEPAY by the underscore, so the two are not interchangeable.
     */
    public static final String HEE_PAY = "HEE_PAY";

    public static final String ALIPAY = "ALIPAY";

    /**
     * Equal to NLContext.SSoundCont, including its mixed case.
     */
    public static final String SSoundCont = "SSoundCont";

    public static final String DOWNLOAD = "DOWNLOAD";

}
