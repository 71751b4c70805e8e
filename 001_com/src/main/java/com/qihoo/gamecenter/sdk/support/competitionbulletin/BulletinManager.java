/*
 * A process-wide singleton that decides whether the stored bulletin for the logged-in user should
 * show and keeps shows to one at a time. loadAndShow checks login, then loads the bulletin and its
 * daily quota through IndividualBulletinHelper on a background thread. It shows the bulletin on
 * the UI thread, or queues it while another is showing. BulletinLayer calls onBulletinShown and
 * onBulletinClosed; the close clears the flag, refreshes stored info and runs the queued show.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class BulletinManager {
	/**
	 * Set and cleared by the callbacks below, and read by the background task in loadAndShow.
	 */
	private boolean showing = false;
	/**
	 * Holds at most one queued show; a newer request made while a bulletin is showing replaces an
	 * older one.
	 */
	private Runnable pendingAction = null;
	/** set while a bulletin shows: its stored info is refreshed once it closes */
	private Context refreshContext = null;
	private static BulletinManager INSTANCE = new BulletinManager();
	
	private BulletinManager() {
		
	}
	
	public static BulletinManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Every early return except the login check asks IndividualBulletinHelper to refresh the
	 * stored info, so a later call can find a bulletin.
	 */
	public void loadAndShow(final Activity activity) {
		SupportLogger.info("IndividualBulletinManager", "start entry!");
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String id = AccountInfo.getQid();
				if(TextUtils.isEmpty(id) || TextUtils.isEmpty(AccountInfo.getCookie())) {
					SupportLogger.info("IndividualBulletinManager", "login cookie or id empty, return!");
					return null;
				}
				final BulletinInfo bulletin = IndividualBulletinHelper.getBulletinInfo(activity, id);
				if(null == bulletin) {
					SupportLogger.info("IndividualBulletinManager", "no bulletin info, return!");
					IndividualBulletinHelper
					.updateBulletinInfo(activity.getApplicationContext());
					return null;
				}
				// The limit comes from the payload through getDisplayPerDay, which gives 0 when
				// there is none.
				if(!IndividualBulletinHelper.shouldShowBulletin(activity, id, bulletin.getDisplayPerDay())) {
					SupportLogger.info("IndividualBulletinManager", "need not show bulletin info, return!");
					IndividualBulletinHelper
					.updateBulletinInfo(activity.getApplicationContext());
					return null;
				}
				SupportLogger.info("IndividualBulletinManager", "isBulletinShowing : ",showing);
				// Decided on the background thread; showBulletin itself moves the work to the UI
				// thread.
				if (showing) {
					// show it once the current bulletin is closed
					pendingAction = new Runnable() {
						@Override
						public void run() {
							showBulletin(activity, bulletin);
						}
					};
				} else {
					showBulletin(activity, bulletin);
				}
				return null;
			}
		}.execute();
	}
	
	public void onBulletinShown() {
		SupportLogger.info("IndividualBulletinManager", "onBulletinShow entry!");
		showing = true;
	}
	
	/**
	 * Refreshes info for the closed bulletin first, then starts any queued one; each reference is
	 * nulled after use, so each runs once.
	 */
	public void onBulletinClosed() {
		SupportLogger.info("IndividualBulletinManager", "onBulletinClose entry!");
		showing = false;
		if (refreshContext != null) {
			IndividualBulletinHelper.updateBulletinInfo(refreshContext);
			refreshContext = null;
		}
		if(pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}
	
	private void showBulletin(final Activity activity, final BulletinInfo info) {
		SupportLogger.info("IndividualBulletinManager", "showBulletin etnry!");
		// A null activity or info does nothing and leaves refreshContext unchanged.
		if(null != activity && null != info) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (info.getTextInfo() != null) {
						PlanningManager.getInstance(activity.getApplicationContext()).showPlanningIgnoreCount(info.getTextInfo().directUrl,
								info.getTextInfo().title, info.getTextInfo().description);
					} else if (info.getPictureInfo() != null) {
						// The calling activity's current orientation becomes the
						// screen_orientation extra, which sets the bulletin layer's orientation.
						boolean isLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
						Intent intent = info.getPictureInfo().createShowIntent(isLand);
						RequestParams.dispatch(activity, intent, null);
					}
					// Set after either kind is shown, so the next onBulletinClosed refreshes
					// stored info; the application context is kept, not the activity.
					refreshContext = activity.getApplicationContext();
				}
			});
		}
	}
}
