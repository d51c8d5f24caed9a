package mp.lib;

/** A payment step that failed. */
public class PaymentException extends Exception {
}
