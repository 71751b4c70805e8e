package com.qihoo.gamecenter.sdk.support.goldstore.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.ExchangeRequest2;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.io.File;

/**
 * 金币商店的页面跳转与下载工具
 *
 * <p>The store pages run in the SDK's container activity, one function code each (see
 * UserCenterLauncher): 2075 store, 2076 delivery address, 2077 exchange result, 2078 exchange
 * record, 2079 gift detail, 2080 gold tasks. Web pages open in the SDK's web page (function code
 * 2049) or in the phone's browser; apps are fetched through the phone's app store.</p>
 */
public class GoldStoreHelper {

    private static final String TAG = "GoldStoreHelper";

    /** 确认地址 */
    private static final int FUNC_CODE_CONFIRM_ADDRESS = 2076;
    /** 兑换结果 */
    private static final int FUNC_CODE_CONFIRM_OK = 2077;
    /** 兑换记录 */
    private static final int FUNC_CODE_EXCHANGE_LOG = 2078;
    /** 礼包详情 */
    private static final int FUNC_CODE_GIFT_DETAIL = 2079;
    /** 赚金币任务列表 */
    private static final int FUNC_CODE_GOLDEARN_TASK_LIST = 2080;

    /**
     * 打开兑换记录
     */
    public static void openExchangeRecord(Context context) {
        startStorePage(context, FUNC_CODE_EXCHANGE_LOG, new Intent());
    }

    /**
     * 打开赚金币任务
     */
    public static void openEarnGold(Context context) {
        startStorePage(context, FUNC_CODE_GOLDEARN_TASK_LIST, new Intent());
    }

    /**
     * 打开礼包详情
     *
     * @param isBuy true when the gift was already exchanged, e.g. opened from the record
     */
    public static void openGiftDetail(Context context, String giftId, boolean isBuy) {
        if (TextUtils.isEmpty(giftId)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("gift_id", giftId);
        intent.putExtra("is_exchange_log", isBuy);
        startStorePage(context, FUNC_CODE_GIFT_DETAIL, intent);
    }

    /**
     * 实物兑换前填写收货地址
     */
    public static void showAddressDialog(Context context, ExchangeRequest2 request) {
        if (null == request) {
            return;
        }
        Intent intent = new Intent();
        putGift(intent, request);
        startStorePage(context, FUNC_CODE_CONFIRM_ADDRESS, intent);
    }

    /**
     * 显示兑换结果
     *
     * @param success false shows the not-enough-gold result
     * @param code the gift code of an exchanged gift, if any
     */
    public static void showExchangeResult(Context context, boolean success, ExchangeRequest2 request,
            String code) {
        Intent intent = new Intent();
        if (null != request) {
            putGift(intent, request);
        }
        intent.putExtra("gift_code", code);
        intent.putExtra("exchange_ok", success);
        startStorePage(context, FUNC_CODE_CONFIRM_OK, intent);
    }

    /**
     * 打开网址
     *
     * @param inSdk true opens the SDK's web page, false the phone's browser
     */
    public static void openUrl(Context context, String url, boolean inSdk) {
        if (!canOpenPage(context, url)) {
            SupportLogger.info(TAG, "can not open url: ", url);
            return;
        }
        if (inSdk) {
            openPage(context, url);
        } else {
            downloadInBrowser(context, url);
        }
    }

    /**
     * 是否可以打开网页：需要http(s)地址
     */
    public static boolean canOpenPage(Context context, String url) {
        return null != context && isWebUrl(url);
    }

    /**
     * 在SDK网页中打开
     */
    public static void openPage(Context context, String url) {
        if (!canOpenPage(context, url)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isLandscape(context));
        BBSHelper.openBbs(context, intent, url, "goldstore");
    }

    /**
     * 手机上是否有应用市场
     */
    public static boolean isAppStoreAvailable(Context context) {
        if (null == context) {
            return false;
        }
        Intent intent = buildStoreIntent(context.getPackageName());
        return null != intent.resolveActivity(context.getPackageManager());
    }

    /**
     * 在应用市场打开应用的页面
     *
     * @param autoDown whether the caller asks for the download to start
     * @param from where the request comes from, for the log
     */
    public static void openAppStore(Context context, String pname, boolean autoDown, int from) {
        SupportLogger.info(TAG, "openAppStore pname: ", pname, " autoDown: ", autoDown, " from: ", from);
        if (null == context || TextUtils.isEmpty(pname)) {
            return;
        }
        try {
            Intent intent = buildStoreIntent(pname);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            SupportLogger.error(TAG, "open app store error!", e);
        }
    }

    /**
     * 通过应用市场下载应用
     */
    public static void downloadInAppStore(Context context, String pname, boolean autoDown, int from) {
        openAppStore(context, pname, autoDown, from);
    }

    /**
     * 是否可以用浏览器下载：需要http(s)地址和浏览器
     */
    public static boolean canDownloadInBrowser(Context context, String url) {
        if (null == context || !isWebUrl(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return null != intent.resolveActivity(context.getPackageManager());
    }

    /**
     * 用浏览器打开下载地址
     *
     * @return true when a browser was started
     */
    public static boolean downloadInBrowser(Context context, String url) {
        if (!canDownloadInBrowser(context, url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            SupportLogger.error(TAG, "open browser error!", e);
        }
        return false;
    }

    /**
     * 应用的安装包是否已经下载：在下载目录里找包名相同的apk
     *
     * @param install whether to start installing the package found
     * @return true when a package was found
     */
    public static boolean tryHandleDownloaded(Context context, String pname, boolean install) {
        if (null == context || TextUtils.isEmpty(pname)) {
            return false;
        }
        File apk = findDownloadedApk(context, pname);
        if (null == apk) {
            return false;
        }
        SupportLogger.info(TAG, "found downloaded apk: ", apk.getPath());
        if (install) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable e) {
                SupportLogger.error(TAG, "install apk error!", e);
                return false;
            }
        }
        return true;
    }

    private static File findDownloadedApk(Context context, String pname) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File[] files = null == dir ? null : dir.listFiles();
            if (null == files) {
                return null;
            }
            PackageManager pm = context.getPackageManager();
            for (File file : files) {
                if (!file.isFile() || !file.getName().toLowerCase().endsWith(".apk")) {
                    continue;
                }
                PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
                if (null != info && pname.equals(info.packageName)) {
                    return file;
                }
            }
        } catch (Throwable e) {
            SupportLogger.error(TAG, "find downloaded apk error!", e);
        }
        return null;
    }

    private static Intent buildStoreIntent(String pname) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pname));
    }

    private static boolean isWebUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static void putGift(Intent intent, ExchangeRequest2 request) {
        intent.putExtra("gift_id", request.giftId);
        intent.putExtra("gift_name", request.name);
        intent.putExtra("gift_type", request.type);
        intent.putExtra("gift_icon", request.icon);
    }

    private static void startStorePage(Context context, int functionCode, Intent intent) {
        if (null == context) {
            return;
        }
        intent.putExtra("function_code", functionCode);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation", isLandscape(context));
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
