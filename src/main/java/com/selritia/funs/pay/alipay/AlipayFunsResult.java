package com.selritia.funs.pay.alipay;

/**
 * Reads the string that PayTask.pay returns, resultStatus={9000};memo={...};result={...}.
 */
public class AlipayFunsResult {
	private static final String STATUS = "resultStatus={";
	private String resultStatus;

	/**
	 * A string without a resultStatus leaves it null. A null string or an unclosed brace throws,
	 * which the callers report as ALIPAY_PAY_EXCEOTION.
	 */
	public AlipayFunsResult(String rawResult) {
		int start = rawResult.indexOf(STATUS);
		if (start >= 0) {
			start += STATUS.length();
			resultStatus = rawResult.substring(start, rawResult.indexOf('}', start));
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
