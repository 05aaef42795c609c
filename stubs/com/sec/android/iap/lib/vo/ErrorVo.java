// Stand-in for Samsung IAP's ErrorVo: the outcome of a call, as an error code (0 = no error).
package com.sec.android.iap.lib.vo;

public class ErrorVo {
	public static final int NO_ERROR = 0;
	public static final int PAYMENT_FAILED = 1;

	private final int errorCode;

	public ErrorVo(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
