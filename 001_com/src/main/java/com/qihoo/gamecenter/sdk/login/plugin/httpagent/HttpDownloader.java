/*
 * Fetches a URL either into a file or as a decoded bitmap, reporting failure as false or null
 * instead of throwing. Each call creates and closes its own AndroidHttpClient with redirects
 * enabled. The request is passed through SdkServer.point and gets a carrier proxy when the active
 * network is not Wi-Fi. It always asks for gzip. Only an HTTP 200 response is read, and the body
 * is unzipped when the server marks it gzip. Downloads create missing parent directories and
 * delete the target file when writing fails.
 */
package com.qihoo.gamecenter.sdk.login.plugin.httpagent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.http.AndroidHttpClient;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;

public class HttpDownloader {
	/**
	 * A single static header is added to every request from both download methods.
	 */
	private static final Header gzipHeader =
		    new BasicHeader("Accept-Encoding", "gzip");



	/**
	 * The context is used only to look up connectivity and the system proxy settings.
	 */
	private final Context context;

	public HttpDownloader(Context context) {
		this.context = context;
	}

	public boolean download(String aURL, File aFile) {
		AndroidHttpClient client = null;
		try {
			// A new client is made per call and closed in finally, so no connection is shared
			// between downloads.
			client = AndroidHttpClient.newInstance("PlayHubClient");
			HttpClientParams.setRedirecting(client.getParams(), true);

			// Get the HttpGet and HttpResponse.
			final HttpGet get = SdkServer.point(new HttpGet(aURL));
			// The proxy is set on this request's parameters, so it affects only this request and
			// not the client.
			applyProxy(get);
		
		    get.addHeader(gzipHeader);
			HttpResponse resp = client.execute(get);

			StatusLine status = resp.getStatusLine();
			if (status == null) {
				return false;
			}
			int statusCode = status.getStatusCode();
			// With redirects followed, any final status other than 200 fails, for example 404 or
			// 206.
			if (statusCode != HttpStatus.SC_OK) {
				return false;
			}

			// Save get content
			try {
				this.saveResponse(resp, aFile);
			} catch (IOException e) {
				// Deletes the partly written file so that a failed download leaves no truncated
				// copy.
				if(aFile != null && aFile.exists()) {
					aFile.delete();
				}
				return false;
			}

			return true;
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (RuntimeException ex) {
			return false;
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}

	// Proxy Settings
	private void applyProxy(HttpUriRequest get) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // The proxy is only considered when an active network is known and is not Wi-Fi. With no
        // active network, no proxy is set.
        boolean notWifi = (info != null && info.getType() != ConnectivityManager.TYPE_WIFI);
        if (notWifi) {
            final String host = Proxy.getHost(context);
            if (host == null) {
                return;
            }
            final int port = Proxy.getPort(context);
            // The proxy is skipped when no proxy is configured, which shows up as a null host or a
            // negative port.
            if(port<0){
            	return;
            }
            HttpHost proxy = new HttpHost(host, port);
            HttpParams httpparams = get.getParams();
            ConnRouteParams.setDefaultProxy(httpparams, proxy);
        }
    }

	private static void saveResponse(HttpResponse aResponse, final File aFile)
		throws IOException {
		InputStream input = null;
		try {
			input = getResponseStream(aResponse);
			// A bare file name has no parent, so no directory is created for it.
			final File parentFile = aFile.getParentFile();
			if (parentFile != null) {
				if (!parentFile.exists()) {
					// Make sure we have a directory to download into
					parentFile.mkdirs();
				}	
			}
			FileUtils.writeStreamToFile(input , aFile);
		} finally {
			if (input != null) {
				input.close();
			}
		}
	}

	/**
	 * Decompresses only when Content-Encoding names gzip. A response without an entity throws a
	 * NullPointerException, which callers catch as a RuntimeException.
	 */
	private static InputStream getResponseStream(HttpResponse response) throws IOException {
		final HttpEntity entity = response.getEntity();
		final Header contentEncoding = entity.getContentEncoding();
		final InputStream input;
		if (HttpDownloader.hasHeaderValue(contentEncoding, "gzip")) {
			input = AndroidHttpClient.getUngzippedContent(entity);
		} else {
			input = entity.getContent();
		}
		return input;
	}

	/**
	 * Matches element names exactly and case-sensitively: "deflate, gzip" matches "gzip", but
	 * "GZIP" does not. A null header returns false.
	 */
	private static boolean hasHeaderValue(Header header, String aValue) {
		if (header == null || aValue == null) {
			return false;
		}
		boolean result = false;
		final HeaderElement[] elements = header.getElements();
		for (final HeaderElement element: elements) {
			if (aValue.equals(element.getName())) {
				result = true;
				break;
			}
		}
		return result;
	}

    /**
     * Returns null on any network failure or non-200 status. An OutOfMemoryError while decoding
     * also yields null instead of propagating.
     */
    public android.graphics.Bitmap getBitmap(String aURL, boolean resized) {
        android.graphics.Bitmap bitmap = null;
        AndroidHttpClient client = null;
        try {
            client = AndroidHttpClient.newInstance("PlayHubClient");
            HttpClientParams.setRedirecting(client.getParams(), true);

            // Get the HttpGet and HttpResponse.
            final HttpGet get = SdkServer.point(new HttpGet(aURL));
            applyProxy(get);
            get.addHeader(gzipHeader);
            HttpResponse resp = client.execute(get); 

            StatusLine status = resp.getStatusLine();
            if (status == null) {
                return null;
            }
            int statusCode = status.getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }

            InputStream input = getResponseStream(resp);
            try {
                // The resized flag is passed straight to BitmapUtils.decodeStream.
                bitmap = BitmapUtils.decodeStream(input, resized);
            } catch (OutOfMemoryError e) {
            }
            return bitmap;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (RuntimeException ex) {
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return null;
    }
}
