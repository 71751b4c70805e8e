/*
 * Performs one HTTP exchange in one of two modes chosen by init. In upload mode an Apache
 * DefaultHttpClient posts a multipart body built from addPostParam and upload. Otherwise an
 * HttpURLConnection sends raw bytes through setPostData. Calls must run in order: init first, then
 * addHeader, then the body calls of the chosen mode, because every later method uses fields that
 * init creates. Each method reports failure by returning false. A response body reaches the native
 * notifyHttpsFinished only when the status is 200.
 */
package com.taldelor.api;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class TaldelorHttpsRequest {
	
	/**
	 * Set by init and read by addHeader to choose between httpPost and connection.
	 */
	boolean mUpload = false;
	HttpURLConnection connection = null;
	DefaultHttpClient httpClient;
	MultipartEntity multipartEntity = null;
	HttpPost httpPost = null;
	
	/**
	 * Maps ids 0 to 3 to GET, POST, PUT and DELETE. Any other id gives null, and init then returns
	 * false in non-upload mode.
	 */
	private String getMethodName(int methodID) {
		switch (methodID) {
		case 0:
			return "GET";
		case 1:
			return "POST";
		case 2:
			return "PUT";
		case 3:
			return "DELETE";
		default:
			return null;
		}
	}
	public boolean init(int method, String url, int connectTimeout,
			int readTimeout, boolean upload) {
		
		mUpload = upload;
		// Upload mode ignores the method argument and always builds a POST.
		if (mUpload) {
			try {
				httpClient = new DefaultHttpClient();
				String httpType = url.toLowerCase().substring(0, 5);
				if (httpType.equals("https")) {
					ClientConnectionManager ccm = httpClient
							.getConnectionManager();
					SchemeRegistry sr = ccm.getSchemeRegistry();
					// Registers this socket factory for the https scheme, with 8443 as the default
					// port for https URLs that name no port.
					Scheme scheme = new Scheme("https",
							new TaldelorSSLProtocolSocketFactory(),
							8443);
					sr.register(scheme);
				}
				// Both timeouts are given in seconds and converted to milliseconds, so 30 becomes
				// 30000.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectTimeout*1000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), readTimeout*1000);
				multipartEntity = new MultipartEntity();
				httpPost = new HttpPost(url);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		String httpMethod = getMethodName(method);
		if (null == httpMethod) {
			return false;
		}

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod(httpMethod);
			connection.setConnectTimeout(connectTimeout*1000);
			connection.setReadTimeout(readTimeout*1000);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public boolean addHeader(String header) {
		try {
			// The value is everything after the first ":", trimmed. "Host: a:80" sends the value
			// "a:80". A header without ":" throws and returns false.
			String[] splits = header.split(":", 2);
			if (mUpload) {
				httpPost.addHeader(splits[0], splits[1].trim());
				return true;
			}
			connection.addRequestProperty(splits[0], splits[1].trim());
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Works only after init in upload mode. Otherwise multipartEntity is null, the exception is
	 * caught, and false is returned.
	 */
	public boolean addPostParam(String paramName, String paramValue) {
		try {
			multipartEntity.addPart(paramName, new StringBody(paramValue, Charset
					.forName("UTF-8")));
		} catch (Exception e) {
		    return false;
		}
		return true;
	}

	private static String getFileExtension(File file) {
        String fileName = file.getName();
        // Returns the text after the last dot: "voice.aud" gives "aud". A name with no dot or only
        // a leading dot, as in ".aud", gives an empty string.
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        else
            return "";
    }
	
	
	public boolean upload(String filePath) {
		
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return false;
			}
			boolean isAudio = false;
			String ext = getFileExtension(file);
			// The comparison is case-sensitive, so "AUD" is not treated as audio.
			if (ext.equals("aud")) {
				isAudio = true;
			}
			FileInputStream is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[4096];
			// audio files carry a 6-byte header that is not uploaded
			boolean ignoreHeader = false;
			while ((len = is.read(buf)) > 0) {
				// Only the first chunk read is trimmed. If that first read returns fewer than 6
				// bytes, the negative length throws, and upload returns false.
				if (!ignoreHeader && isAudio) {
					ignoreHeader = true;
					bos.write(buf, 6, len - 6);
				} else {
					bos.write(buf, 0, len);
				}
			}
			is.close();
			byte[] data = bos.toByteArray();
			// The bytes are sent as a part named "file" with the file name "file", whatever the
			// real file is called.
			ByteArrayBody body =new ByteArrayBody(data, "file");
			multipartEntity.addPart("file", body);
			httpPost.setEntity(multipartEntity);
			HttpResponse rsp = httpClient.execute(httpPost);
			
			int code = rsp.getStatusLine().getStatusCode();
			// Any status other than 200 returns false without calling the native callback.
			if (HttpURLConnection.HTTP_OK == code) {
				BufferedInputStream bis = new BufferedInputStream(
						rsp.getEntity().getContent());
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				
				while ((len = bis.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				
				byte[] retbuf = out.toByteArray();
				
				
				notifyHttpsFinished(code, retbuf);
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Used in non-upload mode. A null or empty array sends Content-Length 0 and writes no body.
	 */
	public boolean setPostData(byte[] data) {
		
		try {
			byte[] bytes = data;
			if (null == bytes) {
				bytes = new byte[0];
			}
			connection.setRequestProperty("Content-Length", String
					.valueOf(bytes.length));
			connection.setUseCaches(false);
			if (bytes.length>0) {
				DataOutputStream out = new DataOutputStream(connection
						.getOutputStream());
				out.write(bytes);
				out.flush();
				out.close();
			}
			
			
			// HttpURLConnection throws here for error statuses, which ends in false. A non-200
			// success status returns true without calling the native callback.
			BufferedInputStream bis = new BufferedInputStream(connection
					.getInputStream());
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			int code = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				byte[] buf = new byte[4096];
				int len = 0;
				while ((len = bis.read(buf)) > 0) {
					bos.write(buf, 0, len);
				}
				bytes = bos.toByteArray();
				
				notifyHttpsFinished(code, bytes);
			}
		} catch (Exception e) {
			return false;
		} finally {
			// The connection is closed on every path, so a new init is needed before another
			// request.
			if (null != connection) {
				connection.disconnect();
			}
		}
		return true;
	}

	/**
	 * Hands the status and the full response body to native code.
	 */
	private native void notifyHttpsFinished(int code, byte[] data);
}
