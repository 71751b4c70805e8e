/*
 * Runs one HTTP request on a worker thread and reports its progress through a ProgressCallback,
 * with gzip support, retries, pause and resume, cancellation and two timeout timers. The
 * constructor stores the settings, then run or execute drives the request while other threads may
 * call cancel or setPaused. Those threads coordinate with the worker through the canceled and
 * paused flags and pauseLock. Before each callback message, execute calls waitWhilePaused, which
 * blocks while the request is paused and returns false once it is canceled. The result is returned
 * as a Response2 holding the last result code and content.
 */
package com.zentero.framework.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import com.zentero.framework.Logger;
import com.zentero.framework.http.ClassRegistry.RetryDecision;

import java.io.InputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

class Request implements Runnable {

    private static final String TAG = "PPHttpRequest";
    /**
     * Returned by execute when a cancel is seen at one of its pause checkpoints; no finish message
     * is sent then.
     */
    public static final int RESULT_ABORTED = -1;
    private Context context;
    private HttpRequestBase request;
    private ProgressCallback callback;

    /**
     * Built from maxRetries and delayMillis and reset at the start of each execute; decideRetry
     * turns a thrown exception into a result code, a retry flag and a retry count.
     */
    private ClassRegistry retryManager;
    /**
     * Used as the connection timeout for SafeHttpClient and as the delay of the first-try timer.
     */
    private int timeout;
    /**
     * Allows one switch from HTTPS to HTTP when retrying stops with result code 6.
     */
    private boolean retryEnabled;
    /**
     * In milliseconds; only a positive value starts totalTimer.
     */
    private int totalTimeout;

    /**
     * Set only at the normal end of execute, after the final pause check passes.
     */
    private boolean finished;
    /**
     * Set by cancel and by either timer; checked by isDone and waitWhilePaused.
     */
    private boolean canceled;
    private boolean paused;
    /**
     * Guards paused and is the monitor the worker waits on while paused.
     */
    private Object pauseLock = new Object();
    /**
     * Recorded at the start of execute so that cancel and the total timer can interrupt the
     * worker.
     */
    private Thread workerThread;
    private Timer timeoutTimer;
    private Timer totalTimer;

    Request(Context context, HttpRequestBase request, ProgressCallback callback,
            int connectionTimeout, int maxRetries, int delayMillis,
            boolean httpsSwitch, int totalTimeout) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
        this.timeout = connectionTimeout;
        this.retryManager = new ClassRegistry(maxRetries, delayMillis);
        this.retryEnabled = httpsSwitch;
        this.totalTimeout = totalTimeout;
    }

    /**
     * 指示请求是否已完成（包括请求成功、失败、取消）
     * @return 如果请求已结束则返回true，否则返回false
     */
    boolean isDone() {
        return finished || canceled;
    }

    /**
     * 指示请求是否已取消
     * @return 如果请求已取消则返回true，否则返回false
     */
    boolean isCanceled() {
        return canceled;
    }

    /**
     * 指示请求是否已暂停
     * @return 如果请求已暂停则返回true，否则返回false
     */
    boolean isPaused() {
        return paused;
    }

    /**
     * 取消请求
     */
    void cancel() {
        cancel(true);
    }

    /**
     * 取消请求
     * @param mayInterruptIfRunning 是否中断正在执行请求的线程
     */
    void cancel(boolean mayInterruptIfRunning) {
        // A finished or already canceled request returns here without sending another cancel
        // message.
        if (isCanceled() || isDone()) {
            return;
        }
        Logger.info(TAG, "request is canceled");
        canceled = true;
        callback.sendCancelMessage();
        if (mayInterruptIfRunning && workerThread != null) {
            workerThread.interrupt();
        }
        // Wakes a worker blocked in waitWhilePaused so it sees canceled and returns false.
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * 暂停或恢复请求
     * @param paused 如果需要暂停请求则传true，恢复请求传false
     */
    void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            // Pausing only sets the flag, and the worker blocks at its next waitWhilePaused call
            // rather than mid-transfer.
            if (!this.paused) {
                pauseLock.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        // Exceptions are logged here so the executing thread survives, and the Response2 is
        // dropped; callers that need the result call execute directly.
        try {
            execute();
        } catch (Exception e) {
            Logger.error(TAG, "unknow exception", e);
        }
    }

    Response2 execute() {
        workerThread = Thread.currentThread();
        Response2 response = new Response2();
        // A request canceled before it starts returns RESULT_ABORTED without sending a start
        // message.
        if (!waitWhilePaused()) {
            response.resultCode = RESULT_ABORTED;
            return response;
        }
        callback.sendStartMessage();
        Logger.info(TAG, "request is started");
        int resultCode;
        boolean retry = true;
        Object content = null;
        retryManager.resetRetryCount();
        // Fires after timeout ms unless canceled first; it reports code 3 and marks the request
        // canceled but does not interrupt the worker.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isDone()) {
                    callback.sendFailedMessage(3);
                    canceled = true;
                }
            }
        }, timeout);
        if (totalTimeout >= -1) {
            if (totalTimeout > 0) {
                totalTimer = new Timer();
                // Unlike the first-try timer, this one also interrupts the worker so that a
                // blocked transfer or retry delay ends.
                totalTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isDone()) {
                            callback.sendFailedMessage(3);
                            canceled = true;
                            if (workerThread != null) {
                                workerThread.interrupt();
                            }
                        }
                    }
                }, totalTimeout);
            }
        }
        do {
            // Each attempt starts from code 1, and a path through the body overwrites it only on
            // failure.
            resultCode = 1;
            SafeHttpClient httpClient = null;
            try {
                httpClient = new SafeHttpClient(context, request.getURI().toString(), timeout);
                httpClient.addRequestInterceptor(new AcceptEncodingInterceptor());
                httpClient.addResponseInterceptor(new GzipResponseInterceptor());
                HttpResponse httpResponse = null;
                // When no network is available, SdkServer.execute is not called; that case and a
                // null response both give code 7 without retrying.
                if (!NetworkUtils.isNetworkAvailable(context)
                        || (httpResponse = SdkServer.execute(httpClient, request)) == null) {
                    resultCode = 7;
                    retry = false;
                } else {
                    timeoutTimer.cancel();
                    if (!waitWhilePaused()) {
                        response.resultCode = RESULT_ABORTED;
                        return response;
                    }
                    final int responseCode = httpResponse.getStatusLine().getStatusCode();
                    Logger.info(TAG, "request status code " + responseCode);
                    // Only 200 and 206 count as success; any other status gives code 8 and no
                    // retry.
                    if (responseCode != HttpStatus.SC_OK && responseCode != HttpStatus.SC_PARTIAL_CONTENT) {
                        // 返回错误码
                        resultCode = 8;
                        retry = false;
                    } else {
                        Header[] headers = httpResponse.getAllHeaders();
                        final HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity != null) {
                            response.headers = headers;
                            // The callback turns the entity into content, and a null result is
                            // treated like a missing entity.
                            content = callback.processResponse(headers, httpEntity);
                        } else {
                            content = null;
                        }
                        if (content == null) {
                            resultCode = 8;
                            retry = false;
                        } else {
                            // On success retry is still true and content is non-null, which the
                            // finally block uses to leave the loop.
                            callback.sendSuccessMessage(headers, content);
                        }
                    }
                }
            } catch (final Exception e) {
                RetryDecision decision = retryManager.decideRetry(e);
                resultCode = decision.resultCode;
                retry = decision.shouldRetry;
                if (!retry && retryEnabled) {
                    if (SafeHttpClient.getScheme(request.getURI().toString()) == SafeHttpClient.UrlScheme.HTTPS) {
                        boolean isSslException = resultCode == 6;
                        if (isSslException) {
                            String url = request.getURI().toString();
                            url = url.substring("https".length());
                            url = "http" + url;
                            request.setURI(URI.create(url));
                            retry = true;
                        }
                    }
                }
                // The retry message is skipped if the request is canceled while paused.
                if (retry && waitWhilePaused()) {
                    callback.sendRetryMessage(decision.retryCount, e);
                }
            } catch (final OutOfMemoryError e2) {
                // Running out of memory is not retried and ends with code 5.
                resultCode = 5;
                retry = false;
            } finally {
                // the timeout timer covers the first try only, however it ends
                timeoutTimer.cancel();
                if (httpClient != null) {
                    httpClient.shutdown();
                }
                // a successful response ends the loop
                if (retry && content != null) {
                    if (totalTimer != null) {
                        totalTimer.cancel();
                    }
                    break;
                }
                // Sent once for the last failed attempt, unless the request was canceled while
                // paused.
                if (!retry && waitWhilePaused()) {
                    callback.sendFailedMessage(resultCode);
                }
                // the total timer runs over the retries until the request ends
                if (totalTimer != null && (!retry || canceled)) {
                    totalTimer.cancel();
                }
            }
        } while (retry);
        // A cancel after the loop still yields RESULT_ABORTED, and finished stays false.
        if (!waitWhilePaused()) {
            response.resultCode = RESULT_ABORTED;
            return response;
        } else {
            finished = true;
            callback.sendFinishMessage();
            Logger.info(TAG, "request is finished");
            response.resultCode = resultCode;
            response.content = content;
            return response;
        }
    }

    /**
     * Interrupts during the wait are swallowed and the loop checks the flags again, so only
     * resuming or canceling ends the wait; returns true unless canceled.
     */
    private boolean waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused && !canceled) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException ignore) {
                    // ignore exception
                }
            }
        }
        if (canceled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks for gzip only when the request does not already carry an Accept-Encoding header.
     */
    private class AcceptEncodingInterceptor implements HttpRequestInterceptor {
        public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
        public static final String VALUE_GZIP = "gzip";

        @Override
        public void process(HttpRequest request, HttpContext context) {
            if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
                request.addHeader(HEADER_ACCEPT_ENCODING, VALUE_GZIP);
            }
        }
    }

    /**
     * Wraps the entity when any element of its Content-Encoding header is named gzip, ignoring
     * case; other encodings pass through unchanged.
     */
    private class GzipResponseInterceptor implements HttpResponseInterceptor {
        private static final String VALUE_GZIP = "gzip";

        @Override
        public void process(HttpResponse response, HttpContext context) {
            final HttpEntity entity = response.getEntity();
            if (entity == null) return;
            final Header contentEncoding = entity.getContentEncoding();
            if (contentEncoding != null) {
                for (HeaderElement element : contentEncoding.getElements()) {
                    if (element.getName().equalsIgnoreCase(VALUE_GZIP)) {
                        response.setEntity(new GzipEntity(entity));
                        return;
                    }
                }
            }
        }

        private class GzipEntity extends HttpEntityWrapper {
            public GzipEntity(final HttpEntity entity) {
                super(entity);
            }

            @Override
            public InputStream getContent() {
                try {
                    // Each call opens a new GZIPInputStream over the wrapped entity's content.
                    return new GZIPInputStream(this.wrappedEntity.getContent());
                } catch (Throwable t) {
                    // The call to rethrow throws before this throw runs; the throw statement only
                    // lets the method compile without a return value.
                    throw this.<RuntimeException>rethrow(t);
                }
            }

            @Override
            public long getContentLength() {
                // The decompressed size differs from the header's length and is not known ahead of
                // time, so -1 reports it as unknown.
                return -1;
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // Because of type erasure the cast is not checked, so any checked exception passes
                // through undeclared.
                throw (T) thrown;
            }
        }
    }

    /**
     * Filled by execute; headers are set only when the response had an entity, and content stays
     * null unless a try succeeded.
     */
    static class Response2 {
        int resultCode;
        Header[] headers;
        Object content;
    }
}
