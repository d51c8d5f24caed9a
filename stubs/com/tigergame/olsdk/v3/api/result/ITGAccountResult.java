package com.tigergame.olsdk.v3.api.result;

/** Stand-in for the publisher SDK's account answer. */
public interface ITGAccountResult {

	void loginSuccess(String openId, String sign);

	void logout();

	void loginFail();
}
