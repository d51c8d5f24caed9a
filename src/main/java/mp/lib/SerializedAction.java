package mp.lib;

import mp.lib.model.PaymentAction;

/** A payment step during which the payment's timeout is paused. */
public interface SerializedAction extends PaymentAction {
}
