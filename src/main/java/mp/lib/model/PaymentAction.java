/*
 * A named payment step; execute runs it for one payment and may throw PaymentException.
 */
package mp.lib.model;

import java.util.Map;

import mp.lib.PaymentException;

/** One step of a payment. */
public interface PaymentAction {

	String getName();

	void execute(PaymentService service, Payment payment, Map params, PaymentCallback callback)
			throws PaymentException;
}
