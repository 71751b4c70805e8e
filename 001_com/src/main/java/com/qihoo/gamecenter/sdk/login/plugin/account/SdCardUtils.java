/*
 * Keeps one encoded account string across sessions in a small JSON file, {"p": value}, inside a
 * hidden SDK folder on external storage, with the plugin preference store as fallback and a static
 * field as in-memory cache. saveQtAccount encodes the value with PasswordEncoder and writes the
 * file, uses the preference only when that write does not succeed, and then updates the cache.
 * loadQtAccount looks in the cache, then the file, then the preference, and caches what it finds.
 * isSameQtAccount encodes a candidate and compares it with the loaded value; the two folder
 * getters return storage paths, or null when storage is not mounted.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.CharBuffer;

import org.json.JSONObject;

public class SdCardUtils {

    /**
     * Holds the encoded account, never the plain one. A non-empty value makes loadQtAccount return
     * at once without touching the file or preference; saveQtAccount and loadQtAccount both set
     * it.
     */
    private static String cachedQtAccount = null;

    public static void saveQtAccount(Context context, String qtAcc) {
        Logger.debug("SDCardCfgMgr", new Object[]{"saveQTLoginAccount Entry account : " + qtAcc});
        String encodePtAcc = qtAcc;
        // A null or empty account skips encoding and is stored as given.
        if (!TextUtils.isEmpty(qtAcc)) {
            encodePtAcc = PasswordEncoder.encode(qtAcc);
            Logger.debug("SDCardCfgMgr", new Object[]{"encode: " + encodePtAcc});
        }
        boolean isOK = false;
        try {
            // Only the literal state "mounted" enables the file path; any other state goes to the
            // preference fallback below.
            boolean sdcardExist = Environment.getExternalStorageState().equals("mounted");

            if (sdcardExist) {
                String cacheFolder  = Environment.getExternalStorageDirectory() + "/" + ".360gamecentersdk";
                File folder = new File(cacheFolder);
                if(!folder.exists() || folder.isFile()) {
                    folder.mkdirs();
                }
                File file = new File(cacheFolder + "/config");
                // The old file is deleted and recreated so only the new JSON remains; success
                // counts only if the file exists after createNewFile and the write completes.
                if(file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                if(file.exists()) {
                    JSONObject json = new JSONObject();
                    json.put("p", encodePtAcc);
                    FileOutputStream fos = new FileOutputStream(file, false);
                    fos.write(json.toString().getBytes());
                    fos.close();
                    isOK = true;
                    Logger.debug("SDCardCfgMgr", new Object[]{"save qt account in sdcard ok!"});
                }
            }
        } catch (Exception e) {
            Logger.error("SDCardCfgMgr", "", e);
        }
        // The preference is written only when storage was unmounted or the file path threw or
        // failed, so after a successful file save the preference keeps whatever it held before.
        if(!isOK) {
            Logger.debug("SDCardCfgMgr", new Object[]{"save qt account in sdcard failed, save at preference!"});
            LocalCache.setPluginString(context, "qt_login_account", encodePtAcc);
        }
        // The cache is updated whichever store received the value.
        cachedQtAccount = encodePtAcc;

    }

    public static String loadQtAccount(Context context) {
        Logger.debug("SDCardCfgMgr", new Object[]{"get QT account entry"});
        //先检查内存里是否有，再检查文件
        if(!TextUtils.isEmpty(cachedQtAccount)) {
            Logger.debug("SDCardCfgMgr", new Object[]{"get qt account from cache: " + cachedQtAccount});
            return cachedQtAccount;
        }
        FileReader fr = null;
        String account = null;
        try {
            boolean sdcardExist = Environment.getExternalStorageState().equals("mounted");

            if (sdcardExist) {
                String persistPath  = Environment.getExternalStorageDirectory() + "/" + ".360gamecentersdk" + "/" + "config";
                File file = new File(persistPath);
                if(file.exists()) {
                    long fileLen = file.length();
                    Logger.debug("SDCardCfgMgr", new Object[]{"file len: " + Long.toString(fileLen)});
                    // Files longer than 50 bytes are not read, and the lookup falls through to the
                    // preference.
                    if (fileLen <= 50) {
                        fr = new FileReader(file);
                        CharBuffer cb = CharBuffer.allocate((int)file.length());
                        fr.read(cb);
                        String result = new String(cb.array());
                        JSONObject json = new JSONObject(result);
                        // A missing "p" key yields an empty string, which also leads to the
                        // preference fallback below.
                        String encPtAcc = json.optString("p", "");
                        Logger.debug("SDCardCfgMgr", new Object[]{"read qt account: " + encPtAcc});
                        account = encPtAcc;
                    } else {
                        Logger.debug("SDCardCfgMgr", new Object[]{"file too long!"});
                    }
                } else {
                    Logger.debug("SDCardCfgMgr", new Object[]{"qt account not exist in sdcard"});
                }
            }
        } catch (Exception e) {
            Logger.error("SDCardCfgMgr", "", e);
        } finally {
            if(fr != null) {
                try {
                    fr. close();
                } catch (Exception e1) {

                }
            }
        }
        // Also reached when storage is unmounted or reading threw. The preference value, possibly
        // null, becomes the cache, and an empty cache lets the next call try the file again.
        if(TextUtils.isEmpty(account)) {
            account = LocalCache.getPluginString(context, "qt_login_account");
            Logger.debug("SDCardCfgMgr", new Object[]{"get from sdcard read preference: " + account});
        }
        cachedQtAccount = account;
        return cachedQtAccount;
    }

    public static boolean isSameQtAccount(Context context, String account) {
        if(TextUtils.isEmpty(account)) {
            return false;
        }
        // Both sides are compared in encoded form, case-insensitively, so the candidate is encoded
        // the same way saveQtAccount does; an empty candidate or no stored value gives false.
        String encodeAcc = PasswordEncoder.encode(account);
        String oldEncodeAcc = loadQtAccount(context);
        if (TextUtils.isEmpty(oldEncodeAcc)) {
            return false;
        }
        return encodeAcc.equalsIgnoreCase(oldEncodeAcc);
    }


    public static String getCacheFolder(Context activity) {
        Logger.debug("SDCardCfgMgr", new Object[]{"getUserCacheFolder Entry!"});
        try {
            boolean sdcardExist = Environment.getExternalStorageState().equals(
                    "mounted");

            // Returns null when external storage is not mounted or reading its state throws; the
            // folder is not created here.
            if (!sdcardExist) {
                return null;
            }

            return Environment.getExternalStorageDirectory() + "/" + ".360gamecentersdk";
        } catch (Exception e) {
            Logger.error("SDCardCfgMgr", "getUserCacheFolder exception", e);

        }
        return null;
    }

    public static String getPackageCacheFolder(Context activity) {
        Logger.debug("SDCardCfgMgr", new Object[]{"getUserCacheFolder Entry!"});
        try {
            boolean sdcardExist = Environment.getExternalStorageState().equals(
                    "mounted");

            if (!sdcardExist) {
                return null;
            }

            // Same root as getCacheFolder with the app's package name as a subfolder; nothing is
            // created on disk.
            return Environment.getExternalStorageDirectory() + "/" + ".360gamecentersdk" + File.separator + activity.getPackageName();
        } catch (Exception e) {
            Logger.error("SDCardCfgMgr", "getUserCacheFolder exception", e);

        }
        return null;
    }
}
