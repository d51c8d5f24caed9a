package com.tigergame.olsdk.v3.api.result;

/** Stand-in for the publisher SDK's payment answer. */
public interface ITGPaymentResult {

	void paymentSuccess(String orderId, String extInfo);

	void paymentFail();
}
