package mp.lib.model;

/** A payment step that leaves a result and names the step after it. */
public interface ChainedAction extends PaymentAction {

	Object getResultData();

	String getResultMessage();

	PaymentAction getNextAction();

	void abort();
}
