package com.taldelor.qihoo.chatui;

import com.taldelor.api.config.AppConfig;
import com.taldelor.api.chat.ChatTarget;
import com.taldelor.api.chat.RoomId;
import com.taldelor.api.chat.TextContent;
import com.taldelor.api.chat.VoiceMessage;
import com.taldelor.qihoo.layout.ChatRoomLayout;
import com.taldelor.qihoo.model.UserProfile;
import com.taldelor.qihoo.net.Recorder;

final class SendVoiceTask implements Runnable {
    final StartRecordCallback callback;


    SendVoiceTask(StartRecordCallback callback){
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Stop the wave animation and the recorder before the file is read, so the reader sees a
        // finished file.
        callback.task.popup.waveButton.stop();
        Recorder.stopRecording();
        final ChatTarget message;
       
        
        // chatType 1 means a private chat whose target is a UserProfile; any other value sends to
        // a room.
        if(ChatRoomLayout.chatType == 1){
            UserProfile target = (UserProfile) ChatRoomLayout.chatTarget;
            message = new TextContent(target.getQid());
        }else{
            // Fall back to the world room when no current room is set; the target is stored on the
            // popup so RecordFinishTask can check its channel.
            callback.task.popup.target = callback.task.popup.session.getCurrentRoom();
            if (callback.task.popup.target == null) {
                callback.task.popup.target = callback.task.popup.session.getWorldRoom();
            }
            message = new RoomId(callback.task.popup.target.getId());
        }

       

        final VoiceMessage chatMessage = new VoiceMessage("", AppConfig.getDeviceId(), message, new TextContent(
                callback.task.popup.session.getUserId()));

        // Frame parsing runs on a worker task; the results come back through UploadCallback.
        Recorder.processRecording(callback.task.popup.session, chatMessage, callback.task.popup.file, new UploadCallback(SendVoiceTask.this,message));
    }
}
