/*
 * Bridges Lua game code to the TGSDK. Static methods called from Lua start payment, login, user
 * center and logout through the SDK. Success callbacks call back into Lua by evaluating a
 * generated Lua statement. initSDK must run first, because pay, login and user center post their
 * work through the stored activity's runOnGLThread.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.tigergame.olsdk.v3.api.TGSDK;
import com.tigergame.olsdk.v3.api.result.ITGAccountResult;
import com.tigergame.olsdk.v3.api.result.ITGPaymentResult;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SDKManager {

	private static AppActivity mActivity = null;

	public static void initSDK(AppActivity activity) {
		mActivity = activity;

		Log.v("appdev=====setAppStatus", "initSDK");
		TGSDK.getInstance().init(mActivity, "YOUR_APP_ID");
	}

	// Escapes a value for use inside a double-quoted Lua string literal
	private static String escapeLua(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so that the backslashes added for quotes and newlines are
		// not doubled; for example, the input a"b becomes a\"b. A null value is written by
		// String.format as the text null.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public static void SDKpay(final String productId,final String buyNum,
			final String realPrice,final String productName,
			final String extInfo, final String notifyUrl) {

		// Both numbers are parsed on the calling thread, so a non-numeric buyNum or realPrice
		// throws NumberFormatException before anything reaches the SDK.
		final int buyCount = Integer.valueOf(buyNum);
		final float price = Float.parseFloat(realPrice);
		System.out.println(notifyUrl);

		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TGSDK.getInstance().payment(productId, buyCount, price,
						productName, extInfo, notifyUrl,
						new ITGPaymentResult() {

							@Override
							public void paymentSuccess(String orderId,
									String extInfo) {
								String luaCall = String.format(
										"SDKManager.paySucc(\"%s\",\"%s\");",
										escapeLua(orderId), escapeLua(extInfo));

								Cocos2dxLuaJavaBridge.evalString(luaCall);
							}

							@Override
							public void paymentFail() {
								Cocos2dxLuaJavaBridge.evalString("SDKManager.payFailed();");
							}
						});
			}
		});

	}

	public static void sdkUserCenter() {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TGSDK.getInstance().center();
			}
		});
		
	}

	public static void sdkLogin() {

		System.out.printf("sdkLogin-----111");
		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				TGSDK.getInstance().login(new ITGAccountResult() {
					@Override
					public void loginSuccess(String openid, String opensign) {

						String luaCall = String.format(
								"SDKManager.loginSucc(\"%s\",\"%s\");", escapeLua(openid),
								escapeLua(opensign));

						Cocos2dxLuaJavaBridge.evalString(luaCall);

					}

					@Override
					public void logout() {
					}

					@Override
					public void loginFail() {

					}
				});
			}
		});

	
	}

	/**
	 * Unlike the other calls, logout goes straight to the SDK on the calling thread and does not
	 * depend on initSDK having stored the activity.
	 */
	public static void sdkLogout() {
		TGSDK.getInstance().logout();
		
	}

	public static native void paymentSucc(String order);
}
