/*
 * Base for the message tasks: runs one HTTP request off the UI thread and reports its JSON result
 * to a callback. doInBackground converts the arguments to strings and calls fetch. fetch then uses
 * the subclass hooks to build either a GET URL or a POST URL plus form fields. onPostExecute
 * passes the raw reply to handleResponse, which reads error_code and error_msg, may show the
 * error, and hands the "content" object to parseContent before notifying the callback. The
 * callback is cleared after use and on cancel, so it fires at most once.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpAsyncTask extends AsyncTask {
	protected String extraParam = null;
	/**
	 * Held weakly so the task does not keep the Context alive. Once it has been collected, fetch
	 * sends nothing and showError does nothing.
	 */
	private WeakReference contextRef;
	private HttpExecutor requester;
	private ResultCallback callback;
	private boolean postMode;
	
	public HttpAsyncTask(Context context, ResultCallback callback, boolean postMode) {
		this.contextRef = new WeakReference(context);
	    this.callback = callback;
	    this.postMode = postMode;
	    this.requester = HttpExecutor.newInstance(context);
	}
	
	private Context getContext() {
		if (this.contextRef != null)
			return (Context) this.contextRef.get();
		return null;
	}

	protected abstract String buildUrl(Context context, String... params);
	protected abstract String getPostUrl();
	protected abstract Map buildPostParams(Context context, String... params);
	protected abstract Object parseContent(JSONObject content);
	
	protected String fetch(String... params) {
		Context context = getContext();
		if (context != null) {
			if (this.postMode) {
				CommonLogger.error("HttpAsyncTask", "doInBackground......");
				String targetUrl = getPostUrl();
				Map postParams = buildPostParams(context, params);
				ArrayList paramList = toNameValuePairs(postParams);
				// Both a non-empty URL and a non-null parameter map are needed. Otherwise control
				// falls through to the local error reply below.
				if (!TextUtils.isEmpty(targetUrl) && paramList != null) {
					return this.requester.postForm(targetUrl, paramList, this.extraParam);
				}
			} else {
				String url = buildUrl(context, params);
				if (!TextUtils.isEmpty(url)) {
					return this.requester.get(url, this.extraParam);
				}
			}
		}
		
		// Reached when the context is gone or the subclass gave no URL or params. It builds a
		// reply in the server's shape but without content, so the callback receives null content.
		try {
			return new JSONObject().put("error_code", 0).put("error_msg",
					"Context or URL or Post Params ERROR").toString();
		} catch (JSONException e) {
			CommonLogger.error("HttpAsyncTask", e.toString());
		}
		return null;
	}
	
	@Override
	protected void onCancelled() {
		CommonLogger.debug("HttpAsyncTask", "onCancelled=");
		this.callback = null;
		super.onCancelled();
	}
	
	protected void handleResponse(String result) {
		CommonLogger.debug("HttpAsyncTask", "onPostExecute=", result);
		
		// Once the task is cancelled no callback is made, matching onCancelled dropping it.
		if (isCancelled())
			return;
		try {
			JSONObject r = new JSONObject(result);
			// getInt throws if error_code is missing or not numeric. That lands in the catch
			// below, which reports a parse error.
			int errorCode = r.getInt("error_code");
			String errorMsg = r.optString("error_msg");
			
			showError(getContext(), errorCode, errorMsg);
			
			JSONObject content = r.optJSONObject("content");
			if (null != content){
				notifyCallback(errorCode, errorMsg, parseContent(content));
			} else {
			    notifyCallback(errorCode, errorMsg, null);
			}
		} catch (JSONException e) {
			CommonLogger.error("HttpAsyncTask", e.toString());
			notifyCallback(0, "JSON PARSE ERROR!!!", null);
			return;
		}
	}
	
	private void notifyCallback(int errorCode, String errorMsg, Object content) {
		// Clearing the field after the call turns any second notification into a no-op.
		if ((this.callback != null) ) {
			this.callback.onResult(errorCode, errorMsg, content);
			this.callback = null;
		}
	}
	
    private void showError(Context context, int errorCode, String errorMsg) {
        if (context == null)
            return;
        if (errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
            DisplayUtil.handleError(context, errorCode, errorMsg, false);
        }
    }
    
    private ArrayList toNameValuePairs(Map map) {
        if (map == null) {
            return null;
        } else {
        	ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
            // Entries whose name or value is null or empty are dropped. Non-String keys or values
            // would fail the casts.
            for (Map.Entry param : (Set<Map.Entry>) map.entrySet()) {
                if (param != null) {
                    String name = (String) param.getKey();
                    String value = (String) param.getValue();
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    	postData.add(new BasicNameValuePair(name, value));
                    }
                }
            }
            return postData;
        }
    }
    
    protected String getArg(int index, String... params) {
    	if (params != null) {
    		// Out-of-range or negative indexes give null rather than throwing.
    		if (params.length > index && index >= 0)
    			return params[index];
    	}
    	return null;
    }
    
  public static abstract interface ResultCallback<T> {
    public abstract void onResult(int statusCode, String statusMsg,
        T content);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // Arrays.copyOf into String[] throws ArrayStoreException if any argument is not a String.
    return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
  }

  @Override
  protected void onPostExecute(Object result) {
    handleResponse((String) result);
  }
}
