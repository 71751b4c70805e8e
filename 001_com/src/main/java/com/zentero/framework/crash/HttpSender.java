/*
 * Posts parameters and upload parts through a SyncHttpRequest, signing the request with an MD5
 * digest. post adds a millisecond ts to the caller's map and sums the sizes of the parts. It then
 * builds the sign from the sorted map plus the secret key and that size, adds the parts and sends
 * the request. The response body is read in the same call, and it counts as success when it
 * contains "succ". isNetworkConnected is a separate check that post itself does not call.
 */
package com.zentero.framework.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.zentero.framework.Logger;
import com.zentero.framework.MD5;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.SyncHttpRequest;
import com.zentero.framework.http.handler.TextResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpSender
{
  private static final String TAG = "HttpSend";
  private String secretKey;

  public HttpSender(String paramString)
  {
    this.secretKey = paramString;
  }

  // The sign is computed over the params plus the key and the total upload size.
  public boolean post(Context paramContext, String paramString, HashMap paramHashMap, UploadPart... paramArrayOfUploadPart)
  {
    Log.d("HttpSend", "enter post.");
    long ts = System.currentTimeMillis();
    // This changes the caller's map, and because ts is added before buildSign runs, it is covered
    // by the sign.
    paramHashMap.put("ts", new StringBuilder(String.valueOf(ts)).toString());
    SyncHttpRequest shr = new SyncHttpRequest(paramContext);
    RequestParams rp = new RequestParams(paramHashMap);
    int fileSize = 0;
    String sec = "";
    String resp = "";
    boolean sendSuc = false;

    // A stream part adds the length of its value string and any other part adds its byte count;
    // for example, a stream part with value "abc" plus a 100-byte part gives 103.
    if (paramArrayOfUploadPart != null) {
      UploadPart[] parts = paramArrayOfUploadPart;
      int length = parts.length;
      for (int i = 0; i < length; i++) {
        UploadPart up = parts[i];
        if (null != up.getInStream()) {
          Logger.d("HttpSend", "post, getInStream != null.");
          fileSize = (int)(fileSize + up.getValue().length());
        } else {
          Logger.d("HttpSend", "post, getInStream == null.");
          fileSize += up.getBytes().length;
        }
      }

    }

    // The suffix is the key followed by the size, so key k with size 103 gives "k103", which
    // buildSign appends after the sorted pairs.
    sec = new StringBuilder(String.valueOf(this.secretKey)).append(fileSize).toString();

    if (paramHashMap != null) {
      sec = buildSign(paramHashMap, sec);
      rp.put("sign", sec);
    }

    // Parts are added after the sign is computed, so their keys and values are not among the
    // signed pairs.
    if (paramArrayOfUploadPart != null) {
      UploadPart[] parts = paramArrayOfUploadPart;
      int length = parts.length;
      for (int i = 0; i < length; i++) {
        UploadPart upp = parts[i];
        rp.put(upp.getKey(), upp.getValue());
      }

    }

    SyncHttpRequest.SyncResponse sresp = (SyncHttpRequest.SyncResponse)shr.post(paramString, rp, new TextResponseHandler());
    resp = (String)sresp.getBody();
    Log.d("HttpSend", new StringBuilder("resp is : ").append(resp).toString());
    // A body that contains "succ" anywhere counts as success; an empty or null body counts as
    // failure.
    if ((!TextUtils.isEmpty(resp)) && (resp.contains("succ"))) {
      sendSuc = true;
    }
    return sendSuc;
  }

  /**
   * True as soon as any network reports CONNECTED; a null array from getAllNetworkInfo is treated
   * as no connection.
   */
  public boolean isNetworkConnected(Context paramContext)
  {
    ConnectivityManager cm = (ConnectivityManager)paramContext.getSystemService("connectivity");
    NetworkInfo[] ni = cm.getAllNetworkInfo();
    boolean b = false;
    if (ni != null) {
      for (int i = 0; i < ni.length; i++) {
        if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
          b = true;
          break;
        }
      }
    }
    return b;
  }

  // MD5 over "key=value" pairs sorted by key and joined with '&', followed by the suffix.
  private String buildSign(HashMap<String, String> paramHashMap, String paramString)
  {
    // For example, {ts=5, a=1} with the suffix k103 hashes "a=1&ts=5k103". Keys sort by
    // String.compareTo, so uppercase sorts before lowercase, and a null value is appended as
    // "null".
    List aparams = new ArrayList(paramHashMap.entrySet());
    Collections.sort(aparams, new Comparator()
    {
      public int compareEntries(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2)
      {
        return ((String)entry1.getKey()).toString().compareTo((String)entry2.getKey());
      }

      @Override
      public int compare(Object paramObject1, Object paramObject2) {
        return compareEntries((Map.Entry<String, String>)paramObject1, (Map.Entry<String, String>)paramObject2);
      }
    });
    StringBuilder sb = new StringBuilder();
    for (Map.Entry e : (List<Map.Entry>)aparams) {
      sb.append((String)e.getKey()).append('=').append((String)e.getValue()).append('&');
    }

    if (sb.toString().endsWith("&")) {
      sb.deleteCharAt(sb.length() - 1);
    }
    sb.append(paramString);
    String digest = MD5.getMD5(sb.toString());
    Logger.log("HttpSend", new StringBuilder("MD5Sign=").append(digest).toString());
    return digest;
  }
}
