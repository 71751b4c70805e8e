/*
 * Sends HTTP GET and POST requests through Apache HttpClient to an ordered list of candidate
 * hosts, and reports a numeric result code and the response bytes to a listener. get and post try
 * each host in turn. For each host they first try a direct client and, on a connect failure or
 * timeout, try once more through the proxy given by the APN manager. The per-attempt methods map
 * outcomes to codes: 0 for success, 3000 or 3100 plus the status for non-2xx replies, fixed codes
 * in the 3000s for network failures, and 2 for anything else. HttpClient instances are cached in
 * static fields, one direct and one per APN name, so every transporter shares them under
 * class-level locking. download and uplaod each send one request to a full URL, read the body in 4
 * KB chunks and report progress through a transfer listener.
 */
package com.zalrelor.uac.android.common.http;

import android.os.Build;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HTTPTransporter {
    /**
     * Log tag used by the D/I/E wrappers and by the static client factories, which call LOG
     * directly.
     */
    private static final String TAG = "HTTPTransporter";

    /**
     * Built lazily on the first direct request and then kept for the life of the process; it is
     * only read or written inside the synchronized getDefaultHttpClient.
     */
    private static HttpClient defaultHttpClient = null;

    /**
     * Raw map from APN name (String) to HttpClient, touched only inside the synchronized
     * getProxyHttpClient. It is keyed by name alone, so a client built for one proxy host and port
     * is reused for that name even if a later entry reports different values.
     */
    private static Map proxyHttpClients = new HashMap();

    /**
     * Looked up from the application context at construction and asked for the current APN on
     * every proxy fallback and in every getHttpClient call.
     */
    private APNManager apnm = null;

    /**
     * Defaults to true and controls only the D/I/E wrappers, so client-creation messages are
     * logged whatever its value.
     */
    private boolean logEnabled = true;

    /**
     * Private, so createTransporter is the only way to get an instance.
     */
    private HTTPTransporter() {
        apnm = APNManager.getAPNManager(ContextUtils.getContext());
    }

    /**
     * Each call returns a new transporter with its own log flag, while the HTTP clients it uses
     * stay shared through the static caches.
     */
    public static HTTPTransporter createTransporter() {
        return new HTTPTransporter();
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    /**
     * Always returns true; the outcome reaches the caller only through l.onRequest, which is
     * called exactly once. headers must be a non-null map of String to String, because map2Header
     * reads its size and casts each entry.
     */
    public boolean post(String[] hosts, String path, Map headers, byte[] reqb, OnRequestListener l) {
        return doPost(hosts, path, headers, reqb, l);
    }

    /**
     * Same contract as post, without a request body.
     */
    public boolean get(String[] hosts, String path, Map headers, OnRequestListener l) {
        return doGet(hosts, path, headers, l);
    }

    /**
     * Identical to post apart from the argument order.
     */
    public boolean upload(String[] hosts, String path, byte[] reqb, Map headers, OnRequestListener l) {
        return doPost(hosts, path, headers, reqb, l);
    }

    /**
     * Always returns true; l gets the final code and whatever bytes were buffered, and l2 gets
     * progress after every chunk read.
     */
    public boolean download(String url, OnDownloadListener l, OnTransListener l2) {
        return doDownload(url, l, l2);
    }

    /**
     * Always returns true; only the final code reaches l, and l2 sees progress as the body is
     * read.
     */
    public boolean uplaod(String url, Map headers, OnUploadListener l, OnTransListener l2) {
        return doUpload(url, l, l2);
    }

        /**
         * Reads the body of a single request to a full URL and reports only its code. Each catch
         * returns, but the finally block still runs afterwards, so l.onUpload is called exactly
         * once on every path. Failure codes: 3007 unknown host, 3004 protocol error, 3008
         * connection reset, 3005 other I/O, and 3000 plus the status for non-2xx replies.
         */
        private boolean doUpload(String url, OnUploadListener l,
                        OnTransListener l2) {
                HttpGet get = null;
                HttpResponse resp = null;
                long startTime = 0;
                // 3000 stands as the code if a generic Exception or Throwable is thrown before the
                // status line is read, because those catches leave rcode unchanged.
                int rcode = 3000;
                StatusLine status = null;
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // 4 KB read chunk; progress is reported once per chunk, so a 10 KB body gives
                // onTransfer calls at 4096, 8192 and 10240.
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                long total = 0;
                try {
                        get = SdkServer.point(new HttpGet(url));
                        
                        // The timer restarts after execute, so respMillis covers the request and
                        // response headers and recvMillis covers reading the body.
                        startTime = System.currentTimeMillis();
                        resp = getHttpClient().execute(get);
                        long respTime = System.currentTimeMillis() - startTime;
                        
                        startTime = System.currentTimeMillis();
                        status = resp.getStatusLine();
                        rcode = status.getStatusCode();
                        // Only 200 to 299 counts as success; a 3xx reply falls into the error
                        // branch, e.g. 302 becomes 3302.
                        if (rcode < 300 && rcode >= 200) {
                                HttpEntity entity = resp.getEntity();
                                if (entity != null) {
                                        // HttpEntity reports a negative length when the size is
                                        // unknown, and that value is passed to onTransfer as it
                                        // is.
                                        long tsize = entity.getContentLength();
                                        InputStream is = entity.getContent();
                                        while (-1 != (len = is.read(buffer))) {
                                                bao.write(buffer, 0, len);
                                                
                                                total += len;
                                                if (null != l2) {
                                                        l2.onTransfer(total, tsize);
                                                }
                                        }
                                        
                                        long readTime = System.currentTimeMillis() - startTime;
                                        // Set to 0 only after the stream reaches end of data, so
                                        // an exception during the read replaces the HTTP status
                                        // with a failure code.
                                        rcode = 0;
                                        I("[url:" + url + "][respMillis:" + respTime + "][recvMillis:" + readTime + "][rcode:" + rcode + "] do upload ok("
                                                        + status + ")");
                                } else {
                                        rcode = 3003;
                                        E("[url:" + url + "][respMillis:" + respTime + "][recvMillis:0][rcode:" + rcode
                                                        + "] do upload error(empty reponse)\n" + status + "\n" + responseHeader(resp));
                                }
                        } else {
                                // Non-2xx status is offset by 3000, e.g. 404 becomes 3404.
                                rcode = 3000 + rcode;
                                E("[url:" + url + "][respMillis:" + respTime + "][recvMillis:0][rcode:" + rcode
                                                + "] do upload error(error code)\n" + status + "\n" + responseHeader(resp));
                        }
                } catch (UnknownHostException e) {
                        long millis = System.currentTimeMillis() - startTime;
                        rcode = 3007;
                        E("[url:" + url + "][millis:" + millis + "] do upload failed(UnknownHostException)", e);
                        return true;
                } catch (ClientProtocolException e) {
                        long millis = System.currentTimeMillis() - startTime;
                        rcode = 3004;
                        E("[url:" + url + "][millis:" + millis + "] do upload failed(ClientProtocolException)", e);
                        return true;
                } catch (IOException e) {
                        long millis = System.currentTimeMillis() - startTime;
                        // A reset connection is recognised only from the exception message text
                        // containing ECONNRESET; any other I/O failure becomes 3005.
                        rcode = TextUtils.contains(e.getMessage(), "ECONNRESET") ? 3008 : 3005;
                        E("[url:" + url + "][millis:" + millis + "] do upload failed(IOException)", e);
                        return true;
                } catch (Exception e) {
                        long millis = System.currentTimeMillis() - startTime;
                        E("[url:" + url + "][millis:" + millis + "] do upload failed(Exception)", e);
                        return true;
                } catch (Throwable t) {
                        long millis = System.currentTimeMillis() - startTime;
                        E("[url:" + url + "][millis:" + millis + "] do upload failed(Throwable)", t);
                        return true;
                } finally {
                        // Any non-zero code aborts the request so its pooled connection is
                        // released without reading the rest of the stream; on success the stream
                        // was already read to the end.
                        if (0 != rcode && null != get) {
                                get.abort();
                        }
                        if (null != l) {
                                l.onUpload(rcode);
                        }
                }
                return true;
        }

        /**
         * Same flow and codes as doUpload, but the listener also receives the buffered body. On
         * failure bao holds whatever was read before the error, possibly nothing, so a non-zero
         * code may arrive with a partial or empty array, never null.
         */
        private boolean doDownload(String url, OnDownloadListener l,
                                OnTransListener l2) {
                        HttpGet get = null;
                        HttpResponse resp = null;
                        long startTime = 0;
                        int rcode = 3000;
                        StatusLine status = null;
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024 * 4];
                        int len = 0;
                        long total = 0;
                        try {
                                get = SdkServer.point(new HttpGet(url));
                                
                                startTime = System.currentTimeMillis();
                                resp = getHttpClient().execute(get);
                                long respTime = System.currentTimeMillis() - startTime;
                                
                                startTime = System.currentTimeMillis();
                                status = resp.getStatusLine();
                                rcode = status.getStatusCode();
                                if (rcode < 300 && rcode >= 200) {
                                        HttpEntity entity = resp.getEntity();
                                        if (entity != null) {
                                                long tsize = entity.getContentLength();
                                                InputStream is = entity.getContent();
                                                while (-1 != (len = is.read(buffer))) {
                                                        bao.write(buffer, 0, len);
                                                        
                                                        total += len;
                                                        if (null != l2) {
                                                                l2.onTransfer(total, tsize);
                                                        }
                                                }
                                                
                                                long readTime = System.currentTimeMillis() - startTime;
                                                rcode = 0;
                                                I("[url:" + url + "][respMillis:" + respTime + "][recvMillis:" + readTime + "][rcode:" + rcode + "] do download ok("
                                                                + status + ")");
                                        } else {
                                                rcode = 3003;
                                                E("[url:" + url + "][respMillis:" + respTime + "][recvMillis:0][rcode:" + rcode
                                                                + "] do download error(empty reponse)\n" + status + "\n" + responseHeader(resp));
                                        }
                                } else {
                                        rcode = 3000 + rcode;
                                        E("[url:" + url + "][respMillis:" + respTime + "][recvMillis:0][rcode:" + rcode
                                                        + "] do download error(error code)\n" + status + "\n" + responseHeader(resp));
                                }
                        } catch (UnknownHostException e) {
                                long millis = System.currentTimeMillis() - startTime;
                                rcode = 3007;
                                E("[url:" + url + "][millis:" + millis + "] do download failed(UnknownHostException)", e);
                                return true;
                        } catch (ClientProtocolException e) {
                                long millis = System.currentTimeMillis() - startTime;
                                rcode = 3004;
                                E("[url:" + url + "][millis:" + millis + "] do download failed(ClientProtocolException)", e);
                                return true;
                        } catch (IOException e) {
                                long millis = System.currentTimeMillis() - startTime;
                                rcode = TextUtils.contains(e.getMessage(), "ECONNRESET") ? 3008 : 3005;
                                E("[url:" + url + "][millis:" + millis + "] do download failed(IOException)", e);
                                return true;
                        } catch (Exception e) {
                                long millis = System.currentTimeMillis() - startTime;
                                E("[url:" + url + "][millis:" + millis + "] do download failed(Exception)", e);
                                return true;
                        } catch (Throwable t) {
                                long millis = System.currentTimeMillis() - startTime;
                                E("[url:" + url + "][millis:" + millis + "] do download failed(Throwable)", t);
                                return true;
                        } finally {
                                if (0 != rcode && null != get) {
                                        get.abort();
                                }
                                if (null != l) {
                                        // bao is created before the try block, so toByteArray here
                                        // always returns an array even when execute failed.
                                        l.onDownload(rcode, bao.toByteArray());
                                }
                        }
                        return true;
                }

    /**
     * Tries hosts in order and replaces the Result for each one, so the listener sees the last
     * host tried. For example, with hosts [a, b], a gives 3007, so b is tried; b gives 3404, so
     * the loop stops and 3404 is reported. An empty array leaves the default code 1 with a null
     * body. A null array throws inside the try block and is reported as 2.
     */
    private boolean doPost(String[] hosts, String path, Map headers, byte[] reqb, OnRequestListener l) {
        Result result = new Result();
        try {
            for (String host : hosts) {
                result = new Result();
                doPostSync(host, path, headers, reqb, result);
                // only an unresolvable host (3007) or a reset connection (3008) moves on to the next host
                if (3008 != result.getRcode()) {
                    if (3007 != result.getRcode()) {
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            E("[url:" + path + "][hosts:" + Arrays.toString(hosts) + "] do post sync failed(Throwable)", t);
            // Marks the Result of the host being tried when the Throwable escaped, which replaces
            // whatever code that attempt had.
            result.setRcode(2);
        } finally {
            // Running in finally means the listener is called exactly once, whether the loop ends
            // normally, breaks or throws.
            if (null != l) {
                l.onRequest(result.getRcode(), result.getResb());
            }
        }
        return true;
    }

    /**
     * Same host walk and failover rule as doPost, using GET and no body.
     */
    private boolean doGet(String[] hosts, String path, Map headers, OnRequestListener l) {
        Result result = new Result();
        try {
            for (String host : hosts) {
                result = new Result();
                doGetSync(host, path, headers, result);
                // only an unresolvable host (3007) or a reset connection (3008) moves on to the next host
                if (3008 != result.getRcode()) {
                    if (3007 != result.getRcode()) {
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            E("[url:" + path + "][hosts:" + Arrays.toString(hosts) + "] do get sync failed(Throwable)", t);
            result.setRcode(2);
        } finally {
            if (null != l) {
                l.onRequest(result.getRcode(), result.getResb());
            }
        }
        return true;
    }

    /**
     * Tries the host directly, then tries once through the APN proxy, but only for 3009 (connect
     * refused) or 3010 (timeout). The proxy attempt overwrites the same Result, so its code wins:
     * a direct 3010 followed by a proxied 3007 is reported as 3007, and doPost then moves on to
     * the next host. With no APN entry the direct result stands.
     */
    private void doPostSync(String host, String path, Map headers, byte[] reqb, Result result) {
        doPost4Result(null, host, path, headers, reqb, result);
        // on connect failure (3009) or timeout (3010) retry through the APN proxy
        if (result.getRcode() == 3009
                || result.getRcode() == 3010) {
            APNManager.APNEntry entry = apnm.getAPN();
            if (null != entry) {
                doPost4Result(entry, host, path, headers, reqb, result);
            }
        }
    }

    /**
     * GET counterpart of doPostSync, with the same fallback on 3009 or 3010 and the same overwrite
     * of the Result.
     */
    private void doGetSync(String host, String path, Map headers, Result result) {
        doGet4Result(null, host, path, headers, result);
        // on connect failure (3009) or timeout (3010) retry through the APN proxy
        if (result.getRcode() == 3009
                || result.getRcode() == 3010) {
            APNManager.APNEntry entry = apnm.getAPN();
            if (null != entry) {
                doGet4Result(entry, host, path, headers, result);
            }
        }
    }

    /**
     * Makes one POST attempt and always writes both the code and the body into result. A non-null
     * apn selects the cached proxy client and allows gzip decoding of the reply; null uses the
     * shared direct client.
     */
    private void doPost4Result(APNManager.APNEntry apn, String host, String path, Map headers, byte[] reqb, Result result) {
        HttpPost post = null;
        HttpResponse resp = null;
        byte[] resb = null;
        long startTime = 0;
        int rcode;
        StatusLine status = null;
        boolean proxy = false;
        HttpClient hc = null;
        if (null != apn) {// using proxy
            proxy = true;
            hc = getProxyHttpClient(apn);
        } else {// no proxy
            proxy = false;
            hc = getDefaultHttpClient();
        }
        try {
            // The single-argument HttpHost defaults to the http scheme and the scheme's port, so
            // host must be a bare host name while path carries the request URI.
            HttpHost httpHost = new HttpHost(host);
            post = new HttpPost(path);
            // A null headers map fails here with an exception that the generic Exception catch
            // turns into code 2.
            post.setHeaders(map2Header(headers));
            // A null body sends a POST with no entity.
            if (null != reqb) {
                post.setEntity(new ByteArrayEntity(reqb));
            }
            
            startTime = System.currentTimeMillis();
            resp = SdkServer.execute(hc, httpHost, post);
            long respTime = System.currentTimeMillis() - startTime;
            
            startTime = System.currentTimeMillis();
            status = resp.getStatusLine();
            rcode = status.getStatusCode();
            if (rcode < 300 && rcode >= 200) {
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    // The body is gunzipped only for proxied replies whose Content-Encoding
                    // mentions gzip. decompress returns null on failure, and the code below still
                    // becomes 0, so success can come with a null body.
                    if (proxy && isCompressed(entity)) {// 代理的解压
                        D("[host:" + host + "][url:" + path + "] decompress response compressed by proxy server");
                        resb = decompress(EntityUtils.toByteArray(entity));
                    } else {
                        resb = EntityUtils.toByteArray(entity);
                    }
                    
                    long readTime = System.currentTimeMillis() - startTime;
                    rcode = 0;
                    I("[host:" + host + "][url:" + path + "][respMillis:" + respTime + "][recvMillis:" + readTime + "][rcode:" + rcode
                            + "] do post ok(" + status + ")");
                } else {
                    rcode = 3003;
                    E("[host:" + host + "][url:" + path + "][respMillis:" + respTime + "][recvMillis:0][rcode:" + rcode
                            + "] do post error(empty reponse)\n" + status + "\n" + responseHeader(resp));
                }
            } else {
                // Aborting before the error body is read releases the connection back to the pool.
                post.abort();
                // POST errors are offset by 3100, e.g. 500 becomes 3600.
                rcode = 3100 + rcode;
                E("[host:" + host + "][url:" + path + "][respMillis:" + respTime + "][recvMillis:0][rcode:" + rcode
                        + "] do post error(error code)\n" + status + "\n" + responseHeader(resp));
            }
        } catch (ConnectException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 3009;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do post failed(ConnectException)", e);
        } catch (SocketTimeoutException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 3010;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do post failed(SocketTimeoutException)", e);
        } catch (UnknownHostException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 3007;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do post failed(UnknownHostException)", e);
        } catch (ClientProtocolException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 3004;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do post failed(ClientProtocolException)", e);
        } catch (IOException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = TextUtils.contains(e.getMessage(), "ECONNRESET") ? 3008 : 3005;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do post failed(IOException)", e);
        } catch (Exception e) {
            long millis = System.currentTimeMillis() - startTime;
            // Any other failure, including a ClassCastException from a non-String header, is
            // reported as 2.
            rcode = 2;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do post failed(Exception)", e);
        } catch (Throwable t) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 2;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do post failed(Throwable)", t);
        }
        // Every branch above assigns rcode, so the Result always holds the code of this attempt
        // and a body only on success.
        result.setRcode(rcode);
        result.setResb(resb);
    }

    /**
     * GET version of doPost4Result with the same client choice, proxy gunzip rule and exception
     * mapping. Non-2xx replies are offset by 3000, e.g. 503 becomes 3503.
     */
    private void doGet4Result(APNManager.APNEntry apn, String host, String path, Map headers, Result result) {
        HttpGet get = null;
        HttpResponse resp = null;
        byte[] resb = null;
        long startTime = 0;
        int rcode;
        StatusLine status = null;
        boolean proxy = false;
        HttpClient hc = null;
        if (null != apn) {// using proxy
            proxy = true;
            hc = getProxyHttpClient(apn);
        } else {// no proxy
            proxy = false;
            hc = getDefaultHttpClient();
        }
        try {
            HttpHost httpHost = new HttpHost(host);
            get = new HttpGet(path);
            get.setHeaders(map2Header(headers));
            startTime = System.currentTimeMillis();
            resp = SdkServer.execute(hc, httpHost, get);
            
            long respTime = System.currentTimeMillis() - startTime;
            startTime = System.currentTimeMillis();
            status = resp.getStatusLine();
            rcode = status.getStatusCode();
            if (rcode < 300 && rcode >= 200) {
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    if (proxy && isCompressed(entity)) {// 代理的解压
                        D("[host:" + host + "][url:" + path + "] decompress response compressed by proxy server");
                        resb = decompress(EntityUtils.toByteArray(entity));
                    } else {
                        resb = EntityUtils.toByteArray(entity);
                    }
                    
                    long readTime = System.currentTimeMillis() - startTime;
                    rcode = 0;
                    I("[host:" + host + "][url:" + path + "][respMillis:" + respTime + "][recvMillis:" + readTime + "][rcode:" + rcode
                            + "] do get ok(" + status + ")");
                } else {
                    rcode = 3003;
                    E("[host:" + host + "][url:" + path + "][respMillis:" + respTime + "][recvMillis:0][rcode:" + rcode
                            + "] do get error(empty reponse)\n" + status + "\n" + responseHeader(resp));
                }
            } else {
                // Aborts before reading the error body so the connection is returned to the pool.
                get.abort();
                rcode = 3000 + rcode;
                E("[host:" + host + "][url:" + path + "][respMillis:" + respTime + "][recvMillis:0][rcode:" + rcode
                        + "] do get error(error code)\n" + status + "\n" + responseHeader(resp));
            }
        } catch (ConnectException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 3009;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do get failed(ConnectException)", e);
        } catch (SocketTimeoutException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 3010;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do get failed(SocketTimeoutException)", e);
        } catch (UnknownHostException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 3007;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do get failed(UnknownHostException)", e);
        } catch (ClientProtocolException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 3004;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do get failed(ClientProtocolException)", e);
        } catch (IOException e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = TextUtils.contains(e.getMessage(), "ECONNRESET") ? 3008 : 3005;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do get failed(IOException)", e);
        } catch (Exception e) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 2;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do get failed(Exception)", e);
        } catch (Throwable t) {
            long millis = System.currentTimeMillis() - startTime;
            rcode = 2;
            E("[host:" + host + "][url:" + path + "][millis:" + millis + "] do get failed(Throwable)", t);
        }
        result.setRcode(rcode);
        result.setResb(resb);
    }



    /**
     * Joins every response header into one string for error logs, with a newline between headers
     * and none after the last; a reply with no headers gives an empty string.
     */
    public String responseHeader(HttpResponse resp) {
        StringBuffer tmp = new StringBuffer();
        Header[] headers = resp.getAllHeaders();
        boolean flag = true;
        for (Header header : headers) {
            if (flag) {
                flag = false;
            } else {
                tmp.append("\n");
            }
            tmp.append(header);
        }
        return tmp.toString();
    }

    /**
     * Case-insensitive substring test, so any Content-Encoding value that contains gzip, such as
     * x-gzip, counts; a missing or empty header does not.
     */
    private boolean isCompressed(HttpEntity entity) {
        Header ceh = entity.getContentEncoding();
        if (null != ceh) {
            String ce = ceh.getValue();
            if (!TextUtils.isEmpty(ce) && ce.toLowerCase(Locale.getDefault()).contains("gzip")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null instead of throwing when gunzip fails, and logs the failure.
     */
    private byte[] decompress(byte[] data) {
        byte[] resb = null;
        try {
            resb = ZipUtils.ungz(data);
        } catch (Exception e) {
            E("ungzip failed(Exception)", e);
        }
        return resb;
    }

    /**
     * Used only by download and upload. It picks the proxy client whenever an APN entry exists,
     * with no direct attempt first, unlike the get/post path.
     */
    private HttpClient getHttpClient() {
        APNManager.APNEntry apn = apnm.getAPN();
        if (null != apn) {// using proxy
            return getProxyHttpClient(apn);
        }
        // no proxy
        return getDefaultHttpClient();
    }

    /**
     * Class-level synchronization stops two threads that arrive at the same time from each
     * building a client.
     */
    private synchronized static HttpClient getDefaultHttpClient() {
        if (null == defaultHttpClient) {
            LOG.i(TAG, "create default instance of http client");
            defaultHttpClient = createHttpClient(null);
        }
        return defaultHttpClient;
    }

    /**
     * Holds the same class lock as getDefaultHttpClient, so lookup and insert act as one step and
     * each APN name gets at most one client.
     */
    private synchronized static HttpClient getProxyHttpClient(APNManager.APNEntry entry) {
        final String apn = entry.getApn();
        HttpClient hc = (HttpClient) proxyHttpClients.get(apn);
        if (null != hc) {
            return hc;
        }
        String proxy = entry.getProxy();
        int port = entry.getPort();
        HttpHost httpHost = new HttpHost(proxy, port);
        LOG.i(TAG, "[apn:" + apn + "][proxy:" + proxy + "][port:" + port + "] create proxy instance of http client");
        hc = createHttpClient(httpHost);
        proxyHttpClients.put(apn, hc);
        return hc;
    }

    /**
     * Builds a pooled client that can be shared across threads. It waits up to 5 s for a pooled
     * connection, 10 s to connect and 20 s between reads, with at most 5 connections per route and
     * 20 in total. A non-null httpHost becomes the default proxy for every request made by that
     * client.
     */
    private static HttpClient createHttpClient(HttpHost httpHost) {
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme(
                "http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme(
                "https", SSLSocketFactory.getSocketFactory(), 443));
        HttpParams params = new BasicHttpParams();
        // The user agent carries the device's Android release string.
        HttpProtocolParams.setUserAgent(params, "UAC/1.0.0 (Android " + Build.VERSION.RELEASE + "; Linux)");
        ConnManagerParams.setTimeout(params, 5 * 1000);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));
        ConnManagerParams.setMaxTotalConnections(params, 20);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
        HttpClient httpClient = new DefaultHttpClient(ccm, params);
        if (null != httpHost) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        }
        return httpClient;
    }

    /**
     * Copies the map into an array of the same size in the map's iteration order. Keys and values
     * are cast to String, so any other type throws ClassCastException; an empty map yields an
     * empty array.
     */
    private Header[] map2Header(Map headers) {
        Header[] hs = new Header[headers.size()];
        int i = 0;
        for (Object object : headers.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            hs[i++] = new BasicHeader((String) entry.getKey(), (String) entry.getValue());
        }
        return hs;
    }

    // all response listener
    public interface OnRequestListener {
        /**
         * rcode 0 means success with the reply body; other codes arrive with a null body from
         * get/post.
         */
        void onRequest(int rcode, byte[] resb);
    }

    // download listener
    public interface OnDownloadListener {
        /**
         * resb is never null here; on failure it holds any bytes read before the error.
         */
        void onDownload(int rcode, byte[] resb);
    }

    // upload listener
    public interface OnUploadListener {
        /**
         * Receives 0 on success or the failure code; no body is passed.
         */
        void onUpload(int rcode);
    }

    // upload/download data transfer listener
    public interface OnTransListener {
        /**
         * completesize is cumulative; totalsize is negative when the server sent no content
         * length.
         */
        void onTransfer(long completesize, long totalsize);
    }

    /**
     * Mutable holder passed into the attempt methods so both the code and the body come back from
     * a void call. It is rebuilt for each host.
     */
    private class Result {

        /**
         * 1 is only ever reported when no attempt ran, i.e. for an empty host list.
         */
        private int rcode = 1;
        private byte[] resb = null;

        public int getRcode() {
            return rcode;
        }

        public void setRcode(int rcode) {
            this.rcode = rcode;
        }

        public byte[] getResb() {
            return resb;
        }

        public void setResb(byte[] resb) {
            this.resb = resb;
        }
    }

    /**
     * Each log wrapper checks logEnabled before forwarding to LOG, so disabling logs silences
     * every request-level message from this instance.
     */
    public void D(String msg) {
        if (logEnabled) {
            LOG.d(TAG, msg);
        }
    }

    public void I(String msg) {
        if (logEnabled) {
            LOG.i(TAG, msg);
        }
    }

    public void E(String msg) {
        if (logEnabled) {
            LOG.e(TAG, msg);
        }
    }

    /**
     * Keeps the Throwable so stack traces reach the log while logging is enabled.
     */
    public void E(String msg, Throwable tr) {
        if (logEnabled) {
            LOG.e(TAG, msg, tr);
        }
    }

}
