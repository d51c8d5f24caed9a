/*
 * Gives the device's ANDROID_ID from the secure settings as the user id.
 */
package mp.lib;

import android.content.Context;
import android.provider.Settings;

/** Facts about the device. */
public class DeviceUtils {

	public static String getUserId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
