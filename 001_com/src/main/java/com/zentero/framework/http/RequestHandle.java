/*
 * Lets callers pause, cancel and query a running request without keeping it alive. The nested
 * implementation holds only a weak reference to the Request and forwards each call to it. Once the
 * request has been collected, pause and cancel calls only log, and every status query logs and
 * returns true.
 */
package com.zentero.framework.http;

import com.zentero.framework.Logger;

import java.lang.ref.WeakReference;

public interface RequestHandle {
    void setPaused(boolean paused);

    void cancel();

    void cancel(boolean mayInterruptIfRunning);

    boolean isFinished();

    boolean isCanceled();

    boolean isPaused();

    class RequestHandleBase implements RequestHandle {
        private static final String TAG = "RequestHandler";
        /**
         * Weak so the handle never prevents the Request from being garbage collected; get()
         * returns null from then on.
         */
        private WeakReference requestRef;

        RequestHandleBase(Request request) {
            requestRef = new WeakReference(request);
        }

        @Override
        public void setPaused(boolean paused) {
            Request request = (Request) requestRef.get();
            if (request != null) {
                request.setPaused(paused);
            } else {
                Logger.info(TAG, "require pause but httprequest probably has finished");
            }
        }

        @Override
        public void cancel() {
            Request request = (Request) requestRef.get();
            if (request != null) {
                request.cancel();
            } else {
                Logger.info(TAG, "require cancel but httprequest probably has finished");
            }
        }

        @Override
        public void cancel(boolean mayInterruptIfRunning) {
            Request request = (Request) requestRef.get();
            if (request != null) {
                request.cancel(mayInterruptIfRunning);
            } else {
                Logger.info(TAG, "require cancel but httprequest probably has finished");
            }
        }

        @Override
        public boolean isFinished() {
            Request request = (Request) requestRef.get();
            if (request != null) {
                return request.isDone();
            }
            // A collected request is treated as finished, so true is returned.
            Logger.info(TAG, "require isFinish but httprequest probably has finished");
            return true;
        }

        @Override
        public boolean isCanceled() {
            Request request = (Request) requestRef.get();
            if (request != null) {
                return request.isCanceled();
            }
            Logger.info(TAG, "require isCanceled but httprequest probably has finished");
            return true;
        }

        @Override
        public boolean isPaused() {
            Request request = (Request) requestRef.get();
            if (request != null) {
                return request.isPaused();
            }
            Logger.info(TAG, "require isPaused but httprequest probably has finished");
            // True here as well, so a handle whose request is gone reads as paused, canceled and
            // finished at once, and these cases cannot be told apart through the handle.
            return true;
        }
    }
}
