/*
 * Holds the chat SDK's single process-wide state and drives its lifecycle. init must run first,
 * because the lifecycle and task-posting methods check the initialized flag and do nothing before
 * it. loginWithAccessToken tears down any earlier session and popups through release, then creates
 * and connects a RoomManager. showWindow later builds a ChatRoomPopup over that session. The chat
 * popup, input panel and message popup are owned here and are closed or hidden before they are
 * replaced. Background work goes to a single-thread executor or a HandlerThread, and UI work goes
 * to the main looper.
 */
package com.taldelor.qihoo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taldelor.api.TaldelorSdk;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.api.utils.Logger;
import com.taldelor.qihoo.chatui.ChatRoomPopup;
import com.taldelor.qihoo.chatui.DanmuPopup;
import com.taldelor.qihoo.chatui.RecordPopup;
import com.taldelor.qihoo.db.DatabaseManager;
import com.taldelor.qihoo.net.Recorder;
import com.taldelor.qihoo.net.RoomManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QihooChatSdk {
   /**
    * Created eagerly with the class, so getInstance never returns null.
    */
   private static QihooChatSdk instance = new QihooChatSdk();
   private ChatRoomPopup chatWindow;
   private RoomManager session;
   private Context appContext;
   private String appKey = "";
   /**
    * getAppKey and getAccessToken read from this bundle, not from the appKey field. It holds the
    * key under app_key once init runs, and the token once a login has happened.
    */
   private Bundle sdkParams = new Bundle();
   private ExecutorService workerExecutor = Executors.newSingleThreadExecutor();
   private Handler workerHandler;
   private Handler mainHandler;
   private Activity activity;
   private boolean initialized = false;
   private DanmuPopup messageListener;
   private RecordPopup inputPanel;

   private QihooChatSdk() {
   }

   public static QihooChatSdk getInstance() {
      return instance;
   }

   public final Context getAppContext() {
      return this.appContext;
   }

   /**
    * The activity is replaced on every call, so showWindow anchors to the latest one. The setup
    * below runs only on the first call.
    */
   public final void init(Activity activity) {
      this.activity = activity;
      if(!this.initialized) {
         this.appKey = Matrix.getAppKey(activity);
         this.appContext = activity.getApplicationContext();
         FileUtil.init(this.appContext);
         DatabaseManager.getInstance().init(this.appContext);
         Logger.setEnabled(false);
         this.sdkParams.putString("app_key", this.appKey);
         Bundle taldelorParams = new Bundle();
         taldelorParams.putString("taldelor.app.appkey", this.appKey);
         TaldelorSdk.getInstance().init(this.appContext, taldelorParams);
         // This thread's looper backs postToWorker. It is separate from workerExecutor, so tasks
         // sent through the two paths are not ordered against each other.
         HandlerThread workerThread = new HandlerThread("");
         workerThread.start();
         this.workerHandler = new Handler(workerThread.getLooper());
         this.mainHandler = new Handler(Looper.getMainLooper());
      }

      this.initialized = true;
   }

   /**
    * Before init this call is ignored entirely, including storing the token.
    */
   public final void loginWithAccessToken(String accessToken) {
      if(this.initialized) {
         this.sdkParams.putString("accessToken", accessToken);
         // Releasing first means the old RoomManager is reset and dropped before the new one is
         // created.
         this.release();
         this.session = RoomManager.create(this.getAppKey(), accessToken);
         this.session.connect();
         Logger.writeLog("Taldelor", "init taldelor for QihooAccssToken");
      }
   }

   /**
    * Full teardown: stops recording, closes or hides every popup, and resets the session with true
    * before dropping the reference. suspend does the same but keeps the session.
    */
   public final void release() {
      if(this.initialized) {
         Recorder.stopRecording();
         if(this.chatWindow != null) {
            this.chatWindow.close();
            this.chatWindow = null;
         }

         if(this.inputPanel != null) {
            this.inputPanel.hide();
            this.inputPanel = null;
         }

         if(this.messageListener != null) {
            this.messageListener.hide();
            this.messageListener = null;
         }

         if(this.session != null) {
            this.session.reset(true);
            this.session = null;
         }

      }
   }

   /**
    * Only the chat popup is dismissed rather than closed. The input panel, message popup and
    * session stay as they are.
    */
   public final void dismissWindow() {
      if(this.initialized) {
         Recorder.stopRecording();
         if(this.chatWindow != null) {
            this.chatWindow.dismiss();
            this.chatWindow = null;
         }

      }
   }

   public final void suspend() {
      if(this.initialized) {
         Recorder.stopRecording();
         if(this.chatWindow != null) {
            this.chatWindow.close();
            this.chatWindow = null;
         }

         if(this.inputPanel != null) {
            this.inputPanel.hide();
            this.inputPanel = null;
         }

         if(this.messageListener != null) {
            this.messageListener.hide();
            this.messageListener = null;
         }

         if(this.session != null) {
            // Resets with false and keeps the reference, so showWindow can reopen on the same
            // session without a new login.
            this.session.reset(false);
         }

      }
   }

   public final void reset() {
      if(this.initialized) {
         this.release();
      }
   }

   /**
    * Without a session, meaning before loginWithAccessToken, no window appears, but the old popups
    * are still cleared first.
    */
   public final void showWindow() {
      if(this.initialized) {
         if(this.chatWindow != null) {
            this.chatWindow.close();
            this.chatWindow = null;
         }

         if(this.inputPanel != null) {
            this.inputPanel.hide();
            this.inputPanel = null;
         }

         if(this.messageListener != null) {
            this.messageListener.hide();
            this.messageListener = null;
         }

         if(this.session != null) {
            // Looks up this view id in the activity from the latest init, and anchors the popup to
            // that view's root view.
            ViewGroup content = (ViewGroup)this.activity.findViewById(16908290);
            View rootView = content.getRootView();
            this.chatWindow = new ChatRoomPopup(this.activity, rootView, this.session);
            this.chatWindow.show();
            this.session.loadData();
            this.session.checkState();
         }
      }
   }

   public final String getAppKey() {
      return this.sdkParams.getString("app_key");
   }

   public final String getAccessToken() {
      return this.sdkParams.getString("accessToken");
   }

   /**
    * Runs tasks one at a time, in submission order, on the single-thread executor. The session's
    * checkState runs first, on the caller's thread.
    */
   public final void executeTask(Runnable task) {
      if(this.initialized) {
         if(this.session != null) {
            this.session.checkState();
         }

         if(this.workerExecutor != null) {
            this.workerExecutor.execute(task);
         }

      }
   }

   public final void postToWorker(Runnable task) {
      if(this.initialized) {
         if(this.workerHandler != null) {
            this.workerHandler.post(task);
         }

      }
   }

   public final void setInputPanel(RecordPopup inputPanel) {
      this.inputPanel = inputPanel;
   }

   public final ChatRoomPopup getChatWindow() {
      return this.chatWindow;
   }

   public final void setMessageListener(DanmuPopup messageListener) {
      this.messageListener = messageListener;
   }

   /**
    * Not guarded by initialized. Messages go to the message popup whenever one is set and are
    * dropped otherwise.
    */
   public final void notifyMessage(CharSequence message) {
      if(this.messageListener != null) {
         this.messageListener.addDanmu(message);
      }

   }

   public final boolean hasMessageListener() {
      boolean hasListener;
      if(this.messageListener != null) {
         hasListener = true;
      } else {
         hasListener = false;
      }

      return hasListener;
   }

   /**
    * Like executeTask, but the task runs on the main thread. mainHandler exists only after init,
    * which the guard ensures.
    */
   public final void postToMain(Runnable task) {
      if(this.initialized) {
         if(this.session != null) {
            this.session.checkState();
         }

         this.mainHandler.post(task);
      }
   }
}
