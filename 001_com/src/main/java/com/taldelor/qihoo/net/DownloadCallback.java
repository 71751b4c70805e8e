/*
 * Listener for one attachment download into a .tmp file. On state 0 it renames the file to its
 * final path and marks the DownloadManager entry COMPLETED; on any other state it deletes the
 * temporary file and marks the entry FAILED. Status changes hold the task map lock, and a
 * NotifyListenersTask is then posted to the main thread either way.
 */
package com.taldelor.qihoo.net;

import com.taldelor.api.DownloadListener;
import com.taldelor.qihoo.QihooChatSdk;

import java.io.File;

final class DownloadCallback implements DownloadListener {
    DownloadTask task;
    private final String  destPath;

    DownloadCallback(DownloadTask task,String destPath){
        this.task=task;
        this.destPath=destPath;
    }
    
    @Override
    public final void onMediaChunk(String id, String form, String fileName, String sessionId, long totalBytes, long done, byte[] chunk, int offset, int length) {
    }

    
    @Override
    public final void onMediaReceived(String id, String form, String fileName, String sessionId, int state) {
        if (state == 0) {
            File tmp=new File(destPath+".tmp");
            File dest=new File(destPath);
            // If the rename fails the entry keeps its DOWNLOADING status, yet listeners are still
            // notified.
            if(tmp.renameTo(dest)){
                synchronized (task.cache.tasks) {
                    DownloadTask2 entry = task.cache.tasks.get(task.url);
                    entry.status = DownloadStatus.COMPLETED;
                    task.cache.tasks.put(task.url, entry);
                }
            }
            
        } else {
            synchronized (task.cache.tasks) {
                File tmp=new File(destPath+".tmp");
                tmp.delete();
                DownloadTask2 entry = task.cache.tasks.get(task.url);
                entry.status = DownloadStatus.FAILED;
                task.cache.tasks.put(task.url, entry);
            }
        }
        // 通知所有的监听器
        QihooChatSdk.getInstance().postToMain(new NotifyListenersTask(DownloadCallback.this));
    }
}
