/*
 * Gathers static helpers for the payment screens: XML POST over HTTP, px/dp/sp conversion,
 * keyboard and orientation handling, parameter signing, AES encryption of selected request
 * parameters, password rules, SMS code extraction and native library loading. Two static counters
 * hand out increasing ints. loadNativeLib calls getSoLibPath, fileExistsInFiles, isSameFileMd5 and
 * copyAssetToFile in that order, so the library file in the app files directory matches the asset
 * before System.load runs. getSecureParams moves keys out of the caller's map into an encrypted
 * string, so the map is changed by the call.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import com.zentero.framework.MD5;
import com.zentero.framework.Logger;
import com.zentero.framework.util.BinaryEncoder;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayUtils {

    private static final String TAG = "PPUtils";
    /**
     * Both counters start at 1 and are shared by every caller in the process; each next call
     * returns the current value, then increments it, giving 1, 2, 3 and so on.
     */
    private static int sequence = 1;
    private static int secondSequence = 1;

    public static int nextSequence() {
        return sequence++;
    }

    public static int nextSecondSequence() {
        return secondSequence++;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. It closes both streams, including the
     * caller's input stream, before returning the collected bytes.
     */
    public static byte[] readStreamBytes(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        inputStream.close();
        return bos.toByteArray();
    }

    /**
     * Encodes content in the given charset and sends it as the POST body with a matching
     * Content-Type and a Content-Length in bytes. It returns the response body only for HTTP 200;
     * any other status gives null. Only the connect timeout is set here.
     */
    public static byte[] postXml(String address, String content, String charset)
            throws IOException {
        byte[] stringbyte = content.getBytes(charset);
        HttpURLConnection connection = (HttpURLConnection) SdkServer.open(address);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type",
                "text/xml; charset=" + charset);
        connection.setRequestProperty("Content-Length",
                String.valueOf(stringbyte.length));
        connection.setConnectTimeout(5000);
        // The body has to be fully written and closed before getResponseCode, which completes the
        // request and waits for the reply.
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(stringbyte);
        outputStream.flush();
        outputStream.close();
        byte[] resByte = null;
        if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
            InputStream inputStream = connection.getInputStream();
            resByte = readStreamBytes(inputStream);
        }
        return resByte;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 31 px at
        // density 2.0 gives 15.5 + 0.5, which becomes 16.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int standardWidth = (width > height) ? height : width;
        // Unlike plain dp scaling, the result is also multiplied by the shorter screen side in dp
        // divided by 360. For 10 dp at density 3.0, a 1080x1920 screen gives 10*3*(360/360) = 30
        // px, while a 1440x2560 screen gives 10*3*(480/360) = 40 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density
                * (standardWidth / metrics.density / 360.0f) + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so 14 sp at a scaledDensity of 3.0
        // gives 42 px.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Draws the drawable at its intrinsic size. ARGB_8888 is used when the drawable is not
        // opaque so transparency survives, and the smaller RGB_565 otherwise. A drawable that
        // reports no intrinsic size (-1) gives a non-positive width, which createBitmap rejects.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager im = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // Nothing is hidden when no view has focus or the window has no token, because
            // hideSoftInputFromWindow needs the focused window's token. Exceptions are logged, not
            // thrown.
            if (view == null || im == null) {
                return;
            }
            IBinder iBinder = view.getWindowToken();
            if (iBinder != null) {
                im.hideSoftInputFromWindow(iBinder,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    /**
     * Builds key=value pairs sorted by key in String order and joins them with '&'. appKey is
     * appended directly with no separator, and the framework MD5 of that text is returned. For
     * example, {b=2, a=1} with key K signs "a=1&b=2K". A null value appears as the text "null".
     */
    public static String signParams(HashMap<String, String> params, String appKey) {
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });

        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> entry : list) {
            paramString.append(entry.getKey()).append("=")
                    .append(entry.getValue()).append("&");
        }
        // Drops the trailing '&' so appKey follows the last value directly; an empty map signs
        // appKey alone.
        if (paramString.toString().endsWith("&")) {
            paramString.deleteCharAt(paramString.length() - 1);
        }
        paramString.append(appKey);
        String MD5Sign = MD5.getMD5(paramString.toString());
        Logger.i(TAG, "MD5Sign=" + MD5Sign);
        return MD5Sign;
    }

    public static String getFixedNumber(String message, int codeLength) {
        if (message == null || codeLength <= 0 || message.length() < codeLength) {
            return null;
        }
        Logger.i(TAG, "getFixedNumber, str is : " + message);
        String codeRegex = codeLength + "}";
        Pattern newPattern = Pattern.compile("" + codeRegex);
        Matcher newMatcher = newPattern.matcher(message);
        String code = null;
        // Only the first match is used because the loop breaks after it; code stays null when
        // nothing matches.
        while (newMatcher.find()) {
            int group_start = newMatcher.start();
            int group_end = group_start + newMatcher.group().length();
            code = message.substring(group_start, group_end);
            break;
        }
        return code;
    }

    /**
     * Keys that getSecureParams moves into the encrypted part, taken in array order: these reset
     * fields first, then the device and client fields in commonParamKeys.
     */
    private static String[] resetKeys = new String[]{"reset_question",
            "reset_answer", "reset_smscode",
            "reset_paypass", "reset_paypass_md5"};

    private static String[] commonParamKeys = new String[]{"imei",
            "imsi", "client_ip",
            "mac", "version", "isapk", "os_version", "phone_type", "lineNum", "location", "citycode"};

    /**
     * Passes params to RiskInfoUtil.fillRiskInfo first, so anything it puts in the map is also
     * considered. Then, for each listed key the map holds, it appends key=value to a query string
     * and removes the key, so those values leave the plain parameters. For example, a map holding
     * reset_answer=x and imei=1 yields the plain text "reset_answer=x&imei=1".
     */
    public static String getSecureParams(Context context, HashMap<String, String> params, String key) {
        try {
            RiskInfoUtil riskInfoUtil = new RiskInfoUtil(context.getApplicationContext());
            riskInfoUtil.fillRiskInfo(params);
            StringBuilder urlParam2SecurePart = new StringBuilder();
            for (int i = 0; i < resetKeys.length; i++) {
                if (params.containsKey(resetKeys[i])) {
                    urlParam2SecurePart.append(resetKeys[i]).append("=").append(params.get(resetKeys[i])).append("&");
                    params.remove(resetKeys[i]);
                }
            }
            for (int i = 0; i < commonParamKeys.length; i++) {
                if (params.containsKey(commonParamKeys[i])) {
                    urlParam2SecurePart.append(commonParamKeys[i]).append("=")
                            .append(params.get(commonParamKeys[i])).append("&");
                    params.remove(commonParamKeys[i]);
                }
            }
            // Removes the final '&'; when no listed key was present, the text to encrypt is empty.
            int len = urlParam2SecurePart.length();
            if (len > 0) {
                urlParam2SecurePart.deleteCharAt(len - 1);
            }
            // key must have at least 16 characters, or substring throws. The first 16 characters
            // and the remainder are passed as the two key arguments of an AES/CBC/PKCS5Padding
            // cipher, and BinaryEncoder turns the ciphertext into a string.
            AesCrypto crypto = new AesCrypto(key
                    .substring(0, 16), key.substring(16, key
                    .length()), "AES/CBC/PKCS5Padding", 128);
            return BinaryEncoder.encode(crypto.encrypt(urlParam2SecurePart
                    .toString()));
        } catch (Exception e) {
            // On failure the map gets an empty isapk entry if it has none, and the exception is
            // rethrown. Keys already removed from params are not put back.
            if (!params.containsKey("isapk")) {
                params.put("isapk", "");
            }
            throw e;
        }
    }

    /**
     * An empty sequence returns true here and in the two checks below, because the loop finds
     * nothing to reject. Character.isDigit and isLetter accept Unicode digits and letters, not
     * only ASCII ones.
     */
    public static boolean isAllDigits(CharSequence str) {
        int length = str.length();
        for (int i = 0; i < length; ++i) {
            char c = str.charAt(i);
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllLetters(CharSequence str) {
        int length = str.length();
        for (int i = 0; i < length; ++i) {
            char c = str.charAt(i);
            if (!Character.isLetter(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts any char that is neither a digit nor a letter as a symbol, spaces included: "a1"
     * gives false and "#! " gives true.
     */
    public static boolean isAllSymbols(CharSequence str) {
        int length = str.length();
        for (int i = 0; i < length; ++i) {
            char c = str.charAt(i);
            if (Character.isDigit(c) || Character.isLetter(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the rules in a fixed order and returns the message text of the first rule broken, or
     * the empty string when all pass. The password must be 6 to 18 chars and not only digits,
     * letters or symbols. It must not equal a non-empty username or old password, and it must
     * equal the retry entry. newPass must not be null. For example, "abc12" fails on length, and
     * "abcdef" then fails the mixed-type rule.
     */
    public static String validateNewPassword(String newPass, String retryNewPass,
                                             String username, String oldPass) {
        if (newPass.length() < 6 || newPass.length() > 18) {
            return TextResources.getString(TextResources.StringKey.error_set_pwd_length);
        }
        if ((isAllDigits(newPass)) || (isAllLetters(newPass))
                || (isAllSymbols(newPass))) {
            return TextResources
                    .getString(TextResources.StringKey.error_set_pwd_two_format);
        } else if (!TextUtils.isEmpty(username) && newPass.equals(username)) {
            return TextResources
                    .getString(TextResources.StringKey.error_set_pwd_same_username);
        } else if (!TextUtils.isEmpty(oldPass) && newPass.equals(oldPass)) {
            return TextResources.getString(TextResources.StringKey.error_set_pwd_samepwd);
        } else if (!newPass.equals(retryNewPass)) {
            return TextResources.getString(TextResources.StringKey.error_set_pwd_pwddif);
        }
        return "";
    }

    /**
     * Looks up the platform's internal status_bar_height dimension id by reflection and resolves
     * it to pixels for this context. Any failure is printed and 0 is returned, so 0 also means the
     * lookup failed.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int sbarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbarHeight;
    }

    /**
     * 根据错误码 获取错误提示
     */
    public static String getErrorMessage(int errorCode) {
        String message = "";
        if (errorCode == 2) {
            message = "";
        } else if (errorCode == 3) {
            message = "";
        } else if (errorCode == 5) {
            message = "";
        } else if (errorCode == 4) {
            message = "";
        } else if (errorCode == -1) {
            message = "";
        } else if (errorCode == 6) {
            message = "";
        } else if (errorCode == 7) {
            message = "";
        } else if (errorCode == 8) {
            message = "";
        }
        return message;
    }

    /**
     * 为intent 填入错误信息
     */
    public static Intent combineErrorIntent(Intent intent, ErrorModel model) {
        Logger.d(TAG, "combineErrorIntent model " + model.errorMsg);
        Logger.d(TAG, "combineErrorIntent model " + model.pcErrorCode);
        Logger.d(TAG, "combineErrorIntent model " + model.ucErrorCode);
        // Only the code that matches errorType is added: pc_error_code for PC, uc_error_code for
        // UC, and neither for any other type. error_msg is added only when non-empty. model must
        // not be null, and the same intent is returned.
        if (model.errorType == BlankAct.ErrorType.PC) {
            intent.putExtra("pc_error_code", model.pcErrorCode);
        } else if (model.errorType == BlankAct.ErrorType.UC) {
            intent.putExtra("uc_error_code", model.ucErrorCode);
        }
        if (!TextUtils.isEmpty(model.errorMsg)) {
            intent.putExtra("error_msg", model.errorMsg);
        }
        return intent;
    }

    public static void broadcastWithAction(Context context, Intent intent, String action) {
        // The action is the package name with action appended directly, so callers pass the suffix
        // including its separator: package com.example with ".PAY" gives "com.example.PAY". Any
        // action already on the intent is replaced.
        intent.setAction(context.getPackageName() + action);
        context.sendBroadcast(intent);
    }

    public static int getScreenOrientation(Context context) {
        int rotation = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();

        int orientation = Configuration.ORIENTATION_PORTRAIT;
        // Rotations of 0 and 180 degrees map to portrait and 90 and 270 to landscape; any other
        // value keeps the portrait default.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                orientation = Configuration.ORIENTATION_PORTRAIT;
                break;

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
        }
        return orientation;
    }

    public static Configuration fixOrientation(Context context, Configuration configuration) {
        Configuration fixedConfig = configuration;
        // Any value other than landscape or portrait, such as ORIENTATION_UNDEFINED, is replaced
        // by the orientation derived from display rotation. The passed Configuration object itself
        // is changed and returned.
        if (fixedConfig.orientation != Configuration.ORIENTATION_LANDSCAPE
                && fixedConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            fixedConfig.orientation = getScreenOrientation(context);
        }
        return fixedConfig;
    }

    public static Configuration getOrientedConfiguration(Context context) {
        // The object returned by getConfiguration is changed in place by fixOrientation.
        return fixOrientation(context, context.getResources()
                .getConfiguration());
    }

    //加载滚动框
    public static void scrollViewDelayed(final Activity activity, final CustomScrollView scrollView, final int top, final int bottom) {
        scrollView.setEnabled(true);
        scrollView.setVerticalScrollBarEnabled(false);
        // Sleeps about 100 ms off the UI thread, then runs scrollToRange(0, top, bottom) on the UI
        // thread through runOnUiThread, since view calls belong there. An interrupted sleep is
        // printed, and the scroll still happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        scrollView.scrollToRange(0, top, bottom);
                    }
                });
            }
        }).start();
    }

    // 从asset文件夹copy文件到files文件夹下
    public static void copyAssetToFile(Context context, String assetPath, String dstFileName) {
        Logger.e(TAG, "enter copyAssetstoFile.");
        InputStream in = null;
        FileOutputStream fout = null;
        try {
            in = context.getAssets().open(assetPath);
            // MODE_PRIVATE replaces any existing file of that name in the app files directory. A
            // failure while copying is only logged, so the caller is not told.
            fout = context.openFileOutput(dstFileName, Context.MODE_PRIVATE);
            byte[] buf = new byte[1024];
            int bLen = -1;
            while ((bLen = in.read(buf)) != -1) {
                fout.write(buf, 0, bLen);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        } finally {
            // Closes both streams whichever step failed, skipping any that never opened.
            try {
                if (in != null) {
                    in.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forms the asset path with Build.CPU_ABI as the folder and "lib" plus libName as the file
     * name. Only when CPU_ABI is empty does it use the folder "so/armeabi" instead.
     */
    private static String getSoLibPath(String libName) {
        String cpuAbi = "";
        cpuAbi = Build.CPU_ABI;
        String libPath = "";
        String realLibName = "lib" + libName + "";
        if (TextUtils.isEmpty(cpuAbi)) {
            libPath = "so/" + "armeabi" + "/" + realLibName;
        } else {
            libPath = cpuAbi + "/" + realLibName;
        }
        return libPath;
    }

    private static boolean fileExistsInFiles(Context context, String libName) {
        // Checks the bare libName, not the asset path, because copyAssetToFile saves the copy
        // under libName.
        File f = new File(context.getFilesDir().getPath() + "/" + libName);
        return f.exists();
    }

    /**
     * Hashes the asset and the local copy with Md5Util.computeStreamMd5 and returns whether the
     * two strings match. Read failures are logged, and the comparison still runs.
     */
    private static boolean isSameFileMd5(Context context, String assetPath, String dstFileName) {
        InputStream in = null;
        InputStream localIn = null;
        String assetsmd5 = "";
        String localmd5 = "";
        try {
            in = context.getAssets().open(assetPath);
            assetsmd5 = Md5Util.computeStreamMd5(in);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            localIn = context.openFileInput(dstFileName);
            localmd5 = Md5Util.computeStreamMd5(localIn);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        } finally {
            try {
                localIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.e(TAG, "ifSameFile assetsmd5 : " + assetsmd5);
        Logger.e(TAG, "ifSameFile localmd5 : " + localmd5);
        return assetsmd5.equals(localmd5);

    }

    /**
     * Copies the library from assets when it is missing from the files directory, and deletes and
     * recopies it when its MD5 differs from the asset's. It then loads it with System.load, which
     * needs the full file path and throws UnsatisfiedLinkError if the file cannot be loaded.
     */
    public static void loadNativeLib(Context context, String libName) {
        String libPath = getSoLibPath(libName);
        if (!fileExistsInFiles(context, libName)) {
            Logger.e(TAG, "loadLib !ifHasSoLib");
            copyAssetToFile(context, libPath, libName);
        } else {
            if (!isSameFileMd5(context, libPath, libName)) {
                Logger.e(TAG, "loadLib !ifSameFile");
                File f = new File(context.getFilesDir().getPath() + "/" + libName);
                f.delete();
                copyAssetToFile(context, libPath, libName);
            } else {
                Logger.e(TAG, "loadLib no copy");
            }
        }
        Logger.e(TAG, "loadLib try real load.");
        System.load(context.getFilesDir().getPath() + "/" + libName);
    }

    /**
     * Pulls a verification code out of an SMS body by looking for marker strings from
     * TextResources. It cuts the text from a marker onward and takes the first match from
     * getFixedNumber.
     */
    public static class SmsFilter {
        public static final String TAG = "SMSFilter";

        public static String extractVerificationCode(Context context, String fullMsgText, int codeLength) {
            String tempCode = null;
            // A non-positive codeLength falls back to a six-character code.
            if (codeLength <= 0) {
                codeLength = 6;
            }
            try {
                // Branches are tried in order, and the first whose markers are all present wins.
                // Text before the marker is dropped so an earlier number in the message is not
                // taken. A message that matches no branch, or null text whose exception is caught
                // and logged, gives null.
                if (fullMsgText.contains(TextResources.getString(TextResources.StringKey.message_tag_1)) && fullMsgText.contains(TextResources.getString(TextResources.StringKey.message_tag_2))) {
                    int index = fullMsgText.indexOf(TextResources.getString(TextResources.StringKey.message_tag_1));
                    fullMsgText = fullMsgText.substring(index, fullMsgText.length());
                    tempCode = getFixedNumber(fullMsgText, codeLength);
                } else if (fullMsgText.contains(TextResources.getString(TextResources.StringKey.message_tag_3)) && fullMsgText.contains(TextResources.getString(TextResources.StringKey.message_tag_5))) {
                    int index = fullMsgText.indexOf(TextResources.getString(TextResources.StringKey.message_tag_3));
                    fullMsgText = fullMsgText.substring(index, fullMsgText.length());
                    tempCode = getFixedNumber(fullMsgText, codeLength);
                } else if (fullMsgText.contains(TextResources.getString(TextResources.StringKey.message_tag_1)) && fullMsgText.contains(TextResources.getString(TextResources.StringKey.message_tag_4))) {
                    int index = fullMsgText.indexOf(TextResources.getString(TextResources.StringKey.message_tag_1));
                    fullMsgText = fullMsgText.substring(index, fullMsgText.length());
                    tempCode = getFixedNumber(fullMsgText, codeLength);
                } else if (fullMsgText.contains(TextResources.getString(TextResources.StringKey.message_tag_6))) {
                    int index = fullMsgText.indexOf(TextResources.getString(TextResources.StringKey.message_tag_3));
                    fullMsgText = fullMsgText.substring(index, fullMsgText.length());
                    tempCode = getFixedNumber(fullMsgText, codeLength);
                } else if (fullMsgText.contains(TextResources.getString(TextResources.StringKey.message_tag_7))) {
                    int index = fullMsgText.indexOf(TextResources.getString(TextResources.StringKey.message_tag_7));
                    fullMsgText = fullMsgText.substring(index, fullMsgText.length());
                    tempCode = getFixedNumber(fullMsgText, codeLength);
                } else {
                    Logger.v(TAG, "not our message.");
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            }
            return tempCode;
        }
    }

}
