/*
 * Main-thread step that tells each listener waiting on a finished download's URL, then empties the
 * entry's listener list under the entry's lock so each listener is called once.
 */
package com.taldelor.qihoo.net;

final class NotifyListenersTask implements Runnable {
    private DownloadCallback callback;

    NotifyListenersTask(DownloadCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void run() {
        DownloadTask2 task = callback.task.cache.tasks.get(callback.task.url);
        synchronized (task) {
            for (DownloadCallback2 lis : task.listeners) {
                lis.onDownloaded(callback.task.url);
            }
            task.listeners.clear();
        }
    }
}
