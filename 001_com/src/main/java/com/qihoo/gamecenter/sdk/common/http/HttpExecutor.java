/*
 * Sends GET and POST requests through a ManagedHttpClient created for each attempt and wraps each
 * outcome in a JSON string from JsonUtil.buildResponseString, which carries an error code, a
 * message and the content. Every public get, post, postForm and postEntity overload ends in
 * executeWithRetry. That method calls executeOnce by host name, and it calls again against a
 * resolved IP only when the first reply is not accepted and DomainHostManager reports the URL as
 * hijacked. executeOnce applies a WAP proxy, default headers and cookies, runs the request, passes
 * the response to a ResponseHandler and then decodes the body. The cookies field is shared across
 * calls: each response overwrites it with its Set-Cookie values, and later requests send them
 * back.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 执行http请求
 */
public class HttpExecutor {



	/**
	 * Reads the whole entity as UTF-8 text and unzips it through HttpHelper when it is gzip. The
	 * status code is ignored, so error-page bodies come back as well. It returns null for a null
	 * response or a failed read, and it closes the stream on every path.
	 */
	public static final class StringResponseHandler implements ResponseHandler {
		@Override
		public String handleResponse(HttpResponse response, int httpStatusCode) {
			String ret = null;
			if (response != null) {
				InputStream stream = null;
				try {
					stream = HttpHelper.getContentStream(response.getEntity());
					ret = HttpHelper.readString(stream);
				} catch (Exception e) {
					CommonLogger.error(TAG, e.toString());
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
                            CommonLogger.error(TAG, e.toString());
						}
					}
				}
			}
			return ret;
		}
	}
	

	private static final String TAG = "HttpExecutor";

	private Context context;
	/**
	 * Cookie strings sent by applyDefaultHeaders. setCookies or setCookie replace them, and
	 * executeOnce overwrites them after every response that arrives.
	 */
	private String[] cookies;
    private String userAgent;

	public void setCookies(String[] cookies) {
		this.cookies = cookies;
	}

	/**
	 * Sends the cookie text ("Q=...;T=...;") as it is.
	 */
	public void setCookie(String cookie) {
		// A null or empty string clears the cookies, so buildCookieString falls back to
		// UserSession.getDefaultCookie.
		this.cookies = TextUtils.isEmpty(cookie) ? null : new String[] { cookie };
	}

	public String[] getCookies() {
		return cookies;
	}

	/**
	 * executeOnce calls this with a null response and a status of -1 when the client returns no
	 * response. The returned string is then decoded and wrapped.
	 */
	public interface ResponseHandler {
		String handleResponse(HttpResponse response,int httpStatusCode);
	}

	/**
	 * A null or empty userAgent is replaced with DisplayUtil.getUserAgent for the context.
	 */
	private HttpExecutor(Context context, String userAgent) {
        this.userAgent = userAgent;
		this.context = context;
        if(TextUtils.isEmpty(this.userAgent)){
            this.userAgent = DisplayUtil.getUserAgent(this.context);
        }
	}

	/**
	 * The handler yields "success" only for status 200 when the bytes written equal the entity's
	 * Content-Length. Otherwise it yields "fail" and deletes whatever is at path. A reply with
	 * unknown length (-1) is written fully but still counts as "fail". The word is then passed
	 * through executeOnce, so callers receive the wrapped JSON string, not the bare word.
	 */
	public String downloadToFile(String url, final String path) {
		return get(url, new ResponseHandler() {
			@Override
			public String handleResponse(HttpResponse response, int httpStatusCode) {
				String r = "fail";
				if (null == response) return r;
				InputStream is = null;
				FileOutputStream fos = null;
				boolean isSuccess = false;
				try {

					if (200 == httpStatusCode) {
						File file = new File(path);
						if (!file.exists()) {
							File parent = file.getParentFile();
							if (!parent.exists()) {
								parent.mkdirs();
							}
							file.createNewFile();
						}
						fos = new FileOutputStream(file);
						byte buf[] = new byte[2048];
						int count;
						is = HttpHelper.getContentStream(response.getEntity());
						long totalBytes = 0L;
						// Copies in 2048-byte chunks until read returns 0 or -1, counting bytes
						// for the length check below.
						while ((count = is.read(buf)) > 0) {
							fos.write(buf, 0, count);
							totalBytes += count;
						}
						if (response.getEntity().getContentLength() == totalBytes)
							isSuccess = true;
					}

				} catch (Exception e) {
					CommonLogger.error(TAG, e.toString());
				} finally {
					if (is != null)
						try {
							is.close();
						} catch (IOException e) {
                            CommonLogger.error(TAG, e.toString());
						}
					if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
                            CommonLogger.error(TAG, e.toString());
						}
				}
				if (isSuccess) {
					r = "success";
				} else {
					// Removes the partly written file so that a failed download leaves nothing at
					// path. Errors from the delete are ignored.
					try {
						// 删除以前已经下载的临时文件
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
					}
				}

				return r;
			}
		}, null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String postForm(String url, ArrayList postData) {
		return postForm(url, postData, null);
	}

	@SuppressWarnings("rawtypes")
	public String postForm(String url, ArrayList postData, String key) {

		UrlEncodedFormEntity entity = null;
		try {
			// Encodes the name/value pairs as UTF-8. If this fails, entity stays null and the POST
			// goes out without a body.
			entity = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
		} catch (Exception e) {
            CommonLogger.error(TAG, e.toString());
		}

		return postEntity(url, entity, key);
	}

	public String postEntity(String url, HttpEntity entity) {
		// An empty key behaves like null in executeOnce and selects the RequestSigner path.
		return postEntity(url, entity, "");
	}

	public String postEntity(String url, HttpEntity entity, String key) {
		return postEntity(url, entity, new StringResponseHandler(), false, key);
	}


	
	/**
	 * If the URL cannot be encoded, httpPost stays null. executeOnce then reports error code 6
	 * instead of throwing. The entity's Content-Type is copied onto the request so
	 * applyDefaultHeaders keeps it.
	 */
	public String postEntity(String url, HttpEntity entity, ResponseHandler rh, boolean containRedirect, String key) {

		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(HttpHelper.encodeUrl(url));
		} catch (Exception e) {
            CommonLogger.error(TAG, e.toString());
		}

		if (httpPost != null && entity != null) {
			httpPost.setEntity(entity);
			Header contentType = entity.getContentType();
            CommonLogger.debug(TAG,"doPost --> content type = ",null == contentType ? "null" : contentType.getValue());
			if (contentType != null) {
				httpPost.setHeader(contentType);
			}
		}

		return executeWithRetry(httpPost, rh, containRedirect, key);
	}

	public String get(String url, ResponseHandler rh, String key) {
		return get(url, rh, false, key);
	}

	public String get(String url) {
		return get(url, new StringResponseHandler(), false, null);
	}

	public String get(String url, String key) {
		return get(url, new StringResponseHandler(), false, key);
	}

	public String getString(String url, String key) {
		// Same as get(url, key).
		return get(url, key);
	}

	/**
	 * A POST without a body.
	 */
	public String post(String url, ResponseHandler rh, boolean containRedirect, String key) {
		// With no entity, the request gets the form-urlencoded Content-Type from
		// applyDefaultHeaders.
		return postEntity(url, null, rh, containRedirect, key);
	}

	/**
	 * A URL that fails to encode leaves httpGet null, which gives the same code 6 path as
	 * postEntity.
	 */
	public String get(String url, ResponseHandler rh, boolean containRedirect, String key) {
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(HttpHelper.encodeUrl(url));
		} catch (Exception e) {
            CommonLogger.error(TAG, e.toString());
		}
		return executeWithRetry(httpGet, rh, containRedirect, key);
	}

    /**
     * States of the retry loop: first attempt by host name, second attempt by IP, then two states
     * that both just return the current result.
     */
    private static final int DEFAULT = 0x01;    // 第一次尝试
    private static final int DEFAULT2 = 0x02;   // 第二次尝试
    private static final int DEFAULT3 = 0x03;   // 最后尝试
    private static final int DEFAULT4 = 0x04;   // 结束
	/**
	 * Example: if the first reply parses with error_code 0 and content "x", the loop goes to
	 * DEFAULT4 and returns it. If the reply is not accepted and the host is not hijacked, the
	 * first result is returned. If the host is hijacked, one IP attempt follows, so at most two
	 * requests are made.
	 */
	public String executeWithRetry(HttpUriRequest method, ResponseHandler rh, boolean containRedirect, String key) {
        String result = null;
        int current = DEFAULT;
        while (true) {
            CommonLogger.debug(TAG,"state: ",current);
            switch (current) {
                case DEFAULT:   // 第一次尝试
                    result = executeOnce(method, rh, containRedirect, key, false);
                    if (!TextUtils.isEmpty(result)) {   // 请求成功
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing error_code reads as -1, and text that is not JSON throws
                            // and is caught, so both count as failure.
                            int error_code = jsonObject.optInt("error_code", -1);
                            String content = jsonObject.optString("content", "");
                            if (0 == error_code && !TextUtils.isEmpty(content)) {
                                current = DEFAULT4;
                                break;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // 请求失败，响应异常
                    try {
                        // Any exception here, such as from a null method, ends the loop with the
                        // first result.
                        if (DomainHostManager.getInstance(context).isHijacked(method.getURI().toURL().toString())) {
                            current = DEFAULT2;
                        } else {
                            current = DEFAULT4;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        current = DEFAULT4;
                    }
                    break;
                case DEFAULT2:  // 第二次尝试
                    // executeOnce returns null when no IP resolves. The empty result is skipped,
                    // and the first result is kept.
                    String ipResult = executeOnce(method, rh, containRedirect, key, true);
                    if (!TextUtils.isEmpty(ipResult)) {
                        result = ipResult;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int error_code = jsonObject.optInt("error_code", -1);
                            String content = jsonObject.optString("content", "");
                            if (0 == error_code && !TextUtils.isEmpty(content)) {
                                current = DEFAULT4;
                                break;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // DEFAULT3 leads straight to return, so no third request is made.
                    current = DEFAULT3;
                    break;
                case DEFAULT3:  // 最后尝试
                case DEFAULT4:  // 结束
                default:
                    return result;
            }
        }
    }


	/**
	 * errorCode starts at 1 and becomes 0 once any response arrives. Caught exceptions set 6 for
	 * illegal arguments, 3 for SSL, 4 for either timeout and 2 for anything else. Apart from the
	 * null returned when no IP resolves, the result is always the wrapped JSON string.
	 */
	public String executeOnce(HttpUriRequest method, ResponseHandler rh, boolean containRedirect, String key, boolean resolveToIp) {
		int errorCode = 1;
		String errorMsg = ErrorMessages.getMessage(ErrorMessages.ErrorMessageKey.http_req_fail);
		String retContent = null;
		ManagedHttpClient client = null;

		// useLocalCer is never cleared, and the loop repeats only while both flags are false, so
		// the body runs once.
		boolean useLocalCer = true;
		boolean useServerCer = false;

		do {

			try {
				
				if (null == method || null == method.getURI()) {
					throw new IllegalArgumentException("the 'request' is invalid");
				}
				
				// Hosts containing the SDK domain suffix get a client built with their host name.
				// All other hosts get the default client and set useServerCer.
				if (useLocalCer && method.getURI().getHost().contains(".sdkhost.example")) {
					String path = method.getURI().getHost();
					client = ManagedHttpClient.create(null, this.context, path);
				}
				else {
					client = ManagedHttpClient.create(null,this.context);
					useServerCer = true;
				}

				HttpParams params = client.getParams();
				// A WAP APN sets the proxy from getApnProxy on this client.
				String apnExtraInfo = getApnExtraInfo(context);
				HttpHost httpHost = getApnProxy(apnExtraInfo);
				if (httpHost != null) {
					params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
				}

				// Redirects are followed only when containRedirect is true.
				HttpClientParams.setRedirecting(params, containRedirect);

				applyDefaultHeaders(method);

				// The URL is captured before resolveToIp rewrites the URI, so decoding and hijack
				// lookups see the host-name URL.
				String url = method.getURI().toURL().toString();

				if (resolveToIp) { // 使用IP请求
					String ip = DomainHostManager.getInstance(context).resolveIp(url);
					if (!TextUtils.isEmpty(ip)) {
						method = resolveToIp(client, method, ip);
						CommonLogger.debug(TAG, "host ip: ", ip);
					} else {
						// A null return, not a wrapped string, tells executeWithRetry there is no
						// IP result. The finally block still releases the client.
						return null;
					}
				}

				int httpStatusCode = -1;
				HttpResponse response = client.execute(method);
				if (null != response) {
					httpStatusCode = response.getStatusLine().getStatusCode();
					CommonLogger.debug(TAG, "http code: ", httpStatusCode);
					// Any response counts as success, even 404 or 500. Only the handler sees the
					// status.
					errorCode = 0;
					errorMsg = ErrorMessages.getMessage(ErrorMessages.ErrorMessageKey.http_req_success);
					// Replaces the whole cookie set. A reply without Set-Cookie leaves an empty
					// array, so the next request uses the default cookie.
					cookies = HttpHelper.getCookies(response);
					
				}
                CommonLogger.debug(TAG, "execute --> HttpStatusCode = ", httpStatusCode);
				if (rh != null) {
					retContent = rh.handleResponse(response,httpStatusCode);
					CommonLogger.debug(TAG, "retContent=", retContent);
					CommonLogger.debug(TAG, "url=", url);
                    // Without a key, RequestSigner.resolveUrl is tried and its output is used only
                    // when it is not empty. With a key, the body is base64-decrypted.
                    if(TextUtils.isEmpty(key)){
    					String decry = RequestSigner.resolveUrl(url, retContent);
    					CommonLogger.debug(TAG, "decry=", decry);
    					if (!TextUtils.isEmpty(decry)) {
    						retContent = decry;
    					}
    					CommonLogger.debug(TAG, "retContent=", retContent);
                    }else{
                        retContent = decryptResponse(url,key,retContent);
                    }
				}

			} catch (IllegalArgumentException e) {
                CommonLogger.error(TAG, e);
				errorCode = 6;
				errorMsg = ErrorMessages.getMessage(ErrorMessages.ErrorMessageKey.http_illegal_args);

			} catch (SSLException e) {
                CommonLogger.error(TAG, e);
				errorCode = 3;
				errorMsg = ErrorMessages.getMessage(ErrorMessages.ErrorMessageKey.http_ssl_exception);
			} catch (ConnectTimeoutException e) {
                CommonLogger.error(TAG, e);
				errorCode = 4;
				errorMsg = ErrorMessages.getMessage(ErrorMessages.ErrorMessageKey.http_time_out);
			} catch (SocketTimeoutException e) {
				CommonLogger.error(TAG, e);
				errorCode = 4;
				errorMsg = ErrorMessages.getMessage(ErrorMessages.ErrorMessageKey.http_time_out);
			} catch (Throwable e) {
                CommonLogger.error(TAG, e);
				errorCode = 2;
				errorMsg = ErrorMessages.getMessage(ErrorMessages.ErrorMessageKey.http_io_exception);
			} finally {
				if (client != null) {
					// Runs on every path, including the early null return.
					client.release();
				}
			}

			CommonLogger.debug(TAG, "useLocalCertificate=", useLocalCer);
			CommonLogger.debug(TAG, "retryNoCertificate=", useServerCer);
		} while (useLocalCer == false && useServerCer == false);

		// isWapError is set when there is no content or the content is not JSON. It changes the
		// result only on a WAP APN, where code 5 replaces the earlier one; for example, a timeout
		// (4) becomes 5.
		boolean isWapError = false;
		if (errorCode == 0 && !TextUtils.isEmpty(retContent)) {
			try {
				new JSONObject(retContent);
			} catch (Exception e) {
                CommonLogger.error(TAG, e.toString());
				isWapError = true;
			}
		} else {
			isWapError = true;
		}

		if (isWapError && DisplayUtil.isWapApn(this.context)) {
			errorCode = 5;
			errorMsg = ErrorMessages.getMessage(ErrorMessages.ErrorMessageKey.http_apn_wap_tips);
		}

		CommonLogger.debug(TAG, "execute()  --> errorCode = ", errorCode + ",  errorMsg = ", errorMsg, ", content = ", retContent);
		String returnValue = JsonUtil.buildResponseString(errorCode, errorMsg, retContent);
		return returnValue;
	}

	/**
	 * 创建一个HttpExecutor
	 * 
	 * @param ctx
	 * @return
	 */
	public static HttpExecutor newInstance(Context ctx) {
		return newInstance(ctx, null);
	}
	
	/**
	 * Pass null for the default user agent.
	 */
	public static HttpExecutor newInstance(Context ctx, String userAgent) {
		return new HttpExecutor(ctx, userAgent);
	}

	/**
	 * executeOnce calls this only with a non-empty key, so the else branch returns the data
	 * unchanged.
	 */
	private static String decryptResponse(String url,String key,String encryptedData) {
        // 默认使用base64方式解码
        CommonLogger.debug(TAG,"content=",encryptedData);
        if(!TextUtils.isEmpty(key)){
            return EncryptUtil.decryptFromBase64(encryptedData, key);
        }else {
            return encryptedData;
        }
	}

	// 获取APN信息
	private static String getApnExtraInfo(Context context) {
		// Returns "" when there is no available active network. getExtraInfo itself may return
		// null, which getApnProxy treats like empty.
		String extra = "";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isAvailable()) {
				extra = activeNetwork.getExtraInfo();
			}
		} catch (Exception e) {
            CommonLogger.error(TAG, e.toString());
		}
		return extra;
	}

	/**
	 * Matches lowercased APN prefixes and returns a fixed proxy on port 80 for the listed WAP
	 * APNs. It returns null for any other APN or an empty one.
	 */
	public static HttpHost getApnProxy(String apnExtraInfo) {
		if (!TextUtils.isEmpty(apnExtraInfo)) {
            CommonLogger.debug(TAG, "getApnProxy : ", apnExtraInfo);
			apnExtraInfo = apnExtraInfo.toLowerCase();
			if (apnExtraInfo.startsWith("uniwap") || apnExtraInfo.startsWith("3gwap")) {
				return new HttpHost("10.0.0.172", 80);
			} else if (apnExtraInfo.startsWith("cmwap")) {
				return new HttpHost("10.0.0.172", 80);
			} else if (apnExtraInfo.startsWith("ctwap")) {
				return new HttpHost("10.0.0.200", 80);
			}
		}
		return null;
	}

	/**
	 * 添加默认请求头
	 * @param method
	 */
	private void applyDefaultHeaders(HttpUriRequest method) {
		// 设置默认的User-Agent
		if (!method.containsHeader("User-Agent")) {
			// Each header is set only when absent, so headers set by the caller or copied from an
			// entity take precedence.
			method.setHeader("User-Agent",userAgent);
		}

		if (!method.containsHeader("Content-Type")) {
			CommonLogger.debug(TAG, "Http Content-Type --> application/x-www-form-urlencoded");
			method.setHeader("Content-Type", "application/x-www-form-urlencoded");
		}

		if (!method.containsHeader("Accept-Encoding")) {
			CommonLogger.debug(TAG, "Http Accept-Encoding --> gzip, deflate");
			method.setHeader("Accept-Encoding", "gzip, deflate");
		}

		String httpCookie = buildCookieString();

		if (!method.containsHeader("Cookie") && !TextUtils.isEmpty(httpCookie)) {
            CommonLogger.debug(TAG, "Http Cookie --> ", httpCookie);
			method.setHeader("Cookie", httpCookie);
		}
	}

	/**
	 * Joins non-empty entries, skipping the literal "null", and ends each one with ';'. For
	 * example, {"Q=a", null, "T=b;"} gives "Q=a;T=b;". An empty result falls back to
	 * UserSession.getDefaultCookie.
	 */
	private String buildCookieString() {
		String httpCookie = "";
		if (cookies != null && cookies.length > 0) {
			for (String str : cookies) {
				if (!TextUtils.isEmpty(str) && !str.equalsIgnoreCase("null")) { 
					if (!str.endsWith(";")) {
						str += ";";
					}
					httpCookie += str;
				}
			}
		}
        CommonLogger.debug(TAG, "the attached httpCookie = ", httpCookie);
		if (TextUtils.isEmpty(httpCookie)) {
			httpCookie = UserSession.getDefaultCookie();
		}
		return httpCookie;
	}

	/**
	 * Points the request at the IP, keeps the original host in the Host header and, for https,
	 * checks the certificate against that host. Exceptions are only printed, and the request is
	 * returned as far as it was rewritten.
	 */
	private HttpUriRequest resolveToIp(ManagedHttpClient client, HttpUriRequest request, final String ip) {
		try {
			String url = request.getURI().toURL().toString();
			final String host = request.getURI().getHost();

			String newUrl = url.replace(host, ip);
            CommonLogger.debug(TAG, "new url: ", newUrl);
			// Only HttpRequestBase allows the URI to change. Other request types keep their URI
			// but still get the Host header.
			if (request instanceof HttpRequestBase) {
				((HttpRequestBase) request).setURI(new URI(newUrl));
			}
			request.setHeader("Host", host);

			if (url.startsWith("https")) {
				// The verifier is installed on this client's https socket factory, so it affects
				// only requests made through this client.
				SSLSocketFactory sf = (SSLSocketFactory) client.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();
				sf.setHostnameVerifier(new AbstractVerifier() {
					@Override
					public void verify(String hostName, String[] cns, String[] subjectAlts) throws SSLException {
                        CommonLogger.debug(TAG, "host: ", hostName, " ip: ", ip);
						String target = hostName;
						// 以IP请求时按原域名校验证书
						if (ip.equals(hostName)) {
							target = host;
						}
						// When the connection is by IP, the certificate names are checked against
						// the original host, in strict mode.
						verify(target, cns, subjectAlts, true);
					}
				});
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return request;
	}
}
