package com.zaltevel.google.pay.util;

/**
 * Exception that carries the IabResult of a failed in-app billing operation.
 */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		// No cause is attached; getMessage() comes from the result's message.
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		// A null r throws NullPointerException here, before the result is stored.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IabResult (contains standardized error code description) */
	public IabResult getResult() {
		return mResult;
	}
}
