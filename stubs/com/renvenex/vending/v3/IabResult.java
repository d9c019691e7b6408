/*
 * Stand-in for Google Play in-app billing's result; the billing service can't be had here.
 */
package com.renvenex.vending.v3;

public class IabResult {
	int mResponse;
	public String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The message is kept as given, whereas the real result appends the response's
		// description.
		mMessage = message;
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

	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
