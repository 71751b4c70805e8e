/*
 * Base class for response handlers, turning request events into callbacks. Each send method packs
 * its arguments into a Message tagged with one of the codes 100 to 108. postMessage handles a sync
 * request's message at once on the calling thread, and sends an async request's message through a
 * UiHandler. handleMessage unpacks the arguments by position and calls the matching on method. For
 * async use, setIsAsyncRequest(true) must come first from the main thread, since it creates the
 * UiHandler that obtainMessage and postMessage use. Subclasses implement processResponse,
 * onSuccess and onFailed.
 */
package com.zentero.framework.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponseHandler
  implements ProgressCallback
{
  private static final String TAG = "BaseResponseHandler";
  /**
   * handleMessage switches on the literal values, so these constants and its cases must change
   * together.
   */
  private static final int MSG_CODE_START = 100;
  private static final int MSG_CODE_SUCCESS = 101;
  private static final int MSG_CODE_FAILED = 102;
  private static final int MSG_CODE_FINISH = 103;
  private static final int MSG_CODE_RETRY = 104;
  private static final int MSG_CODE_CANCEL = 105;
  private static final int MSG_CODE_UP_P = 106;
  private static final int MSG_CODE_DOWN_P = 107;
  private static final int MSG_CODE_CUSTOM = 108;
  /**
   * Minimum gap in milliseconds between progress messages; upload and download share
   * mLastNotifyTime, so the throttle is common to both.
   */
  private static final int NOTIFY_INTERVAL = 1000;
  private String mCharset;
  private boolean mIsAsyncRequest;
  private UiHandler mUISyncHandler;
  private long mLastNotifyTime;

  public BaseResponseHandler()
  {
    this("UTF-8");
  }

  public BaseResponseHandler(String charset) {
    if (TextUtils.isEmpty(charset))
      this.mCharset = "UTF-8";
    else
      this.mCharset = charset;
  }

  public void onStart()
  {
  }

  @Override
  public abstract Object processResponse(Header[] headers, HttpEntity entity);

  public abstract void onSuccess(Header[] headers, Object response);

  public void onRetry(int paramInt, Exception paramException)
  {
  }

  public void onCancel()
  {
  }

  public abstract void onFailed(int paramInt);

  public void onFinish()
  {
  }

  public void onUploadProgress(int done, int total)
  {
  }

  public void onDownloadProgress(int done, int total)
  {
  }

  public void onMessageRecieve(Message paramMessage)
  {
  }

  protected final void sendMessage(Message paramMessage)
  {
    // The custom message is carried as the payload of a code-108 message and reaches
    // onMessageRecieve on the same thread as the other callbacks.
    postMessage(obtainMessage(108, new Object[] { paramMessage }));
  }

  protected final void sendRunnable(Runnable paramRunnable)
  {
    // Runs inline for sync requests; for async requests it posts to the UiHandler, and drops the
    // runnable if the current thread is interrupted.
    if (!this.mIsAsyncRequest) {
      paramRunnable.run();
    } else if ((!Thread.currentThread().isInterrupted()) && (Thread.currentThread().isAlive()))
      this.mUISyncHandler.post(paramRunnable);
  }

  private void handleMessage(Message paramMessage)
  {
    // obj is the Object[] built by obtainMessage, with positions set by the send methods; for
    // example, code 101 carries headers at 0 and the response at 1.
    Object[] args = (Object[])paramMessage.obj;
    switch (paramMessage.what) {
    case 100:
      onStart();
      return;
    case 101:
      onSuccess((Header[])args[0], args[1]);
      return;
    case 102:
      onFailed(((Integer)args[0]).intValue());
      return;
    case 103:
      onFinish();
      return;
    case 104:
      onRetry(((Integer)args[0]).intValue(), (Exception)args[1]);
      return;
    case 105:
      onCancel();
      return;
    case 106:
      onUploadProgress(((Integer)args[0]).intValue(), ((Integer)args[1]).intValue());
      return;
    case 107:
      onDownloadProgress(((Integer)args[0]).intValue(), ((Integer)args[1]).intValue());
      return;
    case 108:
      onMessageRecieve((Message)args[0]);
    }
  }

  // Async requests deliver on the UI thread handler, sync ones directly.
  private void postMessage(Message paramMessage)
  {
    if (!this.mIsAsyncRequest) {
      handleMessage(paramMessage);
    } else if ((!Thread.currentThread().isInterrupted()) && (Thread.currentThread().isAlive()))
      this.mUISyncHandler.sendMessage(paramMessage);
  }

  private Message obtainMessage(int responseMessage, Object... response)
  {
    Message msg = null;
    // Async messages come from Message.obtain targeted at the UiHandler, which reuses pooled
    // messages; sync messages are plain new Messages that are handled directly.
    if (this.mIsAsyncRequest)
      msg = Message.obtain(this.mUISyncHandler);
    else {
      msg = new Message();
    }
    msg.what = responseMessage;
    msg.obj = response;
    return msg;
  }

  @Override
  public final void sendStartMessage()
  {
    postMessage(obtainMessage(100));
  }

  @Override
  public void sendSuccessMessage(Header[] headers, Object o)
  {
    postMessage(obtainMessage(101, new Object[] { headers, o }));
  }

  @Override
  public void sendFailedMessage(int paramInt)
  {
    postMessage(obtainMessage(102, new Object[] { Integer.valueOf(paramInt) }));
  }

  @Override
  public final void sendFinishMessage()
  {
    postMessage(obtainMessage(103));
  }

  @Override
  public final void sendRetryMessage(int paramInt, Exception paramException)
  {
    postMessage(obtainMessage(104, new Object[] { Integer.valueOf(paramInt), paramException }));
  }

  @Override
  public final void sendCancelMessage()
  {
    postMessage(obtainMessage(105));
  }

  @Override
  public final void sendRequestProgressMessage(int done, int total)
  {
    // For example, with the last notify at 0 and done=512, total=2048, the first call posts; later
    // calls within 1000 ms are dropped, a final 2048 of 2048 included if it comes too soon.
    if ((total > 0) && (done >= 0) && (System.currentTimeMillis() - this.mLastNotifyTime >= 1000L)) {
      this.mLastNotifyTime = System.currentTimeMillis();
      postMessage(obtainMessage(106, done, total));
    }
  }

  @Override
  public final void sendResponseProgressMessage(int done, int total) {
    if ((total > 0) && (done >= 0) && (System.currentTimeMillis() - this.mLastNotifyTime >= 1000L)) {
      this.mLastNotifyTime = System.currentTimeMillis();
      postMessage(obtainMessage(107, done, total));
    }
  }

  void setIsAsyncRequest(boolean flag)
  {
    // Throws before any state changes when the flag is true off the main thread; otherwise the
    // UiHandler is created on, and bound to, the current thread's looper.
    if ((Looper.myLooper() == null || Looper.getMainLooper() != Looper.myLooper()) && flag) {
      Logger.e("BaseResponseHandler", "can not handle the asyncrequest which is not create from mainthread !");
      throw new UnsupportedOperationException("can not handle the asyncrequest which is not create from mainthread !");
    }
    this.mUISyncHandler = new UiHandler(this);
    this.mIsAsyncRequest = flag;
  }

  protected final byte[] getEntityByteArray(HttpEntity paramHttpEntity)
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The body is read in 512-byte chunks until read returns -1, with a progress report after
      // each chunk; any exception, IOException included, is rethrown unchecked.
      byte[] buf = new byte[512];

      int readed = 0;
      int curRead = 0;
      // Content length is -1 when unknown; no download progress is reported then.
      int contentLength = (int)paramHttpEntity.getContentLength();
      InputStream in = paramHttpEntity.getContent();
      while ((curRead = in.read(buf)) > 0) {
        out.write(buf, 0, curRead);
        readed += curRead;
        // Progress is throttled and delivered on the same thread as the other callbacks.
        sendResponseProgressMessage(readed, contentLength);
      }
      return out.toByteArray();
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  protected final String getEntityString(HttpEntity paramHttpEntity) {
    try {
      return EntityUtils.toString(paramHttpEntity, this.mCharset);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  protected final JSONObject getEntityJSONObject(HttpEntity paramHttpEntity) throws JSONException {
    String str = getEntityString(paramHttpEntity);
    try {
      // Unlike getEntityJSONArray, a malformed body is logged and gives null instead of an
      // exception.
      return new JSONObject(str);
    } catch (JSONException jsonException) {
      Logger.d("BaseResponseHandler", new StringBuilder("wrong json format : ").append(str).toString()); }
    return null;
  }

  protected final JSONArray getEntityJSONArray(HttpEntity paramHttpEntity) throws JSONException
  {
    String str = getEntityString(paramHttpEntity);
    try {
      return new JSONArray(str);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call sites, so the compiler accepts the checked
    // exception. The cast is erased, and callers write throw only to satisfy the return flow.
    throw (T) thrown;
  }

  /**
   * Holds the response handler weakly, so a queued message does not keep it alive; messages for a
   * handler that has been collected are dropped.
   */
  private static class UiHandler extends Handler
  {
    private WeakReference reference;

    UiHandler(BaseResponseHandler handler)
    {
      this.reference = new WeakReference(handler);
    }

    @Override
    public void handleMessage(Message msg) {
      BaseResponseHandler delegate = (BaseResponseHandler)this.reference.get();
      if (delegate != null)
        delegate.handleMessage(msg);
    }
  }
}
