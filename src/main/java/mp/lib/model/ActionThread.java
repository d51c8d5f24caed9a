/*
 * Runs a payment's actions on a background thread, starting from the service's first action and
 * following each chained action's next link until the chain ends, the thread is interrupted, the
 * processor is cancelled or the service is gone. Between steps it takes queued actions from the
 * processor's pending list and persists the payment. A PaymentException is reported to the
 * callback and stops processing. A cancelled run ends by setting the payment status to 0 and
 * logging it.
 */
package mp.lib.model;

import java.util.Map;

import mp.lib.Logger;
import mp.lib.PaymentException;
import mp.lib.SerializedAction;

class ActionThread extends Thread {

	final CreditCardProcessor processor;
	final Payment payment;
	final Map params;

	ActionThread(final CreditCardProcessor processor,
			final Payment payment, final Map params) {
		this.processor = processor;
		this.payment = payment;
		this.params = params;
	}

	@Override
	public void run() {
		PaymentAction action = processor.service != null ? processor.service.getFirstAction() : null;

		while (!isInterrupted() && !processor.cancelled
				&& processor.service != null && action != null) {
			try {
				Logger.log.debug("Acting upon " + action.getName());
				if (action instanceof ChainedAction) {
					processor.chainedAction = (ChainedAction) action;
					action.execute(processor.service,
							payment, params, processor.callback);
					if (processor.callback != null
							&& (((ChainedAction) action)
									.getResultData() != null || ((ChainedAction) action)
									.getResultMessage() != null)) {
						processor.callback
								.onChainedAction(
										(ChainedAction) action,
										null, 0);
					}

					action = ((ChainedAction) action)
							.getNextAction();
				} else if (action instanceof SerializedAction) {

					// The timeout is paused while a serialized action runs, so its execution time
					// does not count against the payment's deadline.
					processor.timeout.pause();
					action.execute(processor.service, payment, params,
							processor.callback);
					processor.timeout.resume();
					action = null;
				} else {
					action.execute(processor.service, payment, params,
							processor.callback);
					action = null;
				}
			} catch (PaymentException exception) {
				Logger.log.warnWithError("Error at CreditCardProcessor", exception);
				if (processor.callback != null) {
					processor.callback.onPaymentError(exception);
				}
				processor.stopProcessing();
				break;
			}

			// A queued action is taken only once the current chain has ended, so pending actions
			// never cut into a running chain.
			if (action == null && processor.pendingActions.size() > 0) {
				action = (PaymentAction) processor.pendingActions
						.poll();
			}

			if (payment.persist(processor.database)) {
				Logger.log.debug("CC Payment persisted");
			}
		}

		Logger.log.info("CC actions completed");
		synchronized (payment) {
			if (processor.cancelled) {
				payment.setStatus(0);
				processor.logPayment(payment, processor.service);
			}
		}

		processor.timeout.cancel();
	}
}
