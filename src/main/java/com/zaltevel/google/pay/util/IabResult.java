package com.zaltevel.google.pay.util;

/**
 * Outcome of a billing operation: the service's response code (0 is success) and a message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + ", code " + response;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "billing " + getMessage();
	}
}
