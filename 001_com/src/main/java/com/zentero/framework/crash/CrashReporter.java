/*
 * Records crash logs and exceptions through ErrorLog and uploads the saved files on a background
 * thread. init must run first, because each SendTask and handleException build an ErrorLog from
 * the context, custom info, file info and app id held by the singleton. handleException only
 * writes, under the shared lock. A SendTask started with start() runs process(), which writes
 * under that same lock and then uploads under a separate send lock. sendPending starts a task with
 * an empty message, so it writes nothing and only checks whether saved files are due for upload.
 */
package com.zentero.framework.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.io.File;
import java.util.HashMap;

public class CrashReporter
{
  private static CrashReporter instance;
  /**
   * Guards ErrorLog writes in handleException and the first half of process(); being static, it is
   * shared by the singleton and every task.
   */
  private static Object lock = new Object();
  /**
   * Held only for the upload, the SEND_TIME write and the delete, so a write under lock can go
   * ahead while another thread is sending.
   */
  private static Object sendLock = new Object();
  private Context context;
  private HashMap customInfo;
  private HashMap fileInfo;
  private String appId;

  public static CrashReporter getInstance()
  {
    if (instance == null) {
      instance = new CrashReporter();
    }
    return instance;
  }

  /**
   * The fields are stored as given; a task or handleException that runs before this call builds
   * its ErrorLog from null values.
   */
  public void init(Context paramContext, HashMap customInfo, HashMap fileInfo, String appId)
  {
    this.context = paramContext;
    this.customInfo = customInfo;
    this.fileInfo = fileInfo;
    this.appId = appId;
  }

  public SendTask createLogTask(String paramString)
  {
    return new SendTask(this.context, paramString);
  }

  public SendTask createExceptionTask(Throwable paramThrowable)
  {
    return new SendTask(this.context, paramThrowable);
  }

  /**
   * Uses the singleton rather than this; process() skips an empty message, so the task only checks
   * for existing files and uploads them.
   */
  public void sendPending() {
    if (instance != null)
      instance.createLogTask("").start();
  }

  /**
   * No upload happens here; the written exception waits until a SendTask finds files due for
   * sending.
   */
  public void handleException(Throwable paramThrowable)
  {
    synchronized (lock)
    {
      ErrorLog elog = new ErrorLog(this.context, this.customInfo, this.fileInfo, this.appId);
      elog.writeException(paramThrowable);
    }
  }

  private CrashReporter()
  {
  }

  /**
   * Thread that runs process() once; the four boolean switches all start true and nothing in this
   * class changes them, so every write, check, send and delete step is enabled.
   */
  public class SendTask extends Thread
  {
    Context context;
    ErrorLog errorLog;
    String logMessage;
    Throwable throwable;
    /**
     * With the value 1, the retry loop in process() calls send at most once.
     */
    private int retryCount = 1;
    public final String dirtyFlag = "DIRTY_FLAG";
    public final String threadName = "handleThread";
    public final int retryThreshold = 300;
    private boolean sendEnabled = true;
    private boolean checkEnabled = true;
    private boolean sendAllowed = true;
    private boolean deleteAllowed = true;

    public SendTask(Context paramContext, String paramString)
    {
      this.context = paramContext;
      this.logMessage = paramString;
      this.errorLog = new ErrorLog(this.context, CrashReporter.this.customInfo, CrashReporter.this.fileInfo, CrashReporter.this.appId);
    }

    public SendTask(Context paramContext, Throwable paramThrowable)
    {
      this.context = paramContext;
      this.throwable = paramThrowable;
      this.errorLog = new ErrorLog(this.context, CrashReporter.this.customInfo, CrashReporter.this.fileInfo, CrashReporter.this.appId);
    }

    // Writes the pending log or exception, then uploads the saved files and deletes them once sent.
    private void process()
    {
      // Stays false when checkEnabled is off or no files are due, and then the send block returns
      // without uploading.
      boolean needSendFile = false;
      boolean send = false;
      synchronized (CrashReporter.lock)
      {
        if (this.errorLog == null) {
          Logger.d("handleThread", "process, elog == null");
          return;
        }
        if ((!TextUtils.isEmpty(this.logMessage)) && (this.sendEnabled)) {
          this.errorLog.writeLog(this.logMessage);
        }
        if ((this.throwable != null) && (this.sendEnabled)) {
          this.errorLog.writeException(this.throwable);
        }
        if (this.checkEnabled) {
          needSendFile = needSendFile();
        }
        if (needSendFile) {
          // After the save, the static currentLogName is set to LOG_PREFIX followed by the current
          // time in milliseconds.
          this.errorLog.save();
          long timeStamp = System.currentTimeMillis();
          ErrorLog.currentLogName = new StringBuilder(String.valueOf(ErrorLog.LOG_PREFIX)).append(timeStamp).toString();
        }
      }
      synchronized (CrashReporter.sendLock)
      {
        // This early return is the only path that skips SEND_TIME, so the time is recorded after
        // every send attempt.
        if ((!needSendFile) || (!this.sendAllowed)) {
          Logger.d("handleThread", "process, not needSend.");
          return;
        }
        // Each failed send decrements retryCount, and a success breaks out of the loop at once.
        while (this.retryCount > 0) {
          send = this.errorLog.send();
          if (send) break;
          this.retryCount -= 1;
        }

        // SEND_TIME is written in whole seconds as a string whether or not the send succeeded;
        // commit writes it synchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        long sendTime = System.currentTimeMillis() / 1000L;
        editor.putString("SEND_TIME", Long.toString(sendTime));
        editor.commit();

        // Files are deleted only after a successful send, so after a failed upload they stay on
        // disk for a later task.
        if ((send) && (this.deleteAllowed))
          this.errorLog.deleteFiles();
        else
          Logger.d("handleThread", "process, can not delete.");
      }
    }

    /**
     * Files must exist first; then either Wi-Fi or an ErrorLog file count above 300 makes the
     * upload due. For example, 10 files on mobile data wait until Wi-Fi connects.
     */
    private boolean needSendFile()
    {
      if (!checkHasFiles(ErrorLog.LOG_PATH)) {
        return false;
      }
      if (isWifiConnected(this.context)) {
        Logger.d("handleThread", "needSendFile, wifi need.");
        return true;
      }
      if (isTimeout()) {
        Logger.d("handleThread", "needSendFile, timeout need.");
        return true;
      }
      return false;
    }

    /**
     * Returns false for a missing path, for a path that is not a directory (listFiles returns
     * null) and for an empty directory; otherwise it logs each file name and returns true.
     */
    private boolean checkHasFiles(String paramString) {
      Logger.d("handleThread", new StringBuilder("checkHasFiles, path is : ").append(paramString).toString());
      File file = new File(paramString);
      if (!file.exists()) {
        Logger.d("handleThread", "checkHasFiles, dir not exist.");
        return false;
      }
      File[] files = file.listFiles();
      if (files == null) {
        Logger.d("handleThread", "checkHasFiles, path is not dir.");
        return false;
      }
      if (files.length == 0) {
        Logger.d("handleThread", "checkHasFiles, dir has not file.");
        return false;
      }
      for (int i = 0; i < files.length; i++) {
        Logger.d("handleThread", new StringBuilder("checkHasFiles, file").append(i).append(" ' name is : ").append(files[i].getName()).toString());
      }
      Logger.d("handleThread", "checkHasFiles, dir has files.");
      return true;
    }

    private boolean isWifiConnected(Context paramContext) {
      // The string "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
      ConnectivityManager cm = (ConnectivityManager)paramContext.getSystemService("connectivity");
      // Type 1 is the Wi-Fi network type; getNetworkInfo can return null on devices without it,
      // which counts as not connected.
      NetworkInfo networkInfo = cm.getNetworkInfo(1);
      boolean isConnected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;

      return isConnected;
    }

    // Sending is also due once the error log reports more than 300.
    private boolean isTimeout()
    {
      // A null errorLog leaves the count at 0, so the check returns false.
      int fileCount = 0;
      if (this.errorLog != null) {
        fileCount = this.errorLog.getFileCount();
      }
      boolean isTimeout = fileCount > 300;

      return isTimeout;
    }

    @Override
    public void run()
    {
      process();
    }
  }
}
