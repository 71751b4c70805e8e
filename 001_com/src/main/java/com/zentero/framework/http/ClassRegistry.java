/*
 * Decides whether a failed HTTP request should be retried and which integer result code its
 * exception maps to. Three static tables hold the retryable classes, the hard-failure classes and
 * the class-to-code map. They are shared by every instance and can be extended through the static
 * add and put methods. Each instance keeps its own retry budget: decideRetry is called once per
 * failure and counts retries up to maxRetries, and resetRetryCount clears that count so the
 * instance can serve a fresh request.
 */
package com.zentero.framework.http;

import android.os.SystemClock;

import com.zentero.framework.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public class ClassRegistry {
    private static final String TAG = "RequestExceptionManager";
    /** List of exception classes that should be retried automatically. */
    private static HashSet retryableExceptions = new HashSet();
    // 某些异常重试也没用，比如某些SSL异常，或空指针异常
    private static HashSet nonRetryableExceptions = new HashSet();
    private static HashMap errorCodes = new HashMap();

    private int maxRetries;
    private int retryDelayMs;
    /**
     * Retries granted so far; only decideRetry raises it and only resetRetryCount sets it back to
     * zero.
     */
    private int retryCount;

    static {
        retryableExceptions.add(org.apache.http.NoHttpResponseException.class);
        retryableExceptions.add(java.net.UnknownHostException.class);
        retryableExceptions.add(java.net.SocketTimeoutException.class);
        retryableExceptions.add(java.net.SocketException.class);

        nonRetryableExceptions.add(InterruptedException.class);
        nonRetryableExceptions.add(javax.net.ssl.SSLHandshakeException.class);
        nonRetryableExceptions.add(javax.net.ssl.SSLKeyException.class);
        nonRetryableExceptions
                .add(javax.net.ssl.SSLPeerUnverifiedException.class);
        nonRetryableExceptions.add(javax.net.ssl.SSLProtocolException.class);
        nonRetryableExceptions.add(javax.net.ssl.SSLException.class);
        nonRetryableExceptions.add(NullPointerException.class);

        errorCodes.put(SSLException.class, 6);
        errorCodes.put(SocketTimeoutException.class, 3);
        errorCodes.put(java.net.SocketException.class, 2);
        errorCodes.put(org.apache.http.NoHttpResponseException.class, 8);
        errorCodes.put(SSLHandshakeException.class, 6);
        errorCodes.put(SSLKeyException.class, 6);
        errorCodes.put(SSLPeerUnverifiedException.class, 6);
        errorCodes.put(SSLProtocolException.class, 6);
        errorCodes.put(SSLException.class, 6);
        errorCodes.put(InterruptedException.class, -1);
        errorCodes.put(IOException.class, 2);
        errorCodes.put(NullPointerException.class, 4);
        errorCodes.put(java.lang.Exception.class, 5);
    }

    ClassRegistry(int maxRetries, int delayMs) {
        this.maxRetries = maxRetries;
        retryDelayMs = delayMs;
    }

    /**
     * Add an exception that should be retried
     */
    public static void addRetryableException(Class exceptionClass) {
        retryableExceptions.add(exceptionClass);
    }

    /**
     * Add an exception that should be treated as hard failure.
     */
    public static void addNonRetryableException(Class exceptionClass) {
        nonRetryableExceptions.add(exceptionClass);
    }

    public static void putErrorCode(Class exceptionClass, int errorCode) {
        errorCodes.put(exceptionClass, errorCode);
    }

    /**
     * Decides whether the request is retried after the given exception,
     * waits before a retry, and maps the exception class to a result code.
     */
    RetryDecision decideRetry(Exception exception) {
        RetryDecision decision = new RetryDecision();
        // The budget check comes first, so once retryCount reaches maxRetries nothing is retried;
        // with maxRetries 2, retryable failures return retryCount 1, then 2, then shouldRetry
        // false.
        if (retryCount >= maxRetries) {
            decision.shouldRetry = false;
        } else if (containsInstanceOf(retryableExceptions, exception)) {
            decision.shouldRetry = true;
        } else if (containsInstanceOf(nonRetryableExceptions, exception)) {
            decision.shouldRetry = false;
        } else {
            // 其他未定义异常不重试
            decision.shouldRetry = false;
        }
        if (decision.shouldRetry) {
            Logger.debug(TAG, exception);
            // Blocks the calling thread for the whole delay before the decision is returned.
            SystemClock.sleep(retryDelayMs);
            decision.retryCount = ++retryCount;
        } else {
            Logger.error(TAG, "httprequest exception stop retry " + exception.getClass().getSimpleName(),
                    exception);
        }
        // The code lookup uses the exact class, not isInstance: ConnectException is retried as a
        // SocketException subclass but, lacking its own entry, falls back to 5; when no retry is
        // granted the decision's retryCount stays 0.
        Integer code = (Integer) errorCodes.get(exception.getClass());
        if (code == null) {
            code = 5;
        }
        decision.resultCode = code;
        return decision;
    }

    void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * True when any class in the set equals or is a supertype of the throwable's class; an empty
     * set yields false.
     */
    private boolean containsInstanceOf(HashSet list, Throwable t) {
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            if (((Class) itr.next()).isInstance(t))
                return true;
        }
        return false;
    }

    /**
     * Result of one decideRetry call: whether to retry, the mapped result code, and the retry
     * number just granted.
     */
    static class RetryDecision {
        boolean shouldRetry;
        int resultCode;
        int retryCount;
    }
}
