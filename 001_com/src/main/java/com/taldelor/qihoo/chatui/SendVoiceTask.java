/*
 * Main-thread step posted by StartRecordCallback when the recording file is saved. It stops the
 * wave animation and the recorder, picks the message target, builds a VoiceMessage and hands it
 * with the file to Recorder.processRecording, whose UploadCallback later gets the result.
 */
package com.taldelor.qihoo.chatui;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.VoiceMessage;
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
        callback.task.popup.waveButton.stopWave();
        Recorder.stopRecording();
        final ChatTarget message;
       
        
        // On tab 1 the layout's shared instance is taken as a UserProfile and its qid becomes the
        // target; otherwise the current room, or the world room when none is current, is stored on
        // the popup for RecordFinishTask and its id becomes the target.
        if(ChatRoomLayout.selectedTab == 1){
            UserProfile target = (UserProfile) ChatRoomLayout.sharedInstance;
            message = new TextContent(target.getQid());
        }else{
            callback.task.popup.target = callback.task.popup.session.getCurrentRoom();
            if (callback.task.popup.target == null) {
                callback.task.popup.target = callback.task.popup.session.getWorldRoom();
            }
            message = new RoomId(callback.task.popup.target.getId());
        }

       

        // The id starts empty, the timestamp is the current time and the sender is the session's
        // own user id wrapped as TextContent.
        final VoiceMessage chatMessage = new VoiceMessage("", System.currentTimeMillis(), message, new TextContent(
                callback.task.popup.session.getUserId()));

        Recorder.processRecording(callback.task.popup.session, chatMessage, callback.task.popup.file, new UploadCallback(SendVoiceTask.this,message));
    }
}
