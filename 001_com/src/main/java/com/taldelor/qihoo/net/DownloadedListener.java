/*
 * Download callback that plays the finished file, but only when the owner's vibrateEnabled flag is
 * set and the SDK has a message listener. It rebuilds the file path from the uri the same way
 * DownloadManager.getStatus does for non-absolute uris: getUvDir, a slash, then md5Hex(uri).
 */
package com.taldelor.qihoo.net;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.qihoo.QihooChatSdk;

final class DownloadedListener implements DownloadCallback2 {

    private RoomManager owner;

    DownloadedListener(final RoomManager owner) {
        this.owner = owner;
    }

    public final void onDownloaded(final String uri) {
        if(this.owner.vibrateEnabled && QihooChatSdk.getInstance().hasMessageListener()) {
            String file = FileUtil.getUvDir() + "/" + AppConfig.md5Hex(uri);
            AudioPlayer.getInstance().play(file, file);
        }
    }
}
