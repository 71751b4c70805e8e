/*
 * Callback through which request code turns a response into a result object and reports lifecycle
 * events, result codes, retries, and upload and download byte progress.
 */
package com.zentero.framework.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

interface ProgressCallback {
    Object processResponse(Header[] headers, HttpEntity entity);
    void sendStartMessage();
    void sendSuccessMessage(Header[] headers, Object content);
    void sendFailedMessage(int errorCode);
    void sendFinishMessage();
    void sendRetryMessage(int times, Exception exception);
    void sendCancelMessage();
    void sendRequestProgressMessage(int uploadedBytes, int totalBytes);
    void sendResponseProgressMessage(int downloadedBytes, int totalBytes);
}
