/*
 * Base for payment processors. init opens the database and calls the subclass's setUp hook, and
 * release tears everything down. processPayment records a payment in a list shared by every
 * processor and hands the payment to a PaymentRunnable thread. The timeout field is shared state:
 * processPayment replaces it for each payment, and the worker threads await, pause, resume or
 * cancel it.
 */
package mp.lib.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mp.Analytics;
import mp.lib.DatabaseHelper;
import mp.lib.DeviceUtils;
import mp.lib.Logger;
import mp.lib.Timeout;

public abstract class BasePaymentProcessor implements PaymentProcessor {

	protected Context context;
	protected SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	protected PaymentService service;

	protected volatile ChainedAction chainedAction;
	protected Thread paymentThread = null;
	protected Thread actionThread = null;

	/**
	 * This list is static, so one list spans all processor instances, and every access in this
	 * package synchronizes on the list itself.
	 */
	protected static List pendingPayments = new LinkedList();
	protected PaymentCallback callback = null;
	protected Timeout timeout = new Timeout(60000L);

	protected abstract void setUp();

	protected abstract void tearDown();

	@Override
	public final void init(Context context, DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.context = context;
		// The database is reopened only if it is absent or closed, so a repeated init reuses an
		// open database.
		if (database == null || !database.isOpen()) {
			database = dbHelper.open();
		}
		setUp();
	}

	@Override
	public final void release() {
		tearDown();
		// The running chained action is aborted and the timeout cancelled before the threads are
		// interrupted. The payment thread gets at most 500 ms to end, and any exception is
		// swallowed so the database helper is still closed.
		if (chainedAction != null) {
			chainedAction.abort();
		}
		try {
			timeout.cancel();
			if (actionThread != null)
				actionThread.interrupt();
			if (paymentThread != null) {
				paymentThread.interrupt();
				paymentThread.join(500L);
			}
		} catch (Exception e) {
		}

		dbHelper.close();
		context = null;
	}

	@Override
	public final void setCallback(PaymentCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void setService(PaymentService service) {
		Logger.log.debug("BasePaymentProcessor.setService " + (service != null ? service.getServiceId() : null));
		this.service = service;

	}

	@Override
	public void onEvent(PaymentAction action) {
	}

	@Override
	public void processPayment(Payment payment, Map params) {
		Logger.log.debug("Starting payment, sending message");
		synchronized (pendingPayments) {
			pendingPayments.add(payment);
		}
		// before processing each payment, we need to check if another payment is
		// currently being processed
		if (paymentThread != null && paymentThread.isAlive()) {
			// By now processor doesn't support concurent payment
			Logger.log.warn("By now processor doesn't support concurent payment");
		}

		if (service != null) {
			// The timeout is replaced before the thread starts, so the new PaymentRunnable waits
			// on this payment's deadline. For example, a service timeout of 90 seconds gives 90000
			// ms, and without a service the deadline is one minute.
			timeout = new Timeout(service.getTimeoutSeconds() * 1000L);
		} else {
			timeout = new Timeout(1 * 60 * 1000L);
			Logger.log.info("Service is null");
		}

		paymentThread = new Thread(new PaymentRunnable(this, payment));
		paymentThread.start();
	}

	void logPayment(Payment payment, PaymentService service) {
		Map params = new HashMap();
		int status = payment.getStatus();
		// elapsed seconds, rounded down to a multiple of ten
		params.put("time",
				String.valueOf(10L * ((System.currentTimeMillis() - payment.getStartTime()) / 10000L)));
		params.put("Double opt-in", Boolean.toString(payment.getOptInStatus() != 0));

		Analytics.setProperty("payment code", payment.getPaymentCode());
		params.put("credits multiplier",
				String.valueOf(payment.getCreditsMultiplier()));
		// Opt-in details are added only when opt-in applies. An optional opt-in (3) on a
		// successful payment is reported with status 0.
		if (payment.getOptInStatus() != 0) {
			if (status == 2 && payment.getOptInStatus() == 3)
				params.put(
						"Double opt-in status",
						Integer.toString(0));
			else
				params.put("Double opt-in status", Integer.toString(payment.getOptInStatus()));
		}
		params.put("price", payment.getPriceAmount() + payment.getPriceCurrency());
		params.put("pricecode", payment.getPriceCode());
		params.put("user id", DeviceUtils.getUserId(context));
		// Statuses other than 1, 2 and 3 log no event, though the payment code property above is
		// still set.
		switch (status) {
		case 1:
			Analytics.logEvent("Purchase pending", params);
			break;
		case 2:
			Analytics.logEvent("Purchase successful", params);
			break;
		case 3:
			Analytics.logEvent("Purchase failed", params);
			break;
		}
	}

}
