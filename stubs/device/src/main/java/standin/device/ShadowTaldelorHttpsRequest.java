/*
 * Stand-in for the native side of 003_api's com.taldelor.api.TaldelorHttpsRequest, which gets a request's result
 * through notifyHttpsFinished: the status and the body (as UTF-8 text) are logged under the tag
 * "TaldelorHttpsRequest".
 */
package standin.device;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.taldelor.api.TaldelorHttpsRequest", isInAndroidSdk = false)
public class ShadowTaldelorHttpsRequest {

	@Implementation
	protected void notifyHttpsFinished(int code, byte[] data) {
		Log.i("TaldelorHttpsRequest", code + " " + new String(data, StandardCharsets.UTF_8));
	}
}
