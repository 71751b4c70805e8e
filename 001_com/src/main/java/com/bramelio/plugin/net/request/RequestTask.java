package com.bramelio.plugin.net.request;

import android.os.AsyncTask;

import com.bramelio.plugin.config.PluginConfig;
import com.bramelio.plugin.response.PayResponse;
import com.bramelio.plugin.response.builder.ResponseBuilder;
import com.bramelio.plugin.result.callback.ResultCallback;
import com.bramelio.plugin.utils.PluginTools;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;

/**
 * Posts one signed query string to the plug-in's server and hands the answer, as a PayResponse,
 * to the callback. status is "00" when the server answered, "01" on a time-out and "02" on any
 * other failure (errorCode and respMsg then tell why); the server's own fields fill the rest.
 */
public final class RequestTask extends AsyncTask<String, Void, PayResponse>
{
  /**
   * Used as both the connect and the read limit, in milliseconds, so each phase may wait up to 30
   * s before status "01".
   */
  private static final int TIMEOUT = 30000;

  private final ResultCallback callback;

  private final int serviceCode;

  private final ResponseBuilder builder;

  public RequestTask(ResultCallback callback, int serviceCode, ResponseBuilder builder)
  {
    this.callback = callback;
    this.serviceCode = serviceCode;
    // A null builder falls back to DefaultBuilder, so the rest of the task never tests for null.
    this.builder = builder != null ? builder : new DefaultBuilder();
  }

  @Override
  protected PayResponse doInBackground(String... params)
  {
    String url = PluginConfig.serverUrl;
    // An unset or empty server URL fails at once with status "02" and opens no connection.
    if (url == null || url.length() == 0)
    {
      return this.builder.buildResponse(this.serviceCode, "02", "PE001", "no plug-in server set");
    }
    HttpURLConnection conn = null;
    try
    {
      conn = (HttpURLConnection) SdkServer.open(url);
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      // Only params[0] is sent; a missing or null one posts an empty body instead of failing.
      byte[] body = (params.length > 0 && params[0] != null ? params[0] : "").getBytes("UTF-8");
      OutputStream out = conn.getOutputStream();
      out.write(body);
      out.close();
      int code = conn.getResponseCode();
      // Any status but 200 counts as a failure, and the body of such an answer is not read.
      if (code != HttpURLConnection.HTTP_OK)
      {
        return this.builder.buildResponse(this.serviceCode, "02", "PE002", "HTTP " + code);
      }
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1)
      {
        bytes.write(buf, 0, n);
      }
      in.close();
      return this.builder.buildResponse(this.serviceCode, "00", new String(bytes.toByteArray(), "UTF-8"));
    } catch (SocketTimeoutException e) {
      // This catch must stay before the IOException one because SocketTimeoutException is its
      // subclass; it is what gives time-outs status "01".
      return this.builder.buildResponse(this.serviceCode, "01", "PE003", "timeout");
    } catch (IOException e) {
      // String.valueOf turns a null exception message into the text "null" rather than passing
      // null on.
      return this.builder.buildResponse(this.serviceCode, "02", "PE004", String.valueOf(e.getMessage()));
    } finally {
      // Runs on every path, including the early returns above.
      if (conn != null)
      {
        conn.disconnect();
      }
    }
  }

  @Override
  protected void onPostExecute(PayResponse payResponse)
  {
    // onPostExecute runs on the main thread; with no callback the answer is dropped.
    if (this.callback != null)
    {
      this.callback.handleResponse(payResponse);
    }
  }

  /**
   * params: the status, then either the server's answer (status "00", key=value&key=value) or an
   * error code and message.
   */
  static final class DefaultBuilder implements ResponseBuilder
  {
    @Override
    public PayResponse buildResponse(int code, String... params)
    {
      PayResponse response = new PayResponse();
      response.serviceCode = code;
      // At least one parameter, the status, is required.
      response.status = params[0];
      // Only status "00" brings an answer to parse; other statuses read errorCode and respMsg from
      // params[1] and params[2].
      if ("00".equals(params[0]))
      {
        HashMap<String, String> fields = PluginTools.parseParams(params[1]);
        response.respCode = fields.get("respCode");
        response.errorCode = fields.get("errorCode");
        response.respMsg = fields.get("respMsg");
        // extras keeps every field of the answer, including the three copied above.
        response.extras = fields;
        if (response.respCode == null)
        {
          // An answer without a result code can't be read: report it as a failure
          response.status = "02";
          response.errorCode = "PE005";
          response.respMsg = "no respCode in answer";
        }
      }
      else
      {
        // Missing trailing parameters leave the field null instead of throwing.
        response.errorCode = params.length > 1 ? params[1] : null;
        response.respMsg = params.length > 2 ? params[2] : null;
      }
      return response;
    }
  }
}
