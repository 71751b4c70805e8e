/*
 * Runs one SNTP request on a background thread against the server named by the first execute
 * argument. On success it turns the reply into the current time in seconds on the UI thread and
 * passes it to TimeUtil.
 */
package com.taldelor.api;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.taldelor.api.utils.TimeUtil;

class GetNTPAsynctask extends AsyncTask<String, Void, Boolean> {
	
	private TaldelorSntpClient sntpClient = new TaldelorSntpClient();

	@Override
	protected Boolean doInBackground(String... params) {
		return sntpClient.requestTime(params[0], 30000);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			long referenceTime = sntpClient.getNtpTimeReference();
			// Adds the time passed since the reply to the NTP time: 1,000,000 + 2,500 − 500 =
			// 1,002,000, which is then passed on as 1002.
			long time = sntpClient.getNtpTime() + SystemClock.elapsedRealtime()
					- referenceTime;
			TimeUtil.notifyTimeSynced((time/1000));
			Log.d("taldelor", "sync time success: " + time);
		} else {
			Log.e("taldelor", "sync time falied");
		}
	}

}
