/*
 * Download listener that plays a voice attachment once it is on disk, only when the sender's
 * username equals the profile's qid, the manager's vibrate flag is on and the SDK has a message
 * listener.
 */
package com.taldelor.qihoo.net;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.message.Message2;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.model.UserProfile;

final class PlayOnDownloadListener implements DownloadCallback2 {
    private final UserProfile content;
    private final Message2 message;
    private RoomManager manager;

    PlayOnDownloadListener(RoomManager manager, UserProfile content,Message2 message) {
        super();
        this.manager = manager;
        this.content = content;
        this.message=message;
    }

    @Override
    public final void onDownloaded(String attach) {
        if (content != null && message.getSender().getUsername().equals(content.getQid()) && manager.vibrateEnabled
                && QihooChatSdk.getInstance().hasMessageListener()) {
            // The path is built as in DownloadTask and passed as both id and path; AudioPlayer
            // queues it if something is playing.
            String destPath = FileUtil.getUvDir() + "/" + AppConfig.md5Hex(attach);
            AudioPlayer.getInstance().play(destPath, destPath);
        }

    }
}
