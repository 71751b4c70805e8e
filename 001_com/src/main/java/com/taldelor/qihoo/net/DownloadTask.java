/*
 * Worker job that downloads one attachment URL: it marks the URL's entry DOWNLOADING under the
 * task map lock, asks the IM client to fetch into a .tmp file and blocks on the returned future
 * until done. DownloadCallback then finalises the file and status.
 */
package com.taldelor.qihoo.net;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.api.utils.StringUtil;

import java.util.concurrent.ExecutionException;

/**
 * 附件文件的下载任务
 */
final class DownloadTask implements Runnable {
    final DownloadManager cache;
    String      url;

    private RoomManager context;

    public DownloadTask(DownloadManager cache, RoomManager context, String attach) {
        this.cache = cache;
        this.context = context;
        this.url = attach;
    }

    @Override
    public final void run() {
        synchronized (cache.tasks) {
            DownloadTask2 entry = cache.tasks.get(url);
            entry.status = DownloadStatus.DOWNLOADING;
            cache.tasks.put(url, entry);
        }
        // Naming the file by the URL's MD5 gives the same path on every call, which
        // PlayOnDownloadListener rebuilds to play it.
        final String destPath = FileUtil.getUvDir() + "/" + AppConfig.md5Hex(url);
        ResultFuture2 future = context.getImClient().sendMedia(url, destPath+".tmp",
                StringUtil.encode("#!AMR\n"), new DownloadCallback(DownloadTask.this, destPath));
        try {
            // Waiting keeps this worker busy for the whole download; interruption or failure is
            // only logged.
            future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
}
