/*
 * Stand-in for the load of the pay pages' native library frameso (com.zentero.qcoinpay.common.LoadLib.loadlib,
 * called by Matrix.init, QcoinActivity, QcoinUtil and the pay password views): the library is in place at once,
 * as on a device that ships it; no asset is copied or loaded. Its functions are ShadowSignUtil and
 * ShadowUserConnection.
 */
package standin.device;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zentero.qcoinpay.common.LoadLib", isInAndroidSdk = false)
public class ShadowLoadLib {

	@Implementation
	protected static void loadlib(Context context) {
	}
}
