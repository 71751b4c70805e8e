/*
 * Base class for HTTP-style requests. Subclasses override readStream to consume the response and
 * onFinished to handle completion. The request keeps the ResultFuture2 that tracks it, and
 * decryptIfNeeded decrypts response bytes with DesCipher when isEnabled returns true.
 */
package com.taldelor.api.net.request;

import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.utils.DesCipher;

import java.io.InputStream;

public class Request extends BaseRequest {
    /**
     * Parameter names available to subclasses and callers.
     */
    public static String UID = "UID";
    public static String UKEY = "UKEY";
    public static String PARAM_TYPE = "ParamType";
    private ResultFuture2 task;

    public Request(String name) {
        super(name);
    }

    public boolean readStream(InputStream stream, long length) {
        return true;
    }

    public void onStart() {
    }

    public void onFinished(int code) {
    }

    public final ResultFuture2 getTask() {
        return this.task;
    }

    public final void setTask(ResultFuture2 task) {
        this.task = task;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * When isEnabled is false, for example in FileDownloadRequest, the same array is returned
     * unchanged. Otherwise the data is decrypted using the request body.
     */
    public final byte[] decryptIfNeeded(byte[] data) throws Exception {
        byte[] t_body;
        if (this.isEnabled()) {
            t_body = DesCipher.decrypt(this.getBody(), data);
        } else {
            t_body = data;
        }
        return t_body;
    }

    public final int getResultCode() {
        return 0;
    }
}
