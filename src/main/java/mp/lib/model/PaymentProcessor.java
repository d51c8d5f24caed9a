/*
 * An app calls init with a database, sets a service and a callback, then calls processPayment for
 * each payment; onEvent feeds in more actions, and release ends use.
 */
package mp.lib.model;

import android.content.Context;

import java.util.Map;

import mp.lib.DatabaseHelper;

/** What an app calls to run its payments. */
public interface PaymentProcessor {

	void init(Context context, DatabaseHelper dbHelper);

	void release();

	void setCallback(PaymentCallback callback);

	void setService(PaymentService service);

	void onEvent(PaymentAction action);

	void processPayment(Payment payment, Map params);
}
