/*
 * Wraps the Weixin open SDK to send a web page link to a chat or to the timeline. A single static
 * instance holds the IWXAPI: getOrCreate builds and registers it on first use, release unregisters
 * and drops it, and each query or send first calls ensureRegistered, which retries a failed
 * registration. sendWebpage attaches a thumbnail taken from the given icon path or, failing that,
 * the app icon, and shrinks it when its PNG bytes exceed 32768. Requests and responses passed in
 * through handleIntent are forwarded to the callback given at creation. A separate static check,
 * cached after its first run, confirms the host app declares an exported WXEntryActivity.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeixinSharer implements IWXAPIEventHandler {

    private IWXAPI api = null;
    private Context context = null;
    /**
     * True only after registerApp succeeded, and api is non-null whenever this is true.
     */
    private boolean registered = false;
    private String appId = null;
    /**
     * May be null, in which case onReq and onResp are ignored.
     */
    WeixinCallback listener = null;
    private static WeixinSharer instance = null;
    /**
     * Both flags are static and the first answer is cached, so the context passed to later calls
     * is not consulted again.
     */
    private static boolean weixinAvailable = false;
    private static boolean availabilityChecked = false; // 是否检查过可用性

    /**
     * Replaces any existing instance after unregistering it. A failed registration is not
     * reported: the instance is still returned with registered false, and later calls retry.
     */
    private static WeixinSharer createInstance(Context c, String id, WeixinCallback l) {
        if (null != instance) {
            instance.unregister(); // 释放
        }
        instance = new WeixinSharer(c, id, l);
        instance.ensureRegistered(); // 注册
        return instance;
    }

    /** 获取单例 */
    public static WeixinSharer getInstance() {
        return instance;
    }

    /** 获取单例, 第一次调用时创建单例 */
    public static WeixinSharer getOrCreate(Context c, String id, WeixinCallback l) {
        if (null == instance) {
            createInstance(c, id, l);
        }
        return instance;
    }

    /** 反注册微信接口，释放微信资源 */
    public static void release() {
        // After this, getInstance returns null until getOrCreate runs again.
        if (null != instance) {
            instance.unregister();
            instance = null;
        }
    }

    /** 判断微信可用性 */
    public static boolean isWeixinAvailable(Context context) {
        if (availabilityChecked) return weixinAvailable;
        weixinAvailable = checkWXEntryActivity(context);
        availabilityChecked = true;
        return weixinAvailable;
    }

    /**
     * 检查 WXEntryActivity 是否存在而且有效
     */
    private static boolean checkWXEntryActivity(Context context) {

        // The entry class must sit in the host package's wxapi subpackage; for package
        // com.example.game the name is com.example.game.wxapi.WXEntryActivity.
        String wxEntry = context.getPackageName() + ".wxapi.WXEntryActivity";
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), wxEntry);
        // 检查是否存在
        try {
            // The class must load, must extend Activity and must resolve as an activity of this
            // package; any exception also counts as unavailable.
            Class<?> entryClass = Class.forName(wxEntry);
            if (Activity.class.isAssignableFrom(entryClass)) {
                if (null == intent.resolveActivity(context.getPackageManager())) {
                    SupportLogger.info("WeixinSharer", "can not resolve WXEntryActivty!");
                    return false;
                }
            } else {
                SupportLogger.info("WeixinSharer", "can not find WXEntryActivity class or it is not a activity");
                return false;
            }
        } catch (Throwable e) {
            SupportLogger.error("WeixinSharer", "check WXEntryActivty class error! ", e);
            e.printStackTrace();
            return false;
        }

        // 检查是否导出
        try {
            // The manifest entry must also be exported, because the activity has to be started
            // from outside the app.
            ActivityInfo info = context.getPackageManager().getActivityInfo(intent.getComponent(),
                    PackageManager.GET_ACTIVITIES);
            if (null == info) {
                SupportLogger.info("WeixinSharer", "can not find WXEntryActivity in manifest!");
                return false;
            } else if (!info.exported) {
                SupportLogger.info("WeixinSharer", "WXEntryActivity is not exported!");
                return false;
            }
        } catch (Throwable e) {
            SupportLogger.error("WeixinSharer", "check WXEntryActivity in manifest error!", e);
            e.printStackTrace();
            return false;
        }

        SupportLogger.info("WeixinSharer", "WXEntryActivity ok!");
        return true;
    }

    private WeixinSharer(Context c, String id, WeixinCallback l) {
        context = c;
        appId = id;
        registered = false;
        listener = l;
    }

    /** 初始化应用 */
    private boolean ensureRegistered() {
        // Safe to call repeatedly. An empty appId, a null api or a rejected registerApp leaves
        // registered false, so the next call tries again.
        if (registered) return true;

        if (TextUtils.isEmpty(appId)) return false;
        api = WXAPIFactory.createWXAPI(context, appId);
        if (null == api) return false;
        if (!api.registerApp(appId)) return false;
        registered = true;
        return true;
    }

    /** 注销 */
    private void unregister() {
        // Does nothing when not registered, so release and createInstance can call it without
        // checking.
        if (!registered) return;

        if (null != api) {
            api.unregisterApp();
            api = null;
        }
        registered = false;
    }

    /** 是否可以通过微信分享 */
    public boolean canShareWeixin() {
        SupportLogger.info("WeixinSharer", "can share wx entry!");

        // Three gates in order: registration, installed app, and API support. The first one that
        // fails returns false.
        if (!ensureRegistered()) {
            SupportLogger.info("WeixinSharer", "init failed!");
            return false;
        }

        if (!api.isWXAppInstalled()) {
            SupportLogger.info("WeixinSharer", "wei xin not installed!");
            return false;
        }

        if (!api.isWXAppSupportAPI()) {
            SupportLogger.info("WeixinSharer", "wei xin not support this sdk!");
            return false;
        }

        SupportLogger.info("WeixinSharer", "can share weixin true");
        return true;
    }

    /** 是否可以向朋友圈分享 */
    public boolean canShareTimeline() {
        SupportLogger.info("WeixinSharer", "can share timeline entry!");
        if (!canShareWeixin()) {
            SupportLogger.info("WeixinSharer", "can share weixin false");
            return false;
        }
        int version = api.getWXAppSupportAPI();
        SupportLogger.info("WeixinSharer", "weixin api ver: ", version);
        // The timeline also needs the reported support level to be at least 0x21020001; below
        // that, only chat sharing is allowed.
        if (version >= 0x21020001) {
            SupportLogger.info("WeixinSharer", "can share tl");
            return true;
        } else {
            SupportLogger.info("WeixinSharer", "can not share tl");
            return false;
        }
    }

    /**
     * 判断微信是否安装
     */
    public boolean isWeixinInstalled() {
        if (!ensureRegistered()) return false;
        return api.isWXAppInstalled();
    }

    /** 判断微信是否支持分享api */
    public boolean isWeixinSupportApi() {
        if (!ensureRegistered()) return false;
        return api.isWXAppSupportAPI();
    }

    /** 向朋友圈分享网页链接 */
    public boolean shareWebpageToTimeline(String url, String title, String desc, String icon) {
        if (!ensureRegistered()) return false;
        if (!canShareTimeline()) return false;

        return sendWebpage(url, title, desc, icon, true);
    }

    /** 向朋友分享网页链接 */
    public boolean shareWebpageToFriends(String url, String title, String desc, String icon) {
        if (!ensureRegistered()) return false;
        if (!canShareWeixin()) return false;
        return sendWebpage(url, title, desc, icon, false);
    }

    /** 分享网页链接 */
    private boolean sendWebpage(String url, String title, String desc, String icon,
            boolean timeline) {
        try {
            WXWebpageObject page = new WXWebpageObject();
            // The url, title and description are passed through unchanged, and any exception while
            // building or sending yields false.
            page.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(page);
            msg.title = title;
            msg.description = desc;
            Bitmap thumb = loadThumbBitmap(icon);
            // The thumbnail is optional; if neither the path nor the app icon gives a bitmap, the
            // message goes out without thumbData.
            if (null != thumb) {
                msg.thumbData = compressThumb(thumb);
                if (null != msg.thumbData) {
                    SupportLogger.info("WeixinSharer", "thumbdata size: ", msg.thumbData.length);
                } else {
                    SupportLogger.info("WeixinSharer", "thumbdata is null");
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current millisecond clock, so each
            // request gets a distinct tag.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // The flag picks the timeline scene or the chat session scene.
            req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;

            boolean res = api.sendReq(req);
            SupportLogger.info("WeixinSharer", "send reg res : ", res);
            return res;
        } catch (Throwable e) {
            SupportLogger.error("WeixinSharer",
                    "send web page error!" + e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * 获取图标数据，根据输入的路径或者安装包图标获取并压缩
     */
    private Bitmap loadThumbBitmap(String path) {

        // 根据输入的图标路径构造bitmap
        Bitmap retBmp = loadBitmapFromPath(path);

        // Falls back to the app's launcher icon when the path gives no bitmap.
        if (null == retBmp) {
            retBmp = loadPackageIcon();
        }

        return retBmp;
    }

    /**
     * 将给定的bitmap转换为byte数组，必要时压缩
     */
    private byte[] compressThumb(Bitmap bmp) {
        SupportLogger.info("WeixinSharer", "getShareIconThrumbData entry!");
        // Both branches recycle the input bitmap, so the caller must not reuse it. For example, a
        // 20000-byte PNG is returned as is, while a 50000-byte one goes through compressBitmap
        // with a 30720 target and is re-encoded.
        if (null == bmp) return null;

        byte[] ret = bitmapToBytes(bmp, false);
        SupportLogger.info("WeixinSharer", "stream length: ", ret.length);

        // If bitmap length is too large, compress it.
        if (ret != null && ret.length > 32768L) {
            SupportLogger.info("WeixinSharer", "stream length to large, compress");
            Bitmap compressBmp = ImageFiles.compressBitmap(bmp, 30720L);
            bmp.recycle();
            bmp = null;
            ret = bitmapToBytes(compressBmp, true);
            SupportLogger.info("WeixinSharer", "compressed stream length: ", ret.length);
        } else {
            bmp.recycle();
            bmp = null;
        }

        return ret;
    }

    /**
     * 从文件路径获取并初步压缩bitmap
     */
    private Bitmap loadBitmapFromPath(String path) {
        SupportLogger.info("WeixinSharer", "getShareBmpFromPath Entry! path = ", path);
        try {
            // A file that fails the name or existence check gives null, which sends
            // loadThumbBitmap to the package icon.
            if (!ImageFiles.isValidImageFile(path)) {
                SupportLogger.info("WeixinSharer", "file not exist or name invalid");
                return null;
            }

            // Files that can be loaded directly are decoded as is; others are decoded with a 30720
            // size target.
            if (ImageFiles.canLoadDirectly(path)) {
                SupportLogger.info("WeixinSharer", "load file directly");
                return BitmapUtils.decodeFile(path, false);
            } else {
                SupportLogger.info("WeixinSharer", "load file with compress");
                return ImageFiles.loadCompressedBitmap(path, 30720L);
            }
        } catch (Throwable e) {
            SupportLogger.error("WeixinSharer", "get Bmp from path error!", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取安装包图标，转换成bitmap
     */
    private Bitmap loadPackageIcon() {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            Drawable d = info.loadIcon(pm);

            // Draws the icon drawable into an ARGB_8888 bitmap at its intrinsic size. A drawable
            // with no intrinsic size makes createBitmap throw, which is caught and returns null.
            Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(canvas);
            return b;
        } catch (Throwable e) {
            SupportLogger.error("WeixinSharer", "getPackgeIconBmp error!", e);
        }

        return null;
    }

    /**
     * 将位图转换成byte数组
     */
    private byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes as PNG, which is lossless, so the quality value has no effect on size.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Only compressThumb's compressed bitmap is recycled here, since it has no other owner.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /** 构造微信api所用transaction */
    private String buildTransaction(final String type) {
        // A null type gives just the millisecond clock; otherwise the type is prefixed to it.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    @Override
    public void onReq(BaseReq req) {
        if (null != listener) {
            listener.onWeixinReq(req);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (null != listener) {
            listener.onWeixinResp(resp);
        }
    }

    /** 交由API处理返回结果 */
    public void handleIntent(Intent intent) {
        // Needs a registered instance with a non-null api; passing this as the handler routes the
        // result to onReq or onResp and from there to the listener.
        api.handleIntent(intent, this);
    }

    /** 微信分享回调 */
    public interface WeixinCallback {

        /** 微信分享返回 */
        public void onWeixinResp(BaseResp resp);

        /** 微信分享请求 */
        public void onWeixinReq(BaseReq req);
    }
}
