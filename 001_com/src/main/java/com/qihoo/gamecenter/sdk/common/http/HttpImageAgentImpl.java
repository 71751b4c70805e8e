/*
 * Implements the HttpAgent requests for this SDK and attaches the UserSession cookies to every
 * request it sends. getLoginInfo and getScInfo pass custom response handlers to an HttpExecutor.
 * Those handlers turn a redirect's Location parameters, or an "sc" header plus an image body, into
 * JSON strings. The plain get and post methods return the executor's string unchanged, and
 * postListLegacy also unwraps the reply's "content" object and may show its error on the UI
 * thread. postHeadshot uploads a file through its own ManagedHttpClient. The handlers and
 * postHeadshot catch their own exceptions, log them and yield null.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.Base64Codec;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.upload.mime.multipart.MultipartUploadEntity;
import com.qihoo.upload.mime.multipart.body.FileUploadBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>网络请求类</p>
 *
 */
public class HttpImageAgentImpl implements HttpAgent {

    private static String logTag = "HttpImageAgentImpl";
    /**
     * Created lazily by getInstance; it holds the Context from the first call.
     */
    private static HttpImageAgentImpl instance = null;
    /**
     * Used by each HttpExecutor created here and by showError, which only displays anything when
     * this is an Activity.
     */
    private Context context;

    /**
     * The instance is synchronized and built once, so a Context passed on any later call is
     * ignored.
     */
    public static synchronized HttpImageAgentImpl getInstance(Context context) {
        if (instance == null) {
            instance = new HttpImageAgentImpl(context);
        }

        return instance;
    }

    private HttpImageAgentImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getLoginInfo(String url, int mode) {
        // 302 跳转时根据 mode 从 Location 中解析授权结果，否则读取响应内容
        CommonLogger.debug(logTag, "doGetLoginInfo ", url);
        // A new executor is made for each call, loaded with the current session cookies so the
        // request carries the logged-in state.
        HttpExecutor executor = HttpExecutor.newInstance(context);
        executor.setCookies(UserSession.getCookieArray());
        // The handler's return value becomes the executor's result, so any path that leaves result
        // null makes this method return null.
        String responseString = executor.get(url, new HttpExecutor.ResponseHandler() {
            @Override
            public String handleResponse(HttpResponse response, int stCode) {
                CommonLogger.debug(logTag, "stCode=", stCode, "&mode=", mode);
                if (response == null) {
                    return null;
                }
                InputStream is = null;
                String result = null;
                try {
                    // Only a 302 with mode 2 or 3 is parsed from the Location header. A 302 with
                    // any other mode falls through and reads the body like any other status.
                    if (stCode == HttpStatus.SC_MOVED_TEMPORARILY
                            && mode == 2) {
                        // If the response has no Location header, getFirstHeader gives null and
                        // getValue throws; the outer catch logs it and result stays null.
                        String location = response.getFirstHeader("Location").getValue();
                        Pattern p1 = Pattern.compile("[?&]code=([0-9a-zA-Z]*)");
                        Pattern p2 = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
                        Matcher m1 = p1.matcher(location);
                        Matcher m2 = p2.matcher(location);
                        String code = "";
                        String state = "";
                        // The loop keeps the last match, so "?code=a&x=1&code=b" gives "b".
                        // Matching stops at the first character outside the class, so "code=ab-cd"
                        // gives "ab". With no match the value stays "".
                        while (m1.find()) {
                            code = m1.group(1);
                        }
                        while (m2.find()) {
                            state = m2.group(1);
                        }
                        // Produces {"code":…,"state":…}. A failed put is logged here and leaves
                        // result null.
                        JSONObject content = null;
                        try {
                            content = new JSONObject();
                            content.put("code", code);
                            content.put("state", state);
                            result = content.toString();
                        } catch (Exception e) {
                            CommonLogger.error(logTag, e.toString());
                        }
                    } else if (stCode == HttpStatus.SC_MOVED_TEMPORARILY
                            && mode == 3) {
                        JSONObject content = new JSONObject();
                        String location = response.getFirstHeader("Location").getValue();
                        // The token may follow '#' as well as '?', so a fragment such as
                        // "cb#access_token=abc&expires_in=3600&state=s_1" is parsed. It yields
                        // access_token "abc", expires_in "3600" (kept as a string), state "s_1"
                        // and an empty refresh_token.
                        Pattern p1 = Pattern.compile("[?#]access_token=([0-9a-zA-Z]*)");
                        Pattern p2 = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
                        Pattern p3 = Pattern.compile("[?&]expires_in=([0-9]*)");
                        Pattern p4 = Pattern.compile("[?&]refresh_token=([0-9a-zA-Z]*)");
                        Matcher m1 = p1.matcher(location);
                        Matcher m2 = p2.matcher(location);
                        Matcher m3 = p3.matcher(location);
                        Matcher m4 = p4.matcher(location);
                        String access_token = "";
                        String state = "";
                        String expires_in = "";
                        String refresh_token = "";
                        while (m1.find()) {
                            access_token = m1.group(1);
                        }
                        while (m2.find()) {
                            state = m2.group(1);
                        }
                        while (m3.find()) {
                            expires_in = m3.group(1);
                        }
                        while (m4.find()) {
                            refresh_token = m4.group(1);
                        }
                        content.put("access_token", access_token);
                        content.put("state", state);
                        content.put("expires_in", expires_in);
                        // The scope key is always written as an empty string, because it is never
                        // read from the Location.
                        content.put("scope", "");
                        content.put("refresh_token", refresh_token);
                        result = content.toString();
                    } else {
                        is = HttpHelper.getContentStream(response.getEntity());
                        // The body is returned for any status, including error pages, but cookies
                        // are stored only on a 200 reply.
                        result = HttpHelper.readString(is);
                        if (stCode == HttpStatus.SC_OK) {
                            UserSession.saveCookie2(HttpHelper.getCookies(response));
                        }
                    }
                } catch (Exception e) {
                    CommonLogger.error(logTag, e.toString());
                } finally {
                    // Closes the body stream on every path, including after a parse failure; the
                    // 302 branches never open it.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            CommonLogger.error(logTag, e.toString());
                        }
                    }
                }
                return result;
            }
        }, null);
        return responseString;
    }
    /**
     * 获取sc信息
     *
     * @param url 请求地址
     * @return JSON字符串，具体内容是sc以及响应图片转换的base64字符串
     */
    @Override
    public String getScInfo(String url) {
        // Fresh executor with the session cookies, as in getLoginInfo.
        HttpExecutor executor = HttpExecutor.newInstance(context);
        executor.setCookies(UserSession.getCookieArray());
        String responseString = executor.get(url, new HttpExecutor.ResponseHandler() {
            @Override
            public String handleResponse(HttpResponse response, int stCode) {
                String result = null;
                if (response == null) {
                    return result;
                }
                InputStream is = null;
                try {
                    // A non-200 reply, or one without a non-null "sc" header, returns null without
                    // reading the body.
                    if (stCode == HttpStatus.SC_OK) {
                        Header header = null;
                        Header[] hs = response.getHeaders("sc");
                        // Takes the first non-null header among possibly several named "sc".
                        for (Header h : hs) {
                            if (h != null) {
                                header = h;
                                break;
                            }
                        }

                        if (header != null) {
                            String sc = header.getValue();
                            // Decoded twice because the value arrives encoded twice. For example,
                            // "a%2520b" becomes "a%20b" and then "a b".
                            sc = URLDecoder.decode(sc, "UTF-8");
                            sc = URLDecoder.decode(sc, "UTF-8");

                            CommonLogger.debug(logTag, "decodedSc=", sc);

                            is = HttpHelper.getContentStream(response.getEntity());
                            // The raw image bytes are Base64-encoded with the codec's flag 23 and
                            // put under "bitmap" beside the decoded sc.
                            byte[] data = HttpHelper.readBytes(is);
                            String bitmap = Base64Codec.encodeToString(data, 23);
                            JSONObject json = new JSONObject();
                            json.put("sc", sc);
                            json.put("bitmap", bitmap);
                            result = json.toString();
                        }
                    }
                } catch (Exception e) {
                    CommonLogger.error(logTag, e.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            CommonLogger.error(logTag, e.toString());
                        }
                    }
                }

                return result;
            }
        }, null);

        return responseString;
    }


    @Override
    public String getDefaultResponse(String url) {
        // Same as postString with a null sc.
        return postString(url, null);
    }

    @Override
    public String postString(String url, String sc) {
        HttpExecutor executor = HttpExecutor.newInstance(context);
        executor.setCookies(UserSession.getCookieArray());
        // Whatever getString returns is passed back unchanged, with no JSON unwrapping.
        return executor.getString(url, sc);
    }

    @Override
    public String postList(ArrayList parameters, String url) {
        // Sends the form with no payload.
        return postListWithExtra(parameters, url, null);
    }

    @Override
    public String postListWithExtra(ArrayList parameters, String url,
                                    String payLoad) {
        HttpExecutor executor = HttpExecutor.newInstance(context);
        executor.setCookies(UserSession.getCookieArray());
        return executor.postForm(url, parameters, payLoad);
    }

    @Override
    @Deprecated
    public String postListLegacy(ArrayList parameters, String url, String payLoad) {
        // Unlike postListWithExtra, this returns only the "content" object and shows any server
        // error to the user.
        String content = postListWithExtra(parameters, url, payLoad);
        return parseContent(content, true);
    }

    // 取出返回结果中的content，需要时在界面上提示错误信息
    private String parseContent(String content, boolean showError) {
        // Returns null for empty input, for malformed JSON (logged), and when "content" is missing
        // or is not an object.
        if (!TextUtils.isEmpty(content)) {
            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                CommonLogger.error(logTag, e.toString());
            }

            if (json != null) {
                final int errorCode = json.optInt("error_code", 0);
                // Error code 5 is shown even when showError is false. For example,
                // {"error_code":5,"error_msg":"x","content":{"a":1}} shows "x" and returns
                // {"a":1}.
                if (showError || errorCode == 5) {
                    final String errorMsg = json.optString("error_msg");
                    showError(context, errorCode, errorMsg);
                }

                JSONObject realContentObj = json.optJSONObject("content");
                if (realContentObj != null) {
                    return realContentObj.toString();
                }
            }
        }
        return null;
    }

    @Override
    public String postHeadshot(String url, final String filePath, final String paramName) {
        String result = null;
        InputStream inputStream = null;
        ManagedHttpClient httpClient = null;
        try {
            // Uses its own client instead of HttpExecutor so it can send a multipart body with
            // explicit timeouts.
            httpClient = ManagedHttpClient.newInstance(null);
            if (httpClient != null) {
                HttpParams httpParams = httpClient.getParams();
                if (httpParams != null) {
                    // 15 s to connect and 20 s between reads; redirects are followed.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
                    HttpClientParams.setRedirecting(httpParams, true);
                    HttpPost post = new HttpPost(url);
                    File file = new File(filePath);
                    MultipartUploadEntity entity = new MultipartUploadEntity();
                    // The file is always labelled image/jpeg, whatever its real type, and is sent
                    // under the field name the caller gives.
                    entity.addPart(paramName, new FileUploadBody(file, "image/jpeg"));
                    post.setHeader("Charset", "UTF-8");
                    // Cookies are set as one header string here, not through setCookies as in the
                    // executor paths.
                    post.setHeader("Cookie", UserSession.getCookie());
                    post.setEntity(entity);
                    HttpResponse httpResponse = httpClient.execute(post);
                    // Only a 200 reply's body is read; any other status returns null.
                    if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                        inputStream = httpResponse.getEntity().getContent();
                        result = readStream(inputStream);
                    }
                }
            }
        } catch (SSLHandshakeException e) {
            CommonLogger.error(logTag, e.toString());
        } catch (IOException e) {
            CommonLogger.error(logTag, e.toString());
        } catch (Exception e) {
            CommonLogger.error(logTag, e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    CommonLogger.error(logTag, e.toString());
                }
            }
            // The client is released on every path, even after an exception, and a failure while
            // releasing is only logged.
            if (httpClient != null) {
                try {
                    httpClient.release();
                } catch (Throwable t) {
                    CommonLogger.error(logTag, t.toString());
                }
            }
        }
        CommonLogger.debug(logTag, "doPostHeadshotHttpResp result --> ", result, " ", url);
        return result;
    }

    /**
     * Uses the platform default charset because no charset is given to InputStreamReader. A read
     * error returns null.
     */
    private String readStream(InputStream inputStream) {
        String ret = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                // Lines are joined with '\r' between them and no trailing separator, so "a\nb\n"
                // becomes "a\rb".
                if (sb.length() != 0) {
                    sb.append('\r');
                }
                sb.append(line);
            }
            ret = sb.toString();

        } catch (Exception e) {
            CommonLogger.error(logTag, e.toString());

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    CommonLogger.error(logTag, e.toString());
                }
            }
        }
        return ret;
    }


    private void showError(final Context context, final int errorCode, final String errorMsg) {
        // Nothing is shown for code 0, for an empty message, or when the context is not an
        // Activity.
        if (errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
            // The dialog is posted to the UI thread because parseContent may run on a network
            // thread.
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayUtil.showErrorMessage(context, errorCode, errorMsg, true);
                    }
                });
            }
        }
    }

}
