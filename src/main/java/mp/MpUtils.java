/*
 * Reports whether the app itself has a receiver registered for the payment status broadcast, by
 * asking the package manager which receivers match.
 */
package mp;

import android.content.Context;
import android.content.Intent;

/** Helpers for apps that use the payment library. */
public class MpUtils {

	public static final String PAYMENT_STATUS_BROADCAST = "mp.lib.PAYMENT_STATUS";

	public static boolean isPaymentBroadcastEnabled(Context context) {
		// setPackage limits the match to this app's own package, so receivers in other apps don't
		// count.
		Intent intent = new Intent(PAYMENT_STATUS_BROADCAST).setPackage(context.getPackageName());
		return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
	}
}
