/*
 * Fetches an image URL with HTTP GET, either into a file (downloadTo) or straight into a Bitmap
 * (downloadBitmap). Both build a new AndroidHttpClient per call with redirects on, pass the
 * request through SdkServer.point, add the system proxy when the active network is not Wi-Fi, and
 * ask for gzip. openStream then undoes gzip only when the response reports it. A non-200 status or
 * a caught failure yields false or null instead of an exception, and the client is closed on every
 * path.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Bitmap;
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
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.message.BasicHeader;

public class BitmapDownloader {
    /**
     * Shared by every request; because gzip is always offered, openStream must check
     * Content-Encoding before reading the body.
     */
    private static final Header acceptEncodingHeader = new BasicHeader("Accept-Encoding", "gzip");
    private final Context context;

    public BitmapDownloader(Context cxt) {
        this.context = cxt;
    }

    /**
     * Returns true only when the status is 200 and the whole body was copied to file. After a
     * failed write the partial file is deleted, so true is the only sign that the file is
     * complete. Missing parent directories are created.
     */
    public boolean downloadTo(String url, File file) {
        AndroidHttpClient client = null;
        try {
            client = AndroidHttpClient.newInstance("SampleAgent");

            HttpClientParams.setRedirecting(client.getParams(), true);

            HttpGet get = SdkServer.point(new HttpGet(url));
            applyProxy(get);
            get.addHeader(acceptEncodingHeader);
            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();
            // A missing status line or any status other than 200 returns false and never touches
            // file.
            if (statusLine == null)
                return false;
            if (statusLine.getStatusCode() != 200) {
                return false;
            }
            try {
                writeToFile(response, file);
            } catch (IOException e) {
                // drop a partially written file
                if ((file != null) && (file.exists()))
                    file.delete();

                return false;
            }
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            // Each call creates its own client, so closing it here also covers the early returns
            // above.
            if (client != null) {
                client.close();
            }
        }
        return true;
    }

    // routes the request through the system proxy unless on Wi-Fi
    private void applyProxy(HttpUriRequest request)
    {
      ConnectivityManager connMgr = (ConnectivityManager)this.context.getSystemService("connectivity");

      NetworkInfo info = connMgr == null ? null : connMgr
        .getActiveNetworkInfo();
        // A type of 1 (ConnectivityManager.TYPE_WIFI) or no active network keeps the direct route;
        // a missing proxy host or a negative port below does the same.
        if ((info == null) || (info.getType() == 1))
            return;
        String host = Proxy.getHost(this.context);
        if (host == null) {
            return;
        }
        int port = Proxy.getPort(this.context);
        if (port < 0) {
            return;
        }

        HttpHost proxy = new HttpHost(host, port);
        // The proxy goes on this request's own params, not on the client.
        ConnRouteParams.setDefaultProxy(request.getParams(), proxy);
    }

    private static void writeToFile(HttpResponse response, File file)
            throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = openStream(response);
            File parentFile = file.getParentFile();
            // Directories are created before copying so a nested cache path works the first time
            // it is used.
            if ((parentFile != null) && (!parentFile.exists())) {
                parentFile.mkdirs();
            }
            FileUtils.copyStream(inputStream, file);
        } finally {
            // The stream is closed even when the copy throws, and the IOException still reaches
            // downloadTo, which deletes the file.
            if (inputStream != null)
                inputStream.close();
        }
    }

    private static InputStream openStream(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (hasEncoding(entity.getContentEncoding(), "gzip")) {
            return AndroidHttpClient.getUngzippedContent(entity);
        }
        return entity.getContent();
    }

    /**
     * Compares expectedEncoding exactly, case included, with each element name of the header. For
     * example, "deflate, gzip" splits into "deflate" and "gzip" and returns true; a null header
     * returns false.
     */
    private static boolean hasEncoding(Header header, String expectedEncoding) {
        if ((header == null) || (expectedEncoding == null)) {
            return false;
        }
        HeaderElement[] e = header.getElements();
        for (HeaderElement element : e) {
            String headerEncoding = element.getName();
            if (expectedEncoding.equals(headerEncoding)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same request path as downloadTo, but the body is decoded in memory by
     * BitmapUtils.decodeStream with decodeBounds passed through. Null is returned for a non-200
     * status, for any caught exception and for OutOfMemoryError during decoding, so callers cannot
     * tell these cases apart.
     */
    public Bitmap downloadBitmap(String url, boolean decodeBounds) {
        AndroidHttpClient client = null;
        try {
            client = AndroidHttpClient.newInstance("SampleAgent");
            HttpClientParams.setRedirecting(client.getParams(), true);
            HttpGet get = SdkServer.point(new HttpGet(url));
            applyProxy(get);
            get.addHeader(acceptEncodingHeader);
            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine == null)
                return null;

            if (statusLine.getStatusCode() != 200) {
                return null;
            }

            InputStream stream = openStream(response);
            Bitmap bitmap = null;
            try {
                bitmap = BitmapUtils.decodeStream(stream, decodeBounds);
            } catch (OutOfMemoryError e) {
                bitmap = null;
            }
            return bitmap;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (client != null)
                client.close();
        }
    }
}
