/*
 * Waits for a payment to settle, then finalizes it. Unless the payment has already succeeded (2)
 * or failed (3), it blocks on the processor's timeout. It then applies the double opt-in check,
 * removes the payment from the shared pending list, logs it to analytics and reports it to the
 * callback.
 */
package mp.lib.model;

import mp.MpUtils;
import mp.lib.Logger;

class PaymentRunnable implements Runnable {

	final BasePaymentProcessor processor;
	final Payment payment;

	PaymentRunnable(final BasePaymentProcessor processor, final Payment payment) {
		this.processor = processor;
		this.payment = payment;
	}

	@Override
	public void run() {
		try {
			boolean success = payment.getStatus() == 2;
			boolean failed = payment.getStatus() == 3;
			if (!success && !failed) {
				try {
					processor.timeout.await();
				} catch (Exception e) {
					Logger.log.debugWithError("Waiting thread was interrupted.", e);
				}
			}
			// A payment that is still pending with opt-in status 1 is forced to failed (3) when
			// payment broadcasts are disabled and the service's double opt-in mode is 0.
			if (payment.getOptInStatus() == 1 && payment.getStatus() == 1) {
				if (!MpUtils.isPaymentBroadcastEnabled(processor.context) && processor.service != null && processor.service.getDoubleOptInMode() == 0) {
					Logger.logWarning("Double optin message was not sent, payment status overridden to MESSAGE_STATUS_FAILED");
					payment.setStatus(3);
				}
			} else if (payment.getOptInStatus() == 3) {
				Logger.log.debug("Double optin message was optional, and there was no opt-in message sent");
			}
			synchronized (BasePaymentProcessor.pendingPayments) {
				BasePaymentProcessor.pendingPayments.remove(payment);
			}
			processor.logPayment(payment, processor.service);
			if (processor.callback != null) {
				processor.callback.onPaymentFinished(payment);
			}
			Logger.log.debug("Payment completed with billingstatus: " + payment.getStatus());
			Logger.log.debug("Time taken: " + (System.currentTimeMillis() - payment.getStartTime()) + "ms");
		} catch (Exception e) {
			// On any exception the callback is still told the payment finished. Interruptions are
			// not logged as errors.
			if (processor.callback != null) {
				processor.callback.onPaymentFinished(payment);
			}
			if (!(e instanceof InterruptedException)) {
				Logger.logError(e);
			}
		}
	}
}
