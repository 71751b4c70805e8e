/*
 * Tracks request handles per context so that they can be cancelled as a group. AsyncHttpClient
 * registers each async request under its context. cancelAll cancels the unfinished ones with the
 * given force flag and keeps the list; release cancels them and drops the context's list. Contexts
 * are weak keys.
 */
package com.zentero.framework.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public final class RequestLifecycleManager
{
  /**
   * Finished handles are not removed; a context's list is dropped only by release or when the
   * context is collected.
   */
  private WeakHashMap contextRequests = new WeakHashMap();
  private static RequestLifecycleManager instance;

  private static RequestLifecycleManager getInstance()
  {
    if (instance == null) {
      synchronized (RequestLifecycleManager.class) {
        if (instance == null) {
          instance = new RequestLifecycleManager();
        }
      }
    }
    return instance;
  }

  public static void cancelAll(Context paramContext, boolean paramBoolean) {
    getInstance().cancelRequests(paramContext, paramBoolean);
  }

  public static void release(Context paramContext) {
    getInstance().finishRequests(paramContext);
  }

  static void register(Context paramContext, RequestHandle.RequestHandleBase paramRequestHandleBase) {
    getInstance().getRequestList(paramContext).add(paramRequestHandleBase);
  }

  /**
   * The first lookup creates and stores an empty list, so cancelAll on an unknown context leaves
   * an empty entry behind.
   */
  private List getRequestList(Context paramContext) {
    List requests = (List)this.contextRequests.get(paramContext);
    if (requests == null) {
      requests = new ArrayList();
      this.contextRequests.put(paramContext, requests);
    }

    return requests;
  }

  /**
   * force is passed to cancel(boolean) and finished handles are skipped, whereas release calls the
   * no-argument cancel.
   */
  private void cancelRequests(Context paramContext, boolean force) {
    List requests = getRequestList(paramContext);
    Iterator i = requests.iterator();
    while (i.hasNext()) {
      RequestHandle.RequestHandleBase requestHandleBase = (RequestHandle.RequestHandleBase)i.next();
      if (!requestHandleBase.isFinished())
        requestHandleBase.cancel(force);
    }
  }

  private void finishRequests(Context paramContext)
  {
    List requests = getRequestList(paramContext);
    Iterator i = requests.iterator();
    while (i.hasNext()) {
      RequestHandle.RequestHandleBase requestHandleBase = (RequestHandle.RequestHandleBase)i.next();
      if (!requestHandleBase.isFinished()) {
        requestHandleBase.cancel();
      }
    }

    this.contextRequests.remove(paramContext);
  }

  private RequestLifecycleManager()
  {
  }
}
