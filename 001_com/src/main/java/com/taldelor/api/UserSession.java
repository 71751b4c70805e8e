package com.taldelor.api;

import com.taldelor.api.message.ChatType;
import com.taldelor.api.message.Message2;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.net.ResultFuture2;

/**
 * One user's connection and message handling. TaldelorSdk.getSession returns it and keeps one current
 * session, logging out the previous one when a different username is requested.
 */
public interface UserSession
{
    public String getUsername();
    
    public ResultFuture2 sendMedia(String room, String content, byte[] data, DownloadListener listener);
    
    /**
     * 发送消息
     * 
     * @param message
     *            消息
     */
    public void sendMessage(Message2 message);
    
    public void enterRoom(RoomId roomId);
    
    public void leaveRoom(RoomId roomId);
    
    public void setProgressListener(StatusListener listener);
    
    public void setChatListener(RoomListener listener);
    
    /**
     * Receives the callbacks described by MessageCallback.
     */
    public void setMessageCallback(MessageCallback callback);
    
    public void clearStatusListeners();
    
    public void clearMessageCallbacks();
    
    
    public void clearRoomListeners();
    
    public void setUsername(String username);

    public void logout();

    public void clearReceiveListeners();

    public ResultFuture2 fetchMessages(ChatType type, String peer, int startIndex);
}
