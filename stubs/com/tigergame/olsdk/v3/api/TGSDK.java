package com.tigergame.olsdk.v3.api;

import android.app.Activity;
import android.util.Log;

import com.tigergame.olsdk.v3.api.result.ITGAccountResult;
import com.tigergame.olsdk.v3.api.result.ITGPaymentResult;

import java.util.UUID;

/**
 * Stand-in for the publisher's sign-in and billing SDK, which has no servers here: billing answers
 * unpaid, and login signs in a new open id with a sign made from it.
 */
public class TGSDK {

	private static TGSDK instance = new TGSDK();

	public static TGSDK getInstance() {
		return instance;
	}

	public void init(Activity activity, String appId) {
	}

	public void payment(String productId, int count, float price, String productName,
			String extInfo, String notifyUrl, ITGPaymentResult result) {
		result.paymentFail();
	}

	public void center() {
		Log.i("TGSDK", "center");
	}

	public void login(ITGAccountResult result) {
		String openId = UUID.randomUUID().toString();
		result.loginSuccess(openId, Integer.toHexString(openId.hashCode()));
	}

	public void logout() {
		Log.i("TGSDK", "logout");
	}
}
