/*
 * Keeps one bulletin per account in a named preference file and limits how often it is shown.
 * updateBulletinInfo runs on a background thread: it reads the current account id, deletes that
 * account's saved bulletin and picture, fetches the server activity, and saves a picture or text
 * BulletinInfo under the account id for a "match" or "normal" type. getBulletinInfo reads that
 * entry back. shouldShowBulletin counts displays in a rolling 24-hour window, using two more keys
 * in the same file.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.io.File;

import org.json.JSONObject;

public class IndividualBulletinHelper {

    private static final String TAG = "IndividualUserBulletinInfoHelper";

    private static final String PREF_NAME = "qh_individual_user_bulletin_infos";

    private static final String KEY_SHOWN_COUNT_TS_PREFIX = "bulletin_show_count_ts_";
    private static final String KEY_SHOWN_TIMES_PREFIX = "bulletin_show_times_";

    /**
     * Returns null when the id is empty or nothing is saved for it; otherwise it rebuilds the info
     * from the string that saveBulletinInfo stored under the bare id.
     */
    public static BulletinInfo getBulletinInfo(Context context, String qid) {
        SupportLogger.info(TAG, "getUserBulletinInfo: ", qid);

        if (TextUtils.isEmpty(qid)) return null;

        String savedString = PreferenceUtil.getString(
                context, qid, "", PREF_NAME);
        if (TextUtils.isEmpty(savedString)) return null;

        BulletinInfo info = new BulletinInfo();
        info.loadFromString(savedString);

        return info;
    }

    // clear current data
    private static void clearBulletinInfo(Context context, String qid) {
        // Reads the entry first so the copied picture file can be deleted with it. Only the
        // bare-id key is removed, so the show counter and timestamp keys survive every update.
        BulletinInfo current = getBulletinInfo(context, qid);
        if (null == current) return;

        // delete the picture file if necessary
        if (current.getPictureInfo() != null) {
            String picPath = current.getPictureInfo().picturePath;
            if (!TextUtils.isEmpty(picPath)) FileUtils.deleteFile(picPath);
        }

        PreferenceUtil.remove(context, qid, PREF_NAME);
    }

    /**
     * Writes nothing when the info is null, has no account id or serializes to an empty string;
     * the preference key is the account id itself.
     */
    private static void saveBulletinInfo(Context context, BulletinInfo bulletinInfo) {
        SupportLogger.info(TAG, "saveUserBulletinInfo: ", bulletinInfo);

        if (null == bulletinInfo) return;

        String qid = bulletinInfo.getQid();
        if (TextUtils.isEmpty(qid)) {
            SupportLogger.info(TAG, "saveUserBulletinInfo info qid is empty return!");
            return;
        }

        String saveString = bulletinInfo.saveToString();
        if (TextUtils.isEmpty(saveString)) {
            SupportLogger.info(TAG, "saveUserBulletinInfo info saved string is empty return!");
            return;
        }

        PreferenceUtil.putString(context, qid, saveString, PREF_NAME);
    }

    /**
     * The task always returns null and overrides only doInBackground, so callers get no callback
     * and must read the result later through getBulletinInfo.
     */
    public static void updateBulletinInfo(final Context context) {
        SupportLogger.info(TAG, "updateIndividualUserBulletinInfo entry!");

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // get current qid first
                String qid = AccountInfo.getQid();
                if (TextUtils.isEmpty(qid)) {
                    SupportLogger.info(TAG, "updateIndividualUserBulletinInfo qid is empty return!");
                    return null;
                }

                // clear current data
                clearBulletinInfo(context, qid);

                // check the login status
                String cookie = AccountInfo.getLoginCookie();
                // The old bulletin was already cleared above, so a logged-out account ends up with
                // no saved bulletin rather than a stale one.
                if (TextUtils.isEmpty(cookie)) {
                    SupportLogger.info(TAG, "updateIndividualUserBulletinInfo login cookie empty return!");
                    return null;
                }

                // blocking request
                JSONObject ret = BulletinTasks.fetchBulletinInfo(context);

                SupportLogger.info(TAG, "server ret jo: ", ret);

                // parse result
                try {
                    // Any errno other than 0, or a missing errno (read as -1), ends the update
                    // with nothing saved. A null fetch result throws here, and the catch below
                    // logs it.
                    if (ret.optInt("errno", -1) != 0) return null;

                    //解析新的公告活动结果
                    JSONObject recvData = ret.getJSONObject("data");
                    JSONObject activity = recvData.getJSONObject("activity");
                    // The activity applies to this account only when its qids flag is true; a
                    // missing flag counts as false.
                    boolean isQid = activity.optBoolean("qids", false);
                    if (!isQid) {
                        return null;
                    }
                    BulletinInfo bulletinInfo = null;
                    String newDirect_url = activity.optString("direct_url", "");
                    int showTimePerDay = activity.optInt("showtimes", 0);
                    // A missing type throws and is logged by the catch. A type other than match or
                    // normal leaves bulletinInfo null, so nothing is saved.
                    String type = activity.getString("type");
                    if ("match".equals(type)) {
                        boolean isShowShareButton = activity.optInt("showshare", 0) == 1;
                        String pictureDownloadUrl = activity.getString("background");
                        // Downloads the background on this worker thread; an empty image path from
                        // the result ends the update with nothing saved.
                        JSONObject originPicFile = ImageDownloadHelper.downloadImageSync(context, pictureDownloadUrl, false);

                        String imagePath = ImageDownloadHelper.getImagePath(originPicFile);
                        if (TextUtils.isEmpty(imagePath)) return null;

                        // prepare file name for image
                        String dstPicPath = createFilePath(context, qid);
                        // The image is copied to a per-account file so that clearBulletinInfo can
                        // delete that copy on the next update.
                        if (TextUtils.isEmpty(dstPicPath)) return null;

                        FileUtils.copyFile(new File(imagePath), new File(dstPicPath));

                        bulletinInfo = BulletinInfo.createPictureInfo(
                                qid,
                                dstPicPath,
                                newDirect_url,
                                isShowShareButton,
                                showTimePerDay
                        );

                    } else if("normal".equals(type)){
                        String title = activity.getString("title");
                        String description = activity.getString("description");

                        // A text bulletin needs both texts non-empty.
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
                            return null;
                        }

                        bulletinInfo = BulletinInfo.createTextInfo(
                                qid,
                                title,
                                description,
                                newDirect_url,
                                showTimePerDay
                        );
                    }

                    // persist info
                    if (bulletinInfo != null) saveBulletinInfo(context, bulletinInfo);
                } catch (Throwable th) {
                    th.printStackTrace();
                    SupportLogger.error(TAG, "parse server ret error: ", th);
                }

                return null;
            }
        }.execute();

    }

    /**
     * Each true answer counts as one display, so call it once per actual showing. With a limit of
     * 3, the first call finds count 0, stores now and 1, and returns true. Later calls within 24
     * hours raise the count to 2 and then 3, and the call after that returns false. Once
     * 86,400,000 ms have passed since the stored start, the count restarts at 1. The window starts
     * at the first show, not at midnight, and a limit of 0 still allows the first show of each
     * window.
     */
    public static boolean shouldShowBulletin(Context context, String qid, long limitTimesPerDay) {
        SupportLogger.info(TAG, "shouldShowBulletin, qid: ", qid, " showTimesPerDay: ", limitTimesPerDay);

        long currentTimes = getShowTimes(context, qid);
        long recordTs = getShowTimestamp(context, qid);

        SupportLogger.info(TAG, "showTime: ", currentTimes, " being ts: ", recordTs);

        if (0 == currentTimes || recordTs <= 0) {
            SupportLogger.info(TAG, "can show bulletin, first time");
            saveShowTimestamp(context, qid, System.currentTimeMillis());
            saveShowTimes(context, qid, 1);
            return true;
        }

        long delta = System.currentTimeMillis() - recordTs;

        SupportLogger.info(TAG, "delta = ", delta);

        if (delta > 24 * 60 * 60 * 1000) {
            SupportLogger.info(TAG, "can show, out of timeline, recount!");
            saveShowTimestamp(context, qid, System.currentTimeMillis());
            saveShowTimes(context, qid, 1);
            return true;
        }

        if (currentTimes < limitTimesPerDay) {
            SupportLogger.info(TAG, "can show, not touch the max num yet.");
            saveShowTimes(context, qid, currentTimes + 1);
            return true;
        }

        SupportLogger.info(TAG, "can not show!");
        return false;
    }

    /**
     * util func to create file path for qid
     *
     * @return the corresponding path
     */
    private static String createFilePath(Context context, String qid) {
        SupportLogger.info(TAG, "createFilePathForQid : ", qid);

        String filePath = null;
        try {
            String dir = context.getFilesDir().getAbsolutePath();
            File dstDir = new File(dir);

            if (!dstDir.exists()) dstDir.mkdirs();
            SupportLogger.info(TAG, "createFilePathForQid dir: ", dir);

            // Tries names of the form qh_<qid>_<millis> in getFilesDir() up to 10 times. Returns
            // null if every try already exists or anything throws.
            for (int i = 0; i < 10; i++) {
                String tmp = dir + File.separator + "qh_" + qid + "_" + System.currentTimeMillis();
                if (!(new File(tmp).exists())) {
                    filePath = tmp;
                    break;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            SupportLogger.error(TAG, "createFilePathForQid error: ", th);
        }

        SupportLogger.info(TAG, "createFilePathForQid ret: ", filePath);

        return filePath;
    }

    /**
     * The prefixed keys cannot clash with the bare-id bulletin entry in the same file. Both
     * default to 0, which shouldShowBulletin treats as never shown.
     */
    private static long getShowTimes(Context context, String qid) {
        return PreferenceUtil.getLong(context, KEY_SHOWN_TIMES_PREFIX + qid, 0, PREF_NAME);
    }

    private static void saveShowTimes(Context context, String qid, long timesNew) {
        PreferenceUtil.putLong(context, KEY_SHOWN_TIMES_PREFIX + qid, timesNew, PREF_NAME);
    }

    private static long getShowTimestamp(Context context, String qid) {
        return PreferenceUtil.getLong(context, KEY_SHOWN_COUNT_TS_PREFIX + qid, 0, PREF_NAME);
    }

    private static void saveShowTimestamp(Context context, String qid, long tsNew) {
        PreferenceUtil.putLong(context, KEY_SHOWN_COUNT_TS_PREFIX + qid, tsNew, PREF_NAME);
    }

}
