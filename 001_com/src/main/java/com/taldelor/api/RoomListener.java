/*
 * Callbacks for room chat: an incoming message with a result code, a page of history starting at
 * an index with an error code, and a room status change.
 */
package com.taldelor.api;

import com.taldelor.api.message.RoomId;

import java.util.List;

public interface RoomListener 
{
    public void onChatMessage(String username, String from, RoomId id, String message, int result);

    public void onChatHistory(String username, String target, RoomId room, int start, List list, int errorCode);

    public void onChatStatus(String username, String from, RoomId roomId, int status);
}
