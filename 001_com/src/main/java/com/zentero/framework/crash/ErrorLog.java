package com.zentero.framework.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 崩溃与日志记录：写入应用私有目录 LOG_PATH 下的当前日志文件（currentLogName），save 后该文件
 * 待上传；send 把目录中的文件连同 fileInfo 所列文件传到 uploadUrl，成功后由调用方 deleteFiles。
 * 上传地址与签名密钥由宿主设置，未设置时不上传。
 */
public class ErrorLog {
    private static final String TAG = "ErrorLog";

    public static final String LOG_PREFIX = "crash_";

    // 日志目录，首次创建 ErrorLog 时按应用私有目录确定
    public static String LOG_PATH = "";

    // 当前写入的日志文件名
    public static String currentLogName = LOG_PREFIX + System.currentTimeMillis();

    // 上传地址与签名密钥
    public static String uploadUrl;
    public static String secretKey;

    // 单个附带文件最多上传的字节数
    private static final int MAX_FILE_BYTES = 64 * 1024;

    private final Context context;
    private final HashMap customInfo;
    private final HashMap fileInfo;
    private final String appId;

    public ErrorLog(Context context, HashMap customInfo, HashMap fileInfo, String appId) {
        this.context = context;
        this.customInfo = customInfo;
        this.fileInfo = fileInfo;
        this.appId = appId;
        if (TextUtils.isEmpty(LOG_PATH) && context != null) {
            LOG_PATH = new File(context.getFilesDir(), "crashlog").getAbsolutePath();
        }
    }

    private File currentFile() {
        File dir = new File(LOG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, currentLogName);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private void append(String text) {
        if (TextUtils.isEmpty(LOG_PATH)) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(currentFile(), true), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            Logger.e(TAG, "write log fail", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.e(TAG, "close log fail", e);
                }
            }
        }
    }

    public void writeLog(String message) {
        append(now() + " " + message + "\n");
    }

    public void writeException(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        append(now() + " exception\n" + sw.toString() + "\n");
    }

    /**
     * 当前日志写完：补上设备与自定义信息，此后该文件等待上传
     */
    public void save() {
        StringBuilder sb = new StringBuilder("--\n");
        sb.append("appid=").append(appId).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        if (customInfo != null) {
            Iterator it = customInfo.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        append(sb.toString());
    }

    private File[] logFiles() {
        File[] files = TextUtils.isEmpty(LOG_PATH) ? null : new File(LOG_PATH).listFiles();
        return files == null ? new File[0] : files;
    }

    public int getFileCount() {
        return logFiles().length;
    }

    /**
     * 上传全部日志文件与附带文件，服务器确认收到才返回 true
     */
    public boolean send() {
        if (TextUtils.isEmpty(uploadUrl) || secretKey == null || context == null) {
            Logger.d(TAG, "no upload address, logs kept");
            return false;
        }
        List<UploadPart> parts = new ArrayList<UploadPart>();
        File[] files = logFiles();
        for (int i = 0; i < files.length; i++) {
            parts.add(new UploadPart("log_" + i, readText(files[i], Integer.MAX_VALUE)));
        }
        if (fileInfo != null) {
            Iterator it = fileInfo.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                File f = new File(String.valueOf(e.getValue()));
                if (f.isFile()) {
                    parts.add(new UploadPart(String.valueOf(e.getKey()), readText(f)));
                }
            }
        }
        if (parts.isEmpty()) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", appId == null ? "" : appId);
        params.put("count", String.valueOf(files.length));
        return new HttpSender(secretKey).post(context, uploadUrl, params, parts.toArray(new UploadPart[parts.size()]));
    }

    public void deleteFiles() {
        for (File f : logFiles()) {
            if (!f.delete()) {
                Logger.d(TAG, "delete fail " + f.getName());
            }
        }
    }

    private static String readText(File f) {
        return readText(f, MAX_FILE_BYTES);
    }

    private static String readText(File f, int limit) {
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1 && out.size() < limit) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Logger.e(TAG, "read fail " + f.getName(), e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.e(TAG, "close fail", e);
                }
            }
        }
    }
}
