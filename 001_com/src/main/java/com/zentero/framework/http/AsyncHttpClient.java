/*
 * Runs HTTP requests on a thread pool instead of the caller's thread, overriding the
 * executeRequest and createDefaultResponse hooks of HttpClient2. executeAsync marks the response
 * handler as async, hands the request to the context's executor and registers a handle with
 * RequestLifecycleManager, so that a context's requests can later be cancelled together.
 * RequestBuilder collects a method, url, params, headers and handler, and dispatches to post or
 * get.
 */
package com.zentero.framework.http;

import android.content.Context;

import com.zentero.framework.Logger;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient extends HttpClient2
{
  private static final String TAG = "AsyncHttpClient";
  /**
   * Weak keys let an entry go once its context is no longer referenced elsewhere. The first client
   * built for a context fixes that context's executor, and an executor passed later for the same
   * context is ignored.
   */
  private static final WeakHashMap<Context, ExecutorService> threadPools = new WeakHashMap();
  private static final ExecutorService defaultPool = Executors.newScheduledThreadPool(5);
  private ExecutorService executor;

  public AsyncHttpClient(Context paramContext)
  {
    super(paramContext);
    initExecutor(null);
  }

  public AsyncHttpClient(Context paramContext, int paramInt) {
    super(paramContext, paramInt);
    initExecutor(null);
  }

  public AsyncHttpClient(Context paramContext, ExecutorService paramExecutorService) {
    super(paramContext);
    initExecutor(paramExecutorService);
  }

  public AsyncHttpClient(Context paramContext, int paramInt, ExecutorService paramExecutorService) {
    super(paramContext, paramInt);
    initExecutor(paramExecutorService);
  }

  // One executor is shared per context.
  private void initExecutor(ExecutorService executorService)
  {
    if (threadPools.get(this.context) != null) {
      this.executor = ((ExecutorService)threadPools.get(this.context));
    } else {
      if (executorService == null) {
        // The default scheduled pool with 5 core threads is shared across contexts; execute() uses it like a fixed pool.
        executorService = defaultPool;
      }
      threadPools.put(this.context, executorService);
      this.executor = executorService;
    }
  }

  RequestHandle executeAsync(Request paramRequest, BaseResponseHandler paramBaseResponseHandler)
  {
    Logger.log("AsyncHttpClient", "making async request");
    // The handle wraps the same Request object that goes to the executor, so cancelling the handle
    // acts on the running request.
    RequestHandle.RequestHandleBase reqHandle = new RequestHandle.RequestHandleBase(paramRequest);
    // setIsAsyncRequest throws unless it is called on the main thread, so an async request must be
    // made from the main thread; the check runs before anything is queued.
    paramBaseResponseHandler.setIsAsyncRequest(true);
    this.executor.execute(paramRequest);

    // Registering under the context lets RequestLifecycleManager.cancelAll or release cancel this
    // request.
    RequestLifecycleManager.register(this.context, reqHandle);

    return reqHandle;
  }

  RequestHandle newHandle() {
    return new DefaultRequestHandle();
  }

  @Override
  Object executeRequest(Request paramRequest, BaseResponseHandler paramBaseResponseHandler)
  {
    return executeAsync(paramRequest, paramBaseResponseHandler);
  }

  @Override
  Object createDefaultResponse()
  {
    return newHandle();
  }

  private static class DefaultRequestHandle extends RequestHandle.RequestHandleBase
  {
    DefaultRequestHandle()
    {
      super(null);
    }
  }

  public static final class RequestBuilder extends HttpClient2.HttpRequestBuilder
  {
    private AsyncHttpClient client;

    /**
     * The new client reuses the context's pooled executor if one already exists.
     */
    public RequestBuilder(Context paramContext)
    {
      this(paramContext, new AsyncHttpClient(paramContext));
    }

    public RequestBuilder(Context paramContext, AsyncHttpClient paramAsyncHttpClient) {
      super(paramContext);
      this.client = paramAsyncHttpClient;
    }

    public RequestHandle execute()
    {
      // Only POST and GET are dispatched; any other method returns null without sending.
      if (this.method == HttpClient2.HttpMethod.POST)
        return (RequestHandle)this.client.post(this.url, this.params, this.headers, this.handler);
      if (this.method == HttpClient2.HttpMethod.GET) {
        return (RequestHandle)this.client.get(this.url, this.params, this.headers, this.handler);
      }
      return null;
    }
  }
}
