/*
 * Runs request builders one after another, starting each one only after the previous one succeeds.
 * enqueue wraps every builder's handler in a ChainedResponseHandler that points at the next
 * builder. startWithListener executes the first builder, and each success executes the next one
 * and stores its handle as currentHandle. A failure stops the chain and passes the error code to
 * the listener, and onComplete fires after the last success.
 */
package com.zentero.framework.http;

import com.zentero.framework.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class RequestQueue
{
  private static final String TAG = "AsyncHttpRequestQueue";
  private QueueListener listener;
  private List<AsyncHttpClient.RequestBuilder> requests = new ArrayList();
  private RequestHandle currentHandle;

  // Each request's handler is wrapped so that a success starts the next request.
  public void enqueue(AsyncHttpClient.RequestBuilder... paramArrayOfRequestBuilder)
  {
    // enqueue is refused while the current request is still running; otherwise the previous list
    // is replaced.
    if ((this.currentHandle != null) && (!this.currentHandle.isFinished())) {
      Logger.e("AsyncHttpRequestQueue", "still has task in queue");
      return;
    }
    this.requests.clear();

    int i = 0; for (int length = paramArrayOfRequestBuilder.length; i < length; i++) {
      AsyncHttpClient.RequestBuilder rp = paramArrayOfRequestBuilder[i];
      AsyncHttpClient.RequestBuilder next = null;
      // For builders A, B and C, A's handler points to B, B's to C and C's to null, so C's success
      // calls onComplete.
      if (i + 1 < paramArrayOfRequestBuilder.length) {
        next = paramArrayOfRequestBuilder[(i + 1)];
      }
      // Wrapping mutates each builder; a builder that was already wrapped is rewrapped around
      // its original handler.
      BaseResponseHandler handler = rp.handler;
      if (handler instanceof ChainedResponseHandler) {
        handler = ((ChainedResponseHandler)handler).delegate;
      }
      rp.handler = new ChainedResponseHandler(handler, next);
      this.requests.add(rp);
    }
  }

  public void cancelCurrent(boolean paramBoolean)
  {
    if ((this.currentHandle != null) && (!this.currentHandle.isFinished()))
      this.currentHandle.cancel(paramBoolean);
  }

  public void stopCurrent()
  {
    if ((this.currentHandle != null) && (!this.currentHandle.isFinished()))
      this.currentHandle.cancel();
  }

  public void start()
  {
    startWithListener(null);
  }

  public void startWithListener(QueueListener paramQueueListener) {
    this.listener = paramQueueListener;
    // An empty queue starts nothing and does not call onStart, though the listener is still
    // replaced.
    if (!this.requests.isEmpty()) {
      if (this.listener != null) {
        this.listener.onStart();
      }
      this.currentHandle = ((AsyncHttpClient.RequestBuilder)this.requests.get(0)).execute();
    }
  }

  public abstract static class QueueListener
  {
    public QueueListener()
    {
    }

    public void onStart()
    {
    }

    public void onComplete()
    {
    }

    public void onFailed2(int errorCode)
    {
    }
  }

  /**
   * Only processResponse, onSuccess and onFailed are forwarded; the wrapped handler's onStart,
   * onFinish, retry, cancel and progress callbacks are not called.
   */
  private class ChainedResponseHandler extends BaseResponseHandler
  {
    private BaseResponseHandler delegate;
    private AsyncHttpClient.RequestBuilder next;

    ChainedResponseHandler(BaseResponseHandler handler, AsyncHttpClient.RequestBuilder next)
    {
      this.delegate = handler;
      this.next = next;
    }

    @Override
    public Object processResponse(Header[] headers, HttpEntity entity)
    {
      return this.delegate.processResponse(headers, entity);
    }

    @Override
    public final void onSuccess(Header[] headers, Object response)
    {
      // The wrapped callback runs first. The next request is then executed from the callback
      // thread, which for async requests is the main thread that setIsAsyncRequest requires.
      this.delegate.onSuccess(headers, response);
      if (this.next != null)
        RequestQueue.this.currentHandle = this.next.execute();
      else if (RequestQueue.this.listener != null)
        RequestQueue.this.listener.onComplete();
    }

    @Override
    public final void onFailed(int errorCode)
    {
      this.delegate.onFailed(errorCode);
      if (RequestQueue.this.listener != null)
        RequestQueue.this.listener.onFailed2(errorCode);
    }
  }
}
