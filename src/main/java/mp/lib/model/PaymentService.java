package mp.lib.model;

/** A payment service: its actions and its settings. */
public interface PaymentService {

	PaymentAction getFirstAction();

	String getServiceId();

	int getTimeoutSeconds();

	int getDoubleOptInMode();
}
