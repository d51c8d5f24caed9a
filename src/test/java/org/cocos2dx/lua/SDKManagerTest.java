/*
 * Starts AppActivity under Robolectric after swapping TGSDK's static instance, by reflection, for
 * a recording subclass. Each test then calls SDKManager from a separate thread, as the Lua side
 * does, and checks what reached TGSDK and which Lua strings came back. Work handed to the GL
 * thread lands on the main looper, which fromLua drains after the caller thread ends. The Lua
 * bridge logs each string under its class name, and lua() reads those back.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tigergame.olsdk.v3.api.TGSDK;
import com.tigergame.olsdk.v3.api.result.ITGAccountResult;
import com.tigergame.olsdk.v3.api.result.ITGPaymentResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app started as Robolectric launches it, then SDKManager called as the game's Lua does. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

	/** Records what TGSDK is handed and on which thread; an order id makes payments paid. */
	static class RecordingSDK extends TGSDK {
		final List<String> calls = new ArrayList<>();
		/**
		 * When set, payment reports success with this order id and the given extInfo; when null,
		 * the base class answers paymentFail.
		 */
		String orderId;
		/**
		 * Makes login report loginFail and then logout instead of signing in.
		 */
		boolean loginFails;

		private void record(String call) {
			// Tags a call made on the main looper "on GL", and a call from any other thread "on
			// caller".
			calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? " on GL" : " on caller"));
		}

		@Override
		public void init(Activity activity, String appId) {
			record("init " + activity.getClass().getSimpleName() + " " + appId);
		}

		@Override
		public void payment(String productId, int count, float price, String productName,
				String extInfo, String notifyUrl, ITGPaymentResult result) {
			record("payment " + productId + " " + count + " " + price);
			if (orderId != null) {
				result.paymentSuccess(orderId, extInfo);
			} else {
				super.payment(productId, count, price, productName, extInfo, notifyUrl, result);
			}
		}

		@Override
		public void login(ITGAccountResult result) {
			if (loginFails) {
				result.loginFail();
				result.logout();
			} else {
				// The base login signs in a fresh random open id, with a hex sign made from its
				// hash.
				super.login(result);
			}
		}

		@Override
		public void center() {
			record("center");
		}

		@Override
		public void logout() {
			record("logout");
		}
	}

	private final RecordingSDK sdk = new RecordingSDK();

	@Before
	public void start() throws Exception {
		Field instance = TGSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is set before the activity starts, so the init call made from onCreate reaches
		// the recorder.
		instance.set(null, sdk);
		// setup takes the activity through creation, so onCreate hands it to SDKManager.
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	private static void fromLua(Runnable call) throws InterruptedException {
		Thread lua = new Thread(call);
		lua.start();
		lua.join();
		// Runs the tasks posted to the main looper, where GL work goes, so their effects are there
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> lua() {
		return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().map(item -> item.msg).toList();
	}

	@Test
	public void startHandsActivityAndAppId() {
		// Only init has happened so far, on the main looper, with the activity's simple name.
		assertEquals(List.of("init AppActivity YOUR_APP_ID on GL"), sdk.calls);
	}

	@Test
	public void unpaidPaymentTellsLuaItFailedAndBadCountReachesNothing() throws Exception {
		// A count that is not a number throws on the calling thread before anything is posted, so
		// calls still holds only init.
		assertThrows(NumberFormatException.class,
				() -> SDKManager.SDKpay("gold10", "two", "6.5", "Gold", "ext", "http://localhost/notify"));
		fromLua(() -> SDKManager.SDKpay("gold10", "2", "6.5", "Gold", "ext", "http://localhost/notify"));
		assertEquals(List.of("init AppActivity YOUR_APP_ID on GL", "payment gold10 2 6.5 on GL"), sdk.calls);
		// The unpaid answer turns into a single payFailed call in Lua.
		assertEquals(List.of("SDKManager.payFailed();"), lua());
	}

	@Test
	public void paidPaymentSendsEscapedOrderAndExtInfo() throws Exception {
		// The order id holds a quote and a backslash, and the extInfo below holds a newline and a
		// carriage return.
		sdk.orderId = "o\"1\\";
		fromLua(() -> SDKManager.SDKpay("gold10", "2", "6.5", "Gold", "a\nb\r", "http://localhost/notify"));
		// Each quote, backslash, newline and carriage return reaches Lua with a backslash in
		// front, so the Lua string literal stays whole.
		assertEquals(List.of("SDKManager.paySucc(\"o\\\"1\\\\\",\"a\\nb\\r\");"), lua());
	}

	@Test
	public void loginSendsOpenIdAndSignOnlyOnSuccess() throws Exception {
		fromLua(SDKManager::sdkLogin);
		assertEquals(1, lua().size());
		// The open id and sign are random on each run, so the pattern only checks that each is a
		// non-empty quoted string with no quotes inside.
		assertTrue(lua().get(0).matches("SDKManager\\.loginSucc\\(\"[^\"]+\",\"[^\"]+\"\\);"));
		sdk.loginFails = true;
		fromLua(SDKManager::sdkLogin);
		// Still one message, because a failed login, and the logout after it, send nothing to Lua.
		assertEquals(1, lua().size());
	}

	@Test
	public void userCenterRunsOnGLThreadAndLogoutOnCaller() throws Exception {
		fromLua(SDKManager::sdkUserCenter);
		fromLua(SDKManager::sdkLogout);
		// center is posted to the GL thread, while logout runs straight on the Lua caller's
		// thread.
		assertEquals(List.of("init AppActivity YOUR_APP_ID on GL", "center on GL", "logout on caller"), sdk.calls);
	}
}
