/*
 * Runs one player's chat session against a remote game-chat HTTP API and a UserSession
 * instant-messaging client. The constructor calls connect, which queues work on a shared
 * single-thread executor. loadData logs in, saves the profile, and loads the world room, the
 * user's own room, office rooms and ads, then tells the main-thread handler whether it succeeded.
 * After that the instance receives IM callbacks: room messages go into bounded in-memory lists for
 * the world room and the current room, and other messages are handed to a worker task. Outgoing
 * messages get a JSON profile payload in sendMessage and are tracked as LOADING until onMessage
 * reports the send result.
 */
package com.taldelor.qihoo.net;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.taldelor.api.MessageCallback;
import com.taldelor.api.RoomListener;
import com.taldelor.api.StatusListener;
import com.taldelor.api.UserSession;
import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.ChatType;
import com.taldelor.api.message.Message2;
import com.taldelor.api.message.RichTextMessage;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.StringUtil;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.UserInfo2;
import com.taldelor.qihoo.layout.ChatRoomLayout;
import com.taldelor.qihoo.model.ChatChannel;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageState;
import com.taldelor.qihoo.model.Peer;
import com.taldelor.qihoo.model.RoomInfo;
import com.taldelor.qihoo.model.SessionInfo;
import com.taldelor.qihoo.model.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all three IM callback interfaces, so one instance receives status, send-result and
 * room events; roomListener, when set, is told about progress and results.
 */
public class RoomManager implements StatusListener, MessageCallback, RoomListener {

    String appKey;
    UserInfo2 user;
    RoomInfo userRoom;
    RoomInfo worldRoom;
    /**
     * Enters and leaves rooms, sends messages and fetches them; it must be set before any status
     * callback, enterRoom, leaveRoom or sendMessage runs, because those call it without a null
     * check.
     */
    UserSession imClient;
    String accessToken;
    boolean soundEnabled;
    boolean vibrateEnabled;
    /**
     * Null until loadData fetches them, and still null when that request fails, which keeps
     * isReady false.
     */
    private List officeRooms;
    private List ads;
    /**
     * Holds messages received for currentRoom; leaveRoom and reset clear it, and appendMessage
     * keeps it bounded.
     */
    private List currentRoomMessages = new ArrayList();
    /**
     * Bound to the main looper, so posted runnables and the delayed what=0 and what=1 messages run
     * on the UI thread; checkState, loadData and the status callbacks all post to it.
     */
    private Handler handler = new CallbackHandler(this, Looper.getMainLooper());
    /**
     * Set while loadData runs. A successful load leaves it true; only the failure path clears it,
     * so another load can start.
     */
    private boolean connecting = false;
    /**
     * Static, so every RoomManager shares one background thread and their connect tasks run one
     * after another.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    RecordStore messageStore = new RecordStore();
    FlagStore settingsStore = new FlagStore();
    InfoStore userStore = new InfoStore();
    private RoomInfo currentRoom;
    /**
     * Holds messages received for worldRoom, bounded by appendMessage; getCurrentRoomMessages
     * returns this list.
     */
    private List worldMessages = new ArrayList();
    ResultCallback roomListener;
    /**
     * Session token from the last successful login; buildHeaders sends it as TOKEN, and it is null
     * before then.
     */
    private String token;
    private List messageBuffer = new ArrayList();
    /**
     * Only current-room messages in onMessageSent change this; leaveRoom clears it.
     */
    private boolean unread;
    /**
     * The last network toast is kept so the next one can cancel it instead of stacking on screen.
     */
    private Toast toast;

    /**
     * The background load is queued before the constructor returns; create does the same thing as
     * a static call.
     */
    public RoomManager(String appKey, String accessToken) {
        super();
        this.appKey = appKey;
        this.accessToken = accessToken;
        connect();
    }


    /**
     * Returns at once; the task waits behind any earlier task on the static executor.
     */
    public void connect() {
        executor.execute(new CompletionRunnable(this));
    }

    /**
     * Blocking: sends up to six HTTP requests in a row, so it must run off the main thread. It
     * returns at once if everything is already loaded or another load is running.
     */
    public void loadData() {
        if (isReady() || connecting) {
            return;
        }
        connecting = true;
        try {
            // login returns null on a failed request, a non-200 status or a missing entity;
            // user.getUserId() below then throws, and the catch sends control to the retry path.
            user = login(appKey, accessToken);
            UserProfile userProfile = new UserProfile();
            userProfile.setQid(user.getUserId());
            // login stores the server avatar in the nickname field and the server nickname in
            // avatarUrl, so these crossed getters put each value back into its matching profile
            // field.
            userProfile.setAvatar(user.getNickname());
            userProfile.setNickname(user.getAvatarUrl());
            userStore.saveInfo(userProfile);
            checkState();

            JSONObject json = new JSONObject();
            json.put("appkey", appKey);
            // Rooms are requested by channel ordinal: WORLD here, OFFICE in getOfficeRooms.
            json.put("type", ChatChannel.WORLD.ordinal());
            String response = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/GetRooms", json.toString(), buildHeaders());
            if (response == null) {
                worldRoom = null;
            } else {
                JSONObject entity = new JSONObject(response);
                if (entity.getInt("status") != 200) {
                    worldRoom = null;
                } else {
                    JSONArray entities = entity.getJSONArray("entities");
                    RoomInfo roomInfo = new RoomInfo();
                    // Only the first entry becomes the world room; an empty array throws here and
                    // takes the failure path.
                    JSONObject map = entities.getJSONObject(0);
                    roomInfo.setAvatarUrl(appKey);
                    roomInfo.setNotice(user.getUserId());
                    roomInfo.setId(map.getLong("roomId"));
                    roomInfo.setName(map.getString("roomName"));
                    roomInfo.setType(ChatChannel.WORLD);
                    worldRoom = roomInfo;
                }
            }

            JSONObject json2 = new JSONObject();
            json2.put("appkey", appKey);
            json2.put("qid", user.getUserId());
            response = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/GetUserRoom", json2.toString(), buildHeaders());
            if (response == null) {
                userRoom = null;
            } else {
                JSONObject entity = new JSONObject(response);
                if (entity.getInt("status") != 200) {
                    userRoom = null;
                } else {
                    if (entity.has("entity")) {
                        JSONObject entityObj = entity.getJSONObject("entity");
                        RoomInfo roomInfo = new RoomInfo();
                        roomInfo.setAvatarUrl(appKey);
                        roomInfo.setNotice(user.getUserId());
                        roomInfo.setId(entityObj.getLong("roomId"));
                        roomInfo.setName(entityObj.getString("roomName"));
                        roomInfo.setType(ChatChannel.COMMON);
                        roomInfo.setOwnerId(user.getUserId());
                        checkState();
                        userRoom = roomInfo;
                    } else {
                        // With no entity the user has no room yet. This placeholder has no id or
                        // name but keeps userRoom non-null, so isReady can still pass.
                        RoomInfo roomInfo = new RoomInfo();
                        roomInfo.setAvatarUrl(appKey);
                        roomInfo.setNotice(user.getUserId());
                        userRoom = roomInfo;
                    }
                }
            }

            // The second argument is sent as a count, so this asks for up to 30 rooms starting at
            // index 0.
            officeRooms = this.getOfficeRooms(0, 30);
            ads = this.fetchAds();
            // All five fields must be non-null; a failed request that left one null falls through
            // to the failure path below.
            if (isReady()) {
                handler.post(new InitRunnable(this));
                // Returning here leaves connecting true, so later calls stop at the isReady guard.
                return;
            }
        } catch (Exception e) {
            Logger.error("", "" + e.getMessage());
        }
        // Reached both when isReady is false and after an exception: report the error, allow a new
        // load, and post what=0 ten seconds later.
        handler.post(new ErrorRunnable(this));
        connecting = false;
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * Returns 0 for status 200, -2 for status 2003 and -1 for no response or any other status; for
     * 0 and -2 the given room is filled in place. Example: {"status":2003,"entity":{"roomId":42}}
     * sets the room's id to 42 and returns -2. user must already be loaded.
     */
    public int createRoom(String roomName, RoomInfo room) throws JSONException {
        checkState();
        JSONObject json = new JSONObject();
        json.put("appkey", appKey);
        JSONObject roomJson = new JSONObject();
        roomJson.put("qid", user.getUserId());
        roomJson.put("roomName", roomName);
        roomJson.put("type", ChatChannel.COMMON.ordinal());
        json.put("room", roomJson);
        String response = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/CreateRoom", json.toString(), buildHeaders());
        if (response == null) {
            return -1;
        }
        JSONObject result = new JSONObject(response);
        if (result.getInt("status") != 200 && result.getInt("status") != 2003) {
            return -1;
        }
        // The room is filled before the two accepted statuses are told apart, so the caller gets a
        // usable room either way.
        JSONObject entity = result.getJSONObject("entity");
        room.setAvatarUrl(appKey);
        room.setNotice(user.getUserId());
        room.setId(entity.getLong("roomId"));
        room.setName(roomName);
        room.setOwnerId(user.getUserId());
        room.setType(ChatChannel.COMMON);
        if (result.getInt("status") == 2003) {
            return -2;
        }
        if (result.getInt("status") == 200) {
            return 0;
        }
        return -1;
    }

    /**
     * Returns null on any failure. Each ad becomes a SessionInfo: adName becomes the session name,
     * picUrl the avatar, url the last message, and scope the peer. A missing picUrl or url becomes
     * "" rather than null; getAdvertisement later chooses among these by peer.
     */
    private List fetchAds() throws JSONException {
        checkState();
        JSONObject json = new JSONObject();
        json.put("appkey", appKey);
        String response = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/GetAd", json.toString(), buildHeaders());
        if (response == null) {
            return null;
        }
        JSONObject result = new JSONObject(response);
        if (result.getInt("status") != 200) {
            return null;
        }
        JSONArray entities = result.getJSONArray("entities");
        List list = new ArrayList();
        for (int i = 0; i < entities.length(); i++) {
            JSONObject ad = entities.getJSONObject(i);
            SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.setSessionName(ad.getString("adName"));
            if (ad.has("picUrl")) {
                sessionInfo.setAvatar(ad.getString("picUrl"));
            } else {
                sessionInfo.setAvatar("");
            }
            if (ad.has("url")) {
                sessionInfo.setLastMessage(ad.getString("url"));
            } else {
                sessionInfo.setLastMessage("");
            }
            sessionInfo.setPeer(Peer.fromScope(ad.getInt("scope")));
            list.add(sessionInfo);
        }
        return list;
    }

    /**
     * Returns null on failure. Like every RoomInfo built here, each room takes appKey as its
     * avatar URL and the user id as its notice.
     */
    public List getOfficeRooms(int start, int end) throws JSONException {
        checkState();
        JSONObject json = new JSONObject();
        json.put("appkey", appKey);
        json.put("type", ChatChannel.OFFICE.ordinal());
        json.put("index", start);
        json.put("count", end);
        String response = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/GetRooms", json.toString(), buildHeaders());
        if (response == null) {
            return null;
        }
        JSONObject result = new JSONObject(response);
        if (result.getInt("status") != 200) {
            return null;
        }
        JSONArray entities = result.getJSONArray("entities");
        List list = new ArrayList();
        for (int i = 0; i < entities.length(); i++) {
            JSONObject roomJson = entities.getJSONObject(i);
            RoomInfo room = new RoomInfo();
            room.setAvatarUrl(appKey);
            room.setNotice(user.getUserId());
            room.setId(roomJson.getLong("roomId"));
            room.setName(roomJson.getString("roomName"));
            room.setType(ChatChannel.OFFICE);
            list.add(room);
        }
        return list;
    }

    /**
     * Sends no checkState before the request. The owner comes from the response's qid, whereas the
     * other builders use the current user, and the type is always COMMON.
     */
    public RoomInfo getRoomInfo(String roomId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appkey", appKey);
        json.put("roomId", roomId);
        json.put("type", ChatChannel.COMMON.ordinal());
        String response = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/GetRoomInfo", json.toString(), buildHeaders());
        if (response == null) {
            return null;
        }
        JSONObject result = new JSONObject(response);
        if (result.getInt("status") != 200) {
            return null;
        }
        JSONObject entity = result.getJSONObject("entity");
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.setAvatarUrl(appKey);
        roomInfo.setNotice(user.getUserId());
        roomInfo.setId(entity.getLong("roomId"));
        roomInfo.setName(entity.getString("roomName"));
        roomInfo.setType(ChatChannel.COMMON);
        roomInfo.setOwnerId(entity.getString("qid"));
        checkState();
        return roomInfo;
    }

    /**
     * Builds a new map on each call. TOKEN holds whatever login stored last, so the first login
     * request goes out with a null token.
     */
    private Map buildHeaders() {
        Map requestMap = new HashMap();
        requestMap.put("APP_KEY", appKey);
        requestMap.put("TOKEN", token);
        return requestMap;
    }

    /**
     * May be null; every notification below checks it first.
     */
    public void setRoomListener(ResultCallback roomListener) {
        this.roomListener = roomListener;
    }


    public RoomInfo getUserRoom() {
        return userRoom;
    }

    public void setUserRoom(RoomInfo userRoom) {
        checkState();
        this.userRoom = userRoom;
    }

    public RoomInfo getWorldRoom() {
        checkState();
        return worldRoom;
    }

    /**
     * Status 0 counts as connected: the pending what=1 is dropped, the world room and the current
     * room are entered again, and private messages are fetched with a limit of 99999 (they arrive
     * in onMessageList). Any other status leaves one what=1 pending 5 s ahead; removing it first
     * prevents duplicates.
     */
    @Override
    public void onStatusChanged(String appKey, String username, int status) {
        handler.removeMessages(1);
        if (status == 0) {
            handler.removeMessages(1);
        } else {
            handler.sendEmptyMessageDelayed(1, 5000);
        }
        if (status == 0 && worldRoom != null) {
            imClient.enterRoom(new RoomId(worldRoom.getId().longValue()));
        }

        if (status == 0 && currentRoom != null) {
            imClient.enterRoom(new RoomId(currentRoom.getId().longValue()));
        }
        if (status == 0) {
            imClient.fetchMessages(ChatType.TALDELOR_USER, null, 99999);
        }
        // Runs for every status and needs user to be loaded.
        messageStore.removeRecords(this.appKey, user.getUserId());
    }

    /**
     * Reason 0 only cancels pending handler messages. Reason 303 also shows a toast, but only
     * while a chat window is open, and then suspends the SDK. Any other reason shows a toast in
     * place of the previous one and posts what=1 in 10 s.
     */
    @Override
    public void onStatusCleared(String appKey, String username, int reason) {
        if (reason == 0) {
            handler.removeMessages(1);
            handler.removeMessages(0);

        } else if (reason == 303) {
            // signed in from another device
            handler.removeMessages(1);
            handler.removeMessages(0);
            if (QihooChatSdk.getInstance().getChatWindow() != null) {
                Toast.makeText(QihooChatSdk.getInstance().getAppContext(), "\u60a8\u7684\u8d26\u53f7\u5728\u522b\u5904\u767b\u5f55", Toast.LENGTH_SHORT).show();
            }
            QihooChatSdk.getInstance().suspend();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(QihooChatSdk.getInstance().getAppContext(), "\u60a8\u7684" +
                            "\u7f51\u7edc\u5df2\u65ad\u5f00",
                    Toast.LENGTH_SHORT);
            toast.show();
            handler.sendEmptyMessageDelayed(1, 10000);

        }
    }

    /**
     * Send-result callback. The message's extra must be the ChatMessage that sendMessage attached.
     * Result 0 ends as SUCCESS and any other result, 400 and 500 included, ends as DISCONNETED. A
     * 400 for a room target also calls onDuration with the room id, and a 500 shows a toast.
     */
    @Override
    public void onMessage(String appKey, String username, Message2 message, int result) {
        Logger.writeLog("", "on send " + result);
        ChatMessage chatMessage = (ChatMessage) message.getExtra();
        if (result == 400) {
            chatMessage.setState(MessageState.DISCONNETED);
            if (roomListener != null && message.getTarget() instanceof RoomId) {
                RoomId roomId = (RoomId) message.getTarget();
                roomListener.onDuration(roomId.getRoomId());
            }
        } else if (result == 500) {
            Toast.makeText(QihooChatSdk.getInstance().getAppContext(), "\u60a8\u5df2\u88ab\u7981\u8a00", Toast.LENGTH_SHORT).show();
        }
        if (result == 0) {
            chatMessage.setState(MessageState.SUCCESS);
        } else {
            chatMessage.setState(MessageState.DISCONNETED);
        }
        // Only private messages get a store id in sendMessage, so room messages skip the store
        // update.
        if (chatMessage.getId() != null) {
            messageStore.deleteRecord(chatMessage.getId().longValue(), chatMessage.getState());
        }
        if (roomListener != null) {
            roomListener.onStop();
        }
    }


    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Turns an IM message into a ChatMessage and routes it; onMessageList replays fetched messages
     * through here. Only text, rich text and voice pass. Room targets go to the world or
     * current-room list, and any other target goes to a SendMessageTask on the worker.
     */
    @Override
    public void onMessageSent(String appKey, String username, Message2 message) {
        if (!(message instanceof TextMessage)
                && !(message instanceof RichTextMessage)
                && !(message instanceof VoiceMessage)) {
            return;
        }

        ChatMessage chatMessage = new ChatMessage();
        if (message.getTarget() instanceof RoomId) {
            RoomId roomId = (RoomId) message.getTarget();

            chatMessage.setAppKey(appKey);
            chatMessage.setUsername(user.getUserId());
            chatMessage.setCreateTime(Long.valueOf(message.getCreateTime()));
            chatMessage.setSender(message.getSender().getUsername());
            chatMessage.setTarget(roomId.getRoomId() + "");
            chatMessage.setExtraData(message.getData());
            // Type 1 marks a room message; the private path below uses 0.
            chatMessage.setType(Integer.valueOf(1));
            if (message instanceof TextMessage) {
                chatMessage.setTextContent(((TextMessage) message).getText());
                chatMessage.setMsgType(MessageType.EMT_MIX_TEXT);
            } else if (message instanceof VoiceMessage) {
                chatMessage.setDuration(((VoiceMessage) message).getDuration());
                chatMessage.setMsgType(MessageType.EMT_MIX_VOICEFILE_EX);
                chatMessage.setVoiceUrl(((VoiceMessage) message).getUrl());
            } else if (message instanceof RichTextMessage) {
                chatMessage.setTextContent(StringUtil.decode(((RichTextMessage) message).getRichText()));
                chatMessage.setMsgType(MessageType.EMT_MIX_RICH_TEXT);
                // Rich text is kept only when its decoded JSON has code 1. Otherwise the message
                // is dropped and roomListener is not told.
                try {
                    JSONObject jsonObject = new JSONObject(chatMessage.getTextContent());
                    if (jsonObject.getInt("code") != 1) {
                        return;
                    }
                } catch (JSONException e) {
                    return;
                }
            }
            chatMessage.setRead(true);
            // The world room is checked first, so a message lands in at most one list. Messages
            // for any other room are built but not stored, and roomListener still gets them.
            if (roomId.getRoomId() == worldRoom.getId()) {
                appendMessage(worldMessages, chatMessage);
            } else if (currentRoom != null && roomId.getRoomId() == currentRoom.getId()) {
                appendMessage(currentRoomMessages, chatMessage);
                // Only COMMON rooms notify the user: text goes through showNickname, and voice is
                // downloaded ahead of playback.
                if (currentRoom.getType() == ChatChannel.COMMON && message instanceof TextMessage) {
                    showNickname(message);
                }
                if (currentRoom.getType() == ChatChannel.COMMON && message instanceof VoiceMessage) {
                    DownloadManager.getInstance().download(this, ((VoiceMessage) message).getUrl(), new DownloadedListener(this));
                }
                // unread becomes false when the room's member count equals
                // ChatRoomLayout.selectedTab, and true otherwise.
                if (currentRoom != null && currentRoom.getMemberCount().equals(ChatRoomLayout.selectedTab)) {
                    unread = false;
                } else {
                    unread = true;
                }
            }

            if (roomListener != null) {
                roomListener.onProgress(chatMessage, 1);
            }
            return;
        }

        // The profile comes from ChatRoomLayout only when tab 1 is selected and its shared
        // instance is a UserProfile; otherwise null is passed on.
        UserProfile profile = null;
        if (ChatRoomLayout.selectedTab == 1 && ChatRoomLayout.sharedInstance instanceof UserProfile) {
            profile = (UserProfile) ChatRoomLayout.sharedInstance;
        }
        String nickName = "";
        String avatar = "";
        chatMessage.setAppKey(appKey);
        chatMessage.setUsername(user.getUserId());
        chatMessage.setCreateTime(Long.valueOf(message.getCreateTime()));
        chatMessage.setSender(message.getSender().getUsername());
        chatMessage.setTarget(user.getUserId());
        chatMessage.setExtraData(message.getData());
        chatMessage.setType(Integer.valueOf(0));

        // Nickname and avatar are read from the payload only when code is 1; org.json's getInt
        // also accepts the string "1" that sendMessage writes. A parse failure leaves both as ""
        // and the message is still handled.
        try {
            if (chatMessage.getExtraData() != null) {
                JSONObject jsonObject = new JSONObject(StringUtil.decode(chatMessage.getExtraData()));
                if (jsonObject.getInt("code") == 1) {
                    nickName = jsonObject.getString("nickname");
                    avatar = jsonObject.getString("avatar");


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message instanceof TextMessage) {
            chatMessage.setMsgType(MessageType.EMT_MIX_TEXT);
            chatMessage.setTextContent(((TextMessage) message).getText());
        } else if (message instanceof VoiceMessage) {
            chatMessage.setDuration(((VoiceMessage) message).getDuration());
            chatMessage.setMsgType(MessageType.EMT_MIX_VOICEFILE_EX);
            chatMessage.setVoiceUrl(((VoiceMessage) message).getUrl());

            // The download starts as soon as the voice message is seen; PlayOnDownloadListener
            // carries the profile and the original message.
            DownloadManager.getInstance().download(this, ((VoiceMessage) message).getUrl(), new PlayOnDownloadListener(this, profile, message));

        } else if (message instanceof RichTextMessage) {
            chatMessage.setTextContent(StringUtil.decode(((RichTextMessage) message).getRichText()));
            chatMessage.setMsgType(MessageType.EMT_MIX_RICH_TEXT);
            try {
                JSONObject jsonObject = new JSONObject(chatMessage.getTextContent());
                if (jsonObject.getInt("code") != 1) {
                    return;
                }
            } catch (JSONException e) {
                return;
            }
        }

        QihooChatSdk.getInstance().postToWorker(new SendMessageTask(this, chatMessage, nickName, avatar, profile, message, appKey, 0));
    }

    // Keeps the list bounded: once past 500 entries, the oldest 300 are dropped.
    private static void appendMessage(List list, ChatMessage chatMessage) {
        // The size is checked before adding. At 501 entries, indexes 300 to 500 (201 items) are
        // kept and the new message makes 202; a list of exactly 500 just grows to 501.
        if (list.size() > 500) {
            List temp = new ArrayList();
            for (int i = 300; i < list.size(); i++) {
                temp.add((ChatMessage) list.get(i));
            }
            list.clear();
            list.addAll(temp);
        }
        list.add(chatMessage);
    }

    /**
     * Does nothing unless soundEnabled is set. The sender label comes from the payload nickname,
     * or from the username when the nickname is blank or the payload can't be read. The message is
     * cast to TextMessage, so only text may be passed.
     */
    void showNickname(Message2 message) {
        checkState();
        if (soundEnabled) {
            // The suffix differs between room targets and private targets.
            String say = message.getTarget() instanceof RoomId ? " \u8bf4:\r\n" : " \u5bf9\u4f60\u8bf4:\r\n";
            String name = null;
            try {
                if (message.getData() == null) {
                    name = message.getSender().getUsername() + say;
                } else {
                    JSONObject json = new JSONObject(StringUtil.decode(message.getData()));
                    name = json.getString("nickname");
                    if (StringUtil.isBlank(name)) {
                        name = message.getSender().getUsername();
                    }
                    name = name + say;
                }
            } catch (Exception e) {
                e.printStackTrace();
                name = message.getSender().getUsername() + say;
            }
            QihooChatSdk.getInstance().notifyMessage((CharSequence) (name + ((TextMessage) message).getText()));
        }
    }

    /**
     * Ignores any non-zero status. Otherwise it reverses the caller's list in place and replays
     * each message, in that reversed order, through onMessageSent.
     */
    @Override
    public void onMessageList(String appKey, String username, List msgs, int status) {
        if (status != 0) {
            return;
        }
        Collections.reverse(msgs);
        Iterator msgIterator = msgs.iterator();
        for (; msgIterator.hasNext(); ) {
            Message2 temp = (Message2) msgIterator.next();
            this.onMessageSent(appKey, username, temp);
        }
    }

    /**
     * Two passes over the ads: the first GAME ad wins, then the first PUBLIC one, else null.
     * Example: [PUBLIC a, GAME b] gives b. Returns null as well when the ads failed to load.
     */
    public SessionInfo getAdvertisement() {
        checkState();
        if (ads == null) {
            return null;
        }
        Iterator iterator = ads.iterator();
        for (; iterator.hasNext(); ) {
            SessionInfo info = (SessionInfo) iterator.next();
            if (info.getPeer() != Peer.GAME) {
                continue;
            }
            return info;
        }

        iterator = ads.iterator();
        for (; iterator.hasNext(); ) {
            SessionInfo info = (SessionInfo) iterator.next();
            if (info.getPeer() != Peer.PUBLIC) {
                continue;
            }
            return info;
        }
        return null;
    }

    /**
     * Reason 400 sends the same onDuration notice that onMessage sends for a failed room message;
     * detail is not used.
     */
    @Override
    public void onChatMessage(String appKey, String username, RoomId roomId, String detail, int reason) {
        if (reason == 400) {
            if (roomListener != null) {
                roomListener.onDuration(roomId.getRoomId());
            }
        }
        checkState();
    }

    @Override
    public void onChatStatus(String appKey, String username, RoomId roomId, int status) {

    }

    @Override
    public void onChatHistory(String appKey, String username, RoomId roomId, int index, List list, int status) {

    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Null until login has succeeded.
     */
    public String getUserId() {
        checkState();
        if (user == null) {
            return null;
        }
        return user.getUserId();
    }

    /**
     * Null until loaded, or when the office-room request failed.
     */
    public List getOfficeRoomList() {
        return officeRooms;
    }

    public RoomInfo getCurrentRoom() {
        return currentRoom;
    }

    /**
     * Does nothing when the room has the same id (compared as Long via equals). Switching leaves
     * the old room before entering the new one. Messages from the old room stay in
     * currentRoomMessages; only leaveRoom and reset clear them.
     */
    public void enterRoom(RoomInfo roomInfo) {
        checkState();
        if (currentRoom == null) {
            currentRoom = roomInfo;
            imClient.enterRoom(new RoomId(roomInfo.getId()));
        } else if (currentRoom != null && !currentRoom.getId().equals(roomInfo.getId())) {
            imClient.leaveRoom(new RoomId(currentRoom.getId()));
            currentRoom = roomInfo;
            imClient.enterRoom(new RoomId(roomInfo.getId()));
        }
    }

    /**
     * unread and currentRoom are reset even when no room was entered; the list is cleared only
     * when a room was current.
     */
    public void leaveRoom() {
        checkState();
        if (currentRoom != null) {
            imClient.leaveRoom(new RoomId(currentRoom.getId()));
            currentRoomMessages.clear();
        }
        unread = false;
        currentRoom = null;//lock，后面不接受所有关于当前的东西了
    }

    public UserSession getImClient() {
        return imClient;
    }

    /**
     * Adds the profile payload, converts the time and sends, then returns a LOADING ChatMessage
     * attached as the message's extra for onMessage to update. A target that is not a room must be
     * a TextContent or the cast throws.
     */
    public ChatMessage sendMessage(Message2 message) {
        checkState();
        try {
            JSONObject json = new JSONObject();
            json.put("code", "1");
            // The payload nickname comes from avatarUrl and the avatar from nickname, which
            // matches the crossed storage in login.
            json.put("nickname", user.getAvatarUrl());
            json.put("avatar", user.getNickname());
            json.put("level", 1);
            message.setData(StringUtil.encode(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chat keeps times in seconds, as the server gives them
        message.setCreateTime(message.getCreateTime() / 1000);
        imClient.sendMessage(message);
        ChatTarget target = message.getTarget();
        ChatMessage msg = null;
        if (target instanceof RoomId) {
            RoomId roomId = (RoomId) target;
            msg = new ChatMessage();
            msg.setAppKey(appKey);
            msg.setUsername(user.getUserId());
            msg.setCreateTime(Long.valueOf(message.getCreateTime()));
            msg.setSender(message.getSender().getUsername());
            msg.setTarget(roomId.getRoomId() + "");
            msg.setExtraData(message.getData());
            msg.setType(Integer.valueOf(1));
            if (message instanceof TextMessage) {
                msg.setTextContent(((TextMessage) message).getText());
                msg.setMsgType(MessageType.EMT_MIX_TEXT);
            } else if (message instanceof VoiceMessage) {
                msg.setDuration(((VoiceMessage) message).getDuration());
                msg.setMsgType(MessageType.EMT_MIX_VOICEFILE_EX);
                msg.setVoicePath(((VoiceMessage) message).getFilePath());
                msg.setVoiceUrl(((VoiceMessage) message).getUrl());
            }
            msg.setRead(true);
            msg.setState(MessageState.LOADING);
        } else {
            msg = new ChatMessage();
            msg.setAppKey(appKey);
            msg.setUsername(user.getUserId());
            msg.setCreateTime(Long.valueOf(message.getCreateTime()));
            msg.setSender(message.getSender().getUsername());
            msg.setTarget(((TextContent) message.getTarget()).getUsername());
            msg.setExtraData(message.getData());
            msg.setType(Integer.valueOf(0));
            if (message instanceof TextMessage) {
                msg.setMsgType(MessageType.EMT_MIX_TEXT);
                msg.setTextContent(((TextMessage) message).getText());
            } else if (message instanceof VoiceMessage) {
                msg.setDuration(((VoiceMessage) message).getDuration());
                msg.setMsgType(MessageType.EMT_MIX_VOICEFILE_EX);
                msg.setVoicePath(((VoiceMessage) message).getFilePath());
                msg.setVoiceUrl(((VoiceMessage) message).getUrl());
            }
            msg.setRead(true);
            msg.setState(MessageState.LOADING);
            // Only private messages are stored, as LOADING; the returned id lets onMessage update
            // the record later.
            msg.setId(Long.valueOf(messageStore.addRecord(appKey, user.getUserId(), message, false, MessageState.LOADING)));
        }
        message.setExtra(msg);
        return msg;
    }

    /**
     * Returns the world-room list; getCurrentRoomMessageList returns the current room's list.
     */
    public List getCurrentRoomMessages() {
        checkState();
        return worldMessages;
    }

    /**
     * A null userRoom returns true without a request; status 200 or 2002 returns true. userRoom
     * itself is not cleared here.
     */
    public boolean deleteUserRoom() throws JSONException {
        checkState();
        RoomInfo roomInfo = userRoom;
        if (roomInfo == null) {
            return true;
        }
        JSONObject json = new JSONObject();
        json.put("appkey", appKey);
        json.put("qid", user.getUserId());
        json.put("roomId", roomInfo.getId());
        String responseStr = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/DelRoom", json.toString(), buildHeaders());
        if (responseStr == null) {
            return false;
        }
        JSONObject response = new JSONObject(responseStr);
        if (response.getInt("status") != 200 && response.getInt("status") != 2002) {
            return false;
        }
        return true;
    }

    /**
     * The request uses the appKey field, not the argument. A successful login also stores the
     * session token before returning, and the user id is trimmed. Any failure returns null.
     */
    public UserInfo2 login(String appKey, String accessToken) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appkey", this.appKey);
        json.put("access_token", accessToken);
        String jsonText = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/Login", json.toString(), buildHeaders());
        if (jsonText == null) {
            return null;
        }
        JSONObject result = new JSONObject(jsonText);
        if (result.getInt("status") != 200) {
            return null;
        }
        if (!result.has("entity")) {
            return null;
        }
        JSONObject entity = result.getJSONObject("entity");
        UserInfo2 userInfo = new UserInfo2();
        userInfo.setNickname(entity.getString("avatar"));
        userInfo.setUserId(entity.getString("userId").trim());
        userInfo.setAvatarUrl(entity.getString("nickname"));
        token = result.getString("token");
        Logger.writeLog("", "init taldelor for " + entity);
        return userInfo;
    }

    public UserInfo2 getUser() {
        return user;
    }

    public static RoomManager create(String appKey, String accessToken) {
        return new RoomManager(appKey, accessToken);
    }

    /**
     * Every call also posts a state check. The placeholder userRoom from loadData counts as
     * present.
     */
    public boolean isReady() {
        checkState();
        if (user != null && worldRoom != null && userRoom != null && officeRooms != null
                && ads != null) {
            return true;
        }
        return false;
    }


    public List getCurrentRoomMessageList() {
        checkState();
        return currentRoomMessages;
    }

    /**
     * Cancels both pending handler messages, resets the static ChatRoomLayout state and the
     * current room. With destroy set, all four listener groups are detached before logout, so no
     * more callbacks reach this instance. Logout runs either way, and the world messages, rooms
     * and user are kept.
     */
    public void reset(boolean destroy) {
        handler.removeMessages(1);
        handler.removeMessages(0);
        ChatRoomLayout.selectedTab = 0;
        ChatRoomLayout.loaded = false;
        ChatRoomLayout.sharedInstance = null;
        currentRoom = null;
        currentRoomMessages.clear();
        if (imClient != null) {

            if (destroy) {
                imClient.clearStatusListeners();
                imClient.clearMessageCallbacks();
                imClient.clearRoomListeners();
                imClient.clearReceiveListeners();
            }
            imClient.logout();
        }
    }

    /**
     * Reads stored records through messageStore for this app and user; user must be loaded.
     */
    public List loadHistory(String time, int limit, long peerId) {
        checkState();
        return messageStore.queryRecords(appKey, user.getUserId(), time, limit, peerId);
    }

    /**
     * Saves the value through settingsStore.setMuted for this app and user; showNickname reads the
     * field.
     */
    public void setSoundEnabled(boolean b) {
        checkState();
        soundEnabled = b;
        settingsStore.setMuted(appKey, user.getUserId(), b);
    }

    /**
     * Saves the value through settingsStore.setActive for this app and user.
     */
    public void setVibrateEnabled(boolean b) {
        checkState();
        vibrateEnabled = b;
        settingsStore.setActive(appKey, user.getUserId(), b);
    }

    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    public boolean getVibrateEnabled() {
        return vibrateEnabled;
    }

    /**
     * Text is sent as contentType 0 with its text, voice as 1 with its URL; rich text and any
     * other type return false without a request. Success needs status 200 and an entity.
     */
    public boolean reportMessage(ChatMessage record) throws JSONException {
        checkState();
        JSONObject json = new JSONObject();
        json.put("appkey", appKey);
        json.put("reportId", user.getUserId());
        json.put("targetId", record.getSender());
        if (record.getMsgType() == MessageType.EMT_MIX_TEXT) {
            json.put("contentType", 0);
            json.put("content", record.getTextContent());
        } else {
            if (record.getMsgType() == MessageType.EMT_MIX_VOICEFILE_EX) {
                json.put("contentType", 1);
                json.put("content", record.getVoiceUrl());
            } else {
                return false;
            }
        }
        String jsonStr = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/CreateReport", json.toString(), buildHeaders());
        if (jsonStr == null) {
            return false;
        }
        JSONObject result = new JSONObject(jsonStr);
        if (result.getInt("status") != 200) {
            return false;
        }
        if (result.has("entity") == false) {
            return false;
        }
        return true;
    }

    // Asks the main-thread handler to run its state check.
    public void checkState() {
        handler.sendEmptyMessage(1);

    }

    /**
     * The body carries only qid, with no appkey; the headers still carry the key and token.
     * Returns null on failure.
     */
    public UserProfile getUserInfo(String qid) throws JSONException {
        checkState();
        JSONObject json = new JSONObject();
        json.put("qid", qid);
        String jsonStr = HttpClient2.postJson("https://api-host.example:8443/gameApi/client/GetUser", json.toString(), buildHeaders());
        if (jsonStr == null) {
            return null;
        }
        JSONObject result = new JSONObject(jsonStr);
        if (result.getInt("status") != 200) {
            return null;
        }
        if (result.has("entity") == false) {
            return null;
        }
        JSONObject entity = result.getJSONObject("entity");
        UserProfile profile = new UserProfile();
        profile.setAvatar(entity.getString("avatar"));
        profile.setQid(qid);
        profile.setNickname(entity.getString("nickname"));
        return profile;
    }
}
