package com.taldelor.qihoo.layout;

import android.view.View;

import com.taldelor.qihoo.net.DownloadCallback2;
import com.taldelor.qihoo.net.DownloadManager;
import com.taldelor.qihoo.net.DownloadStatus;

/**
 * The click handler of a voice clip, which also receives that clip's download callback.
 */
final class FileOpenClickListener implements View.OnClickListener, DownloadCallback2 {
    private ChatLayout layout;
    private final String url;
    private final String path;

    FileOpenClickListener(ChatLayout layout, String url, String path) {
        super();
        this.layout = layout;
        this.url = url;
        this.path = path;
    }

    /**
     * A clip recorded here (url and path are the same local file) or one already downloaded is
     * played or stopped at once. Otherwise it is downloaded first and played when done; a click
     * while it is still downloading does nothing more.
     */
    @Override
    public void onClick(View v) {
        // A null path skips the download check and goes straight to toggleVoice.
        if (this.path == null || this.path.equals(this.url)) {
            this.layout.toggleVoice(this.path);
            return;
        }
        DownloadStatus status = DownloadManager.getInstance().getStatus(this.url, false);
        if (status == DownloadStatus.COMPLETED) {
            this.layout.toggleVoice(this.path);
        } else if (status != DownloadStatus.WAIT && status != DownloadStatus.DOWNLOADING) {
            DownloadManager.getInstance().download(this.layout.config, this.url, this);
        }
    }

    /**
     * Runs on the main thread once the clip is downloaded.
     */
    @Override
    public void onDownloaded(String file) {
        this.layout.toggleVoice(this.path);
    }
}
