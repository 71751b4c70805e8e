/*
 * Defines a per-user chat session: log in and out, read state, and send requests. Most requests
 * return a TaldelorRequestFuture, while their results reach the registered listeners. It also
 * records and plays voice. Each add/remove pair manages one listener type, and each removeAll
 * method clears one type. The ChatListener contract says callbacks carry the appkey and userName
 * of the API that fired them.
 */
package com.taldelor.api;

import android.graphics.Bitmap;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorTargetType;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.media.WhineMode;
import com.taldelor.api.net.TaldelorRequestFuture;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One instance per appKey and userName, obtained from Taldelor.makeTaldelorAPIForUser.
 */
public interface TaldelorAPI {
	
	String STATE_ENTERED_ROOMS = "taldelor_entered_rooms";
	String STATE_USER_ID = "taldelor_self_userid";
	
	/**
	 * The login callback in TaldelorLoginListener reports the result as a TaldelorStatusCode
	 * value, such as STATUS_LOGIN_FAILED.
	 */
	void login(String password);

	void logout();

	/**
	 * While this is true, Taldelor.makeTaldelorAPIForUser hands back the current API without
	 * rebuilding it.
	 */
	boolean isOnline();
	
	Object getUserState(String key);
	
	String getAppKey();
	
    String getUsername();
    
    /**
     * Replies arrive through TaldelorChatListener.onGetHistoryMessages. That callback returns
     * lastMsgId as start and reports whether more messages remain in hasMore.
     */
    TaldelorRequestFuture getHistoryMessage(TaldelorTargetable target,
            String lastMsgId, int limit, boolean forward);
    
    /**
     * Progress and completion go to the listener passed here, not to any registered listener.
     */
    TaldelorRequestFuture downloadRes(String resurl, String resID, TaldelorProgressListener listener) throws IOException;
    
    /**
     * tag comes back as start in TaldelorRoomListener.onGetRoomList, so a reply can be matched to its
     * request.
     */
    TaldelorRequestFuture getRoomList(int tag);
    
    TaldelorRequestFuture getUserInfo(TaldelorUser target);
    
    /**
     * The result arrives in TaldelorUserListener.onModifyUser.
     */
    TaldelorRequestFuture modifyUserInfo(TaldelorUser target, Bitmap info);
    
    TaldelorRequestFuture modifyGroupInfo(TaldelorGroup target, Bitmap info);
    /**
     * The result arrives in TaldelorUserListener.onReport, with the reported user.
     */
    TaldelorRequestFuture report(TaldelorUser user, int type, String context, TaldelorMessage message);
	
	/**
	 * Returns nothing. The outcome arrives in TaldelorChatListener.onSendMessage.
	 */
	void sendMessageToTarget(TaldelorMessage message);
	
    /**
     * Returns nothing. Success or a failure such as STATUS_ROOM_FULL comes through
     * TaldelorRoomListener.onEnterRoom.
     */
    void enterRoom(TaldelorRoom room);
	
    /**
     * tag comes back as start in TaldelorRoomListener.onGetRoomUserList.
     */
    void getRoomUserList(TaldelorRoom room, int tag);

    void leaveRoom(TaldelorRoom room);
    
    /**
     * Reports through the given listener's onPlayStart, onPlaying and onPlayStop.
     */
    void startPlayStream(InputStream stream, TaldelorStreamPlayListener listener);
    
    void stopPlayStream();

    /**
     * The recorded voice message and its duration arrive in TaldelorChatListener.onStopTalkTo.
     */
    boolean startTalkTo(TaldelorTargetable target, WhineMode mode, boolean loop, long limit);

    void stopTalk();

	TaldelorRequestFuture searchGroup(String content,int start);

	TaldelorRequestFuture createGroup(TaldelorGroup group, Bitmap bitmap);

	TaldelorRequestFuture changeGroupOwner(TaldelorGroup group, TaldelorUser user);

	TaldelorRequestFuture dismissGroup(TaldelorGroup group);

	TaldelorRequestFuture kickUser(TaldelorGroup group, TaldelorUser user);

	/**
	 * Returns nothing; invitees receive the content through
	 * TaldelorGroupListener.onReceiveGroupInvite.
	 */
	void inviteUserToGroup(TaldelorGroup group, List<TaldelorUser> users, String content);

	void applyJoinGroup(TaldelorGroup group, String content);

	/**
	 * Answers an applicant; the answer surfaces as agree and content in
	 * TaldelorGroupListener.onRespApplyJoinGroup.
	 */
	void respApplyJoinGroup(TaldelorGroup group, TaldelorUser user, boolean approve, String content);

	TaldelorRequestFuture joinGroup(TaldelorGroup group);

	TaldelorRequestFuture leaveGroup(TaldelorGroup group);

	TaldelorRequestFuture getGroupList();

	TaldelorRequestFuture getGroupUserList(TaldelorGroup group, int start);

	TaldelorRequestFuture getGroupDetail(TaldelorGroup group);

	/**
	 * extra comes back unchanged in TaldelorCSListener.onGetCustomerService.
	 */
	TaldelorRequestFuture getCustomerService(String extra);

	void addLoginListener(TaldelorLoginListener listener);

	void removeLoginListener(TaldelorLoginListener listener);

	void addRoomListener(TaldelorRoomListener listener);

	void removeRoomListener(TaldelorRoomListener listener);

	void addChatListener(TaldelorChatListener listener);

	void removeChatListener(TaldelorChatListener listener);

	void addUserListener(TaldelorUserListener listener);

	void removeUserListener(TaldelorUserListener listener);

	void addGroupListener(TaldelorGroupListener listener);

	void removeGroupListener(TaldelorGroupListener listener);

	/**
	 * Registers a TaldelorCSListener, whose onGetCustomerService answers getCustomerService.
	 */
	void addServerListener(TaldelorCSListener listener);

	void removeServerListener(TaldelorCSListener listener);

    void removeAllLoginListener();

    void removeAllChatListener();

    void removeAllRoomListener();

    void removeAllUserListener();

    void removeAllGroupListener();
    
    void removeAllServerListener();
	
	void setMute(boolean mute);
	
	/**
	 * Messages arrive in TaldelorChatListener.onGetOfflineMessage.
	 */
	TaldelorRequestFuture getOfflineMsg(TaldelorTargetType targetType, String lastMessageId, int limit);
	
	void enableFilter(TaldelorTargetType targetType, boolean enable);
}
