package mp.lib.model;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs each payment's action chain on an ActionThread. Actions sent with onEvent wait in a queue
 * until the chain runs out.
 */
public class CreditCardProcessor extends BasePaymentProcessor {

	volatile boolean cancelled = false;
	final Queue pendingActions = new ConcurrentLinkedQueue();

	@Override
	protected void setUp() {
		cancelled = false;
		pendingActions.clear();
	}

	@Override
	protected void tearDown() {
		stopProcessing();
	}

	@Override
	public void onEvent(PaymentAction action) {
		pendingActions.add(action);
	}

	@Override
	public void processPayment(Payment payment, Map params) {
		super.processPayment(payment, params);
		cancelled = false;
		actionThread = new ActionThread(this, payment, params);
		actionThread.start();
	}

	void stopProcessing() {
		cancelled = true;
	}
}
