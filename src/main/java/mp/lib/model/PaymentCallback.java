package mp.lib.model;

import mp.lib.PaymentException;

/** The app's listener for a payment's progress. */
public interface PaymentCallback {

	void onChainedAction(ChainedAction action, Object extra, int code);

	void onPaymentError(PaymentException exception);

	void onPaymentFinished(Payment payment);
}
