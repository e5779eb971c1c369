/*
 * Event names that the payment function sends to ActionScript as the code of status events. Each
 * value equals its constant name except ALIPAY_PAY_RUNNING, whose value is
 * "ALIPAY_PAYING_RUNNING", so listeners must match on the string value.
 */
package com.selritia.funs.alipay;

public class AlipayMSG {
	// 支付宝处理sdk返回的resultStatus来判断订单的结果
	/**
	 * 订单支付成功
	 */
	public static final String ALIPAY_PAY_SUCCESS = "ALIPAY_PAY_SUCCESS";
	/**
	 * 系统异常
	 */
	public static final String ALIPAY_SYSTEM_EXCEPTION = "ALIPAY_SYSTEM_EXCEPTION";
	/**
	 * 数据格式不正确
	 */
	public static final String ALIPAY_DATA_UNCORRECT = "ALIPAY_DATA_UNCORRECT";
	/**
	 * 该用户已解除绑定
	 */
	public static final String ALIPAY_USER_DISBIND = "ALIPAY_USER_DISBIND";
	/**
	 * 该用户账户不可用
	 */
	public static final String ALIPAY_USER_UNENABLED = "ALIPAY_USER_UNENABLED";
	/**
	 * 未能成功绑定签约关系
	 */
	public static final String ALIPAY_BIND_FAILED = "ALIPAY_BIND_FAILED";
	/**
	 * 未能成功下单
	 */
	public static final String ALIPAY_ORDER_FAILED = "ALIPAY_ORDER_FAILED";
	/**
	 * 支付中，订单正在处理中
	 */
	public static final String ALIPAY_PAY_RUNNING = "ALIPAY_PAYING_RUNNING";
	/**
	 * 支付未成功
	 */
	public static final String ALIPAY_PAY_FAILED = "ALIPAY_PAY_FAILED";

	/**
	 * 支付宝服务未安装
	 */
	public static final String ALIPAY_SERVICE_UNINSTALLED = "ALIPAY_SERVICE_UNINSTALLED";
	/**
	 * 正在检查更新手机支付宝
	 */
	public static final String ALIPAY_ALIPAY_UPDATING = "ALIPAY_ALIPAY_UPDATING";
	/**
	 * 支付被用户取消
	 */
	public static final String ALIPAY_PAY_CANCEL = "ALIPAY_PAY_CANCEL";
	/**
	 * 网络连接异常
	 */
	public static final String ALIPAY_NETWORK_EXCEPTION = "ALIPAY_NETWORK_EXCEPTION";
	/**
	 * 其它未知的返回结果
	 */
	public static final String ALIPAY_CHECK_FAILED = "ALIPAY_CHECK_FAILED";

	/**
	 * 检查支付宝账户是否存在的结果
	 */
	public static final String ALIPAY_CHECK_TRUE = "ALIPAY_CHECK_TRUE";
	/**
	 * Sent when the account check reports that no Alipay account exists on the device.
	 */
	public static final String ALIPAY_CHECK_FALSE = "ALIPAY_CHECK_FALSE";

	/**
	 * Sent after the user confirms the warning that is shown when the order string is null.
	 */
	public static final String ALIPAY_PARTNER_ERROR = "ALIPAY_PARTNER_ERROR";

	/**
	 * Sent when the payment result cannot be parsed; listeners matching it must use the string
	 * exactly as spelled here.
	 */
	public static final String ALIPAY_PAY_EXCEOTION = "ALIPAY_PAY_EXCEOTION";

}
