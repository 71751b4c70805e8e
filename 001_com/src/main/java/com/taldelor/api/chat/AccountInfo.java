/*
 * Implements a chat account session that keeps listener and callback lists and turns room,
 * message, media and history calls into request packets or submitted tasks. Packets go to a
 * PacketHandler, which the constructor builds as a MessageDispatcher around the same list objects,
 * so listeners added here reach it. The account registers itself as a status and room listener. On
 * a status event it may start a background device-registration check, whose result is saved on the
 * executor, and on code 0 it fetches keywords. The add and clear methods here, and the event
 * classes, lock each listener list on the list object itself.
 */
package com.taldelor.api.chat;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import com.taldelor.api.DownloadListener;
import com.taldelor.api.MessageCallback;
import com.taldelor.api.RoomListener;
import com.taldelor.api.StatusListener;
import com.taldelor.api.UserSession;
import com.taldelor.api.app.AppConfig;
import com.taldelor.api.app.Callback;
import com.taldelor.api.app.EventQueue;
import com.taldelor.api.app.RequestExecutor;
import com.taldelor.api.message.ChatType;
import com.taldelor.api.message.Message2;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.net.PacketHandler;
import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.net.packet.SendMediaMsg;
import com.taldelor.api.net.packet.SendTextMsg;
import com.taldelor.api.net.packet.TimestampRequest;
import com.taldelor.api.net.packet.ValueRequest;
import com.taldelor.api.net.request.FileDownloadRequest;
import com.taldelor.api.net.request.KeywordRequest;
import com.taldelor.api.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements UserSession, StatusListener, RoomListener {
    protected String appKey;
    protected String uid;
    /**
     * Queue on which result tasks such as ListNotifyTask and SaveStatusTask are run.
     */
    protected EventQueue executor;
    /**
     * Shared by reference with the handler created in the constructor.
     */
    protected Hashtable parameters;
    /**
     * These four lists are shared by reference with the packet handler; code here and in the event
     * tasks synchronizes on the list itself before changing or walking it.
     */
    protected ArrayList statusListeners;
    protected ArrayList roomListeners;
    protected ArrayList messageCallbacks;
    protected ArrayList receiveListeners;
    protected PacketHandler requestSender;
    /**
     * Set in onStatusChanged under this object's lock so that only one registration check starts
     * at a time; SaveStatusTask clears it.
     */
    protected boolean connecting;
    private boolean shutdown;
    private Callback factory;
    private RequestExecutor taskRunner;
    /**
     * Passed to the keyword fetch after a status change with code 0.
     */
    private EventQueue handler;
    private AppConfig context;

    public AccountInfo(final AppConfig context, final String appKey, final String uid, final Callback factory,
            final EventQueue executor, final RequestExecutor taskRunner, final EventQueue localHandler,
            final boolean releaseMode) {
        // set default value
        this.connecting = false;
        this.parameters = new Hashtable();
        this.shutdown = false;
        this.statusListeners = new ArrayList();
        this.roomListeners = new ArrayList();
        this.messageCallbacks = new ArrayList();
        this.receiveListeners = new ArrayList();
        // Registers this account as its own status and room listener so that onStatusChanged runs
        // when the handler reports a status change; the clear methods add it back.
        setProgressListener(this);
        setChatListener(this);

        this.context = context;
        this.factory = factory;
        this.taskRunner = taskRunner;
        // Receives the same list objects created above, so listeners added later through this
        // class are seen by the handler; setPacketHandler can replace it.
        this.requestSender = new MessageDispatcher(context, this, factory, this.parameters, this.statusListeners,
                this.roomListeners, this.messageCallbacks, this.receiveListeners, taskRunner, executor, releaseMode);
        this.appKey = appKey;
        this.uid = uid;
        this.executor = executor;
        this.handler = localHandler;
    }

    public String getUsername() {
        return uid;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Delegates to the handler's onClose; no field of this class is changed.
     */
    public void logout() {
        requestSender.onClose();
    }

    /**
     * @param listener
     *            the StatusListener to set
     */
    public void setProgressListener(final StatusListener listener) {
        // Null is ignored and a listener already present is not added twice, so each listener is
        // notified at most once per event.
        if (listener == null) {
            return;
        }
        synchronized (statusListeners) {
            if (statusListeners.contains(listener)) {
                return;
            }
            statusListeners.add(listener);
        }
    }

    /**
     * send enter room request to server.
     */
    public void enterRoom(final RoomId roomId) {
        // Rejects null or non-positive ids before any packet is built; for example, new RoomId(0)
        // throws InvalidParameterException.
        if ((roomId == null) || (roomId.getRoomId() <= 0)) {
            throw new InvalidParameterException("invalid room." + roomId);
        }
        final TimestampRequest request = (TimestampRequest) com.taldelor.api.net.MessageType.C2U_REQ_ENTER_ROOM_API
                .copyPacket();
        request.setValue(roomId.getRoomId());
        final RoomEntry roomEntry = new RoomEntry();
        roomEntry.room = roomId;
        // The RoomEntry attachment carries the RoomId along with the packet handed to the handler.
        request.setAttachment(roomEntry);
        requestSender.onSend(request);
    }

    /**
     * send leave room request to server.
     */
    public void leaveRoom(final RoomId roomId) {
        if ((roomId == null) || (roomId.getRoomId() <= 0)) {
            throw new InvalidParameterException("invalid room." + roomId);
        }
        final ValueRequest request = (ValueRequest) com.taldelor.api.net.MessageType.C2U_REQ_LEAVE_ROOM_API.copyPacket();
        request.setValue(roomId.getRoomId());
        final RoomEntry roomEntry = new RoomEntry();
        roomEntry.room = roomId;
        request.setAttachment(roomEntry);
        requestSender.onSend(request);
    }

    /**
     * send message to server.
     */
    public void sendMessage(final Message2 message) {
        // A target that ChatType cannot classify gives null, and the message is dropped without an
        // error.
        final ChatType chatType = ChatType.fromTarget(message.getTarget());
        if (chatType == null) {
            return;
        }
        // The lookup table turns the enum into case numbers. User targets map to 1 and go out as a
        // short message, and room targets map to 2 and go out as a room message. Group targets (3)
        // and any unlisted constant (0) send nothing.
        switch (getOrdinalMap()[chatType.ordinal()]) {
        case 1:
            // for user message
            final SendTextMsg textRequest = (SendTextMsg) com.taldelor.api.net.MessageType.C2U_REQ_SHORT_MSG_API
                    .copyPacket();
            // The message travels as the "message" entry of a map attachment; the room case below
            // builds the same map shape.
            final HashMap textMap = new HashMap();
            textMap.put("message", message);
            textRequest.setAttachment(textMap);
            requestSender.onSend(textRequest);
            break;
        case 2:
            // for room message
            final SendMediaMsg mediaRequest = (SendMediaMsg) com.taldelor.api.net.MessageType.C2U_REQ_ROOM_SENDMSG_API
                    .copyPacket();
            HashMap contextMap;
            (contextMap = new HashMap()).put("message", message);
            mediaRequest.setAttachment(contextMap);
            requestSender.onSend(mediaRequest);
            break;
        default:
            // for group message
            break;
        }
    }

    /**
     * @param listener
     *            the MessageCallback to set
     */
    public void setMessageCallback(final MessageCallback listener) {
        if (listener == null) {
            return;
        }
        synchronized (messageCallbacks) {
            if (messageCallbacks.contains(listener)) {
                return;
            }
            messageCallbacks.add(listener);
        }
    }

    /**
     * @param listener
     *            the RoomListener to set
     */
    public void setChatListener(final RoomListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (roomListeners) {
            if (roomListeners.contains(listener)) {
                return;
            }
            roomListeners.add(listener);
        }
    }

    /**
     * @return Future
     */
    public ResultFuture2 sendMedia(final String userId, final String filePath, final byte[] data, final DownloadListener listener) {
        final FileDownloadRequest request = new ClientRequest(this, appKey, uid, userId, filePath, listener, data);
        // Holding the request's monitor while it is submitted and while its future is attached
        // makes other code that locks the same request wait until setTask has run.
        synchronized (request) {
            ResultFuture2 future = taskRunner.sendRequest(request);
            request.setTask(future);
            return future;
        }
    }

    /**
     * removes every status listener except this one.
     */
    public void clearStatusListeners() {
        // The lock is reentrant, so setProgressListener can lock the same list again; adding this
        // back keeps the account's own status handling after the clear.
        synchronized (statusListeners) {
            statusListeners.clear();
            setProgressListener(this);
        }
    }

    /**
     * removes all message callbacks.
     */
    public void clearMessageCallbacks() {
        synchronized (messageCallbacks) {
            messageCallbacks.clear();
        }
    }

    /**
     * removes every room listener except this one.
     */
    public void clearRoomListeners() {
        // Same pattern as clearStatusListeners: the reentrant lock lets setChatListener add this
        // account back inside the block.
        synchronized (roomListeners) {
            roomListeners.clear();
            setChatListener(this);
        }
    }

    /**
     * clears the receive listeners.
     */
    public void clearReceiveListeners() {
        synchronized (receiveListeners) {
            // Only the list is emptied; nothing is sent to the dropped listeners.
            receiveListeners.clear();
        }
    }

    /** these events are ignored */
    // ---------------------------------------------------------------------------------------------------
    public void onChatMessage(final String appKey, final String uid, final RoomId room,
            final String content, final int errorCode) {
    }

    public void onChatStatus(final String appKey, final String uid, final RoomId room,
            final int errorCode) {
    }

    public void onChatHistory(final String appKey, final String uid, final RoomId room,
            final int start, final List list, final int errorCode) {
    }

    public void onStatusChanged(final String appKey, final String uid, final int errorCode) {
        boolean startCheck = false;
        // Only the caller that finds connecting false starts the check. Connecting stays true
        // until SaveStatusTask resets it, so status events in between skip the check.
        synchronized (this) {
            if (!connecting) {
                connecting = true;
                startCheck = true;
            }
        }
        if (startCheck) {
            // The preference key is appKey-uid, so app key k and uid u give k-u. Once a successful
            // registration has stored true under it, no further checks start for that pair.
            final SharedPreferences preferences = context.getSharedPreferences("taldelor_api_config", 0);
            if (!preferences.getBoolean(this.appKey + "-" + this.uid, false)) {
                // Registration does blocking network I/O, so it runs on a new thread rather than
                // on the calling one.
                new Thread(new ConnectCheckTask(this, preferences)).start();
            }
        }
        // Code 0 triggers a keyword fetch on each such status change, independent of the
        // registration check.
        if (errorCode == 0) {
            KeywordRequest.fetchKeywords(context.getContext(),
                    taskRunner, handler);
        }
    }

    public void onStatusCleared(final String appKey, final String uid, final int errorCode) {
    }

    /**
     * Performs one blocking HTTP GET that reports the app key, device model, OS release, Android
     * ID and uid. It returns true only if the body parses as JSON with status 200; every exception
     * on the way returns false.
     */
    final boolean registerMachine() {
        final URLConnection urlConnection;
        try {
            // Each value is URL-encoded as UTF-8; appending "" turns a null Android ID into the
            // text null before it is encoded.
            String url = "http://register.example:8080/AppPortlet_V2/RegMachine?AppKey="
                    + URLEncoder.encode(appKey, "utf-8")
                    + "&PhoneType="
                    + URLEncoder.encode(Build.MODEL, "utf-8")
                    + "&Platform=android&SysVer="
                    + URLEncoder.encode(Build.VERSION.RELEASE,
                            "utf-8")
                    + "&IMEI="
                    + URLEncoder
                            .encode(Settings.Secure.getString(
                                    this.context.getContentResolver(),
                                    "android_id")
                                     + "", "utf-8") + "&UID="
                    + URLEncoder.encode(uid, "utf-8");
            urlConnection = SdkServer.open(url);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        final HttpURLConnection connection = (HttpURLConnection) urlConnection;
        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return false;
        }

        InputStream input = null;
        try {
            // An HTTP error status or a network failure here returns false after disconnecting.
            input = connection.getInputStream();
        } catch (IOException e) {
            connection.disconnect();
            return false;
        }
        // Reads the body in chunks of up to 1024 bytes until read returns -1, so a body of any
        // length is collected.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int read;
        try {
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            connection.disconnect();
            return false;
        }
        byte[] body = output.toByteArray();
        String response = StringUtil.decode(body);
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            // Only the status field decides the result: {"status":200} gives true and
            // {"status":500} gives false. A missing field throws JSONException and gives false.
            if (status == 200) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Disconnects on each of the three exits of this try block.
            connection.disconnect();
        }
    }

    public void setUsername(final String username) {
        // Forwards the name to the handler's onFail.
        requestSender.onFail(username);
    }

    public ResultFuture2 fetchMessages(final ChatType groupType, final String username, final int count) {
        final RoomListRequest request = new RoomListRequest(this);
        // init must run before submission. The same lock-then-setTask order as in sendMedia
        // follows, and results come back through RoomListRequest.notifyResult on the executor.
        request.init(context, groupType, username, count, factory, executor,
                appKey, uid);
        synchronized (request) {
            ResultFuture2 future = taskRunner.sendRequest(request);
            request.setTask(future);
            return future;
        }
    }

    /**
     * Replaces the handler built in the constructor; listeners added through this class reach the
     * new handler only if it was given the same list objects.
     */
    public final void setPacketHandler(final PacketHandler packetHandler) {
        this.requestSender = packetHandler;
    }
    /**
     * Cached table from ChatType ordinal to the case number used in sendMessage, built on first
     * use.
     */
    private static int[] ordinalMap;
    private static int[] getOrdinalMap()
    {
      // There is no lock, so two threads may each build the array; both copies hold the same
      // entries.
      int[] map = ordinalMap;
      if (map != null)
        return map;
      // Entries default to 0, so any ChatType constant not listed below falls to the default case
      // in sendMessage.
      map = new int[ChatType.values().length];
      try
      {
        // Each assignment is wrapped so that a constant absent from the ChatType on the class path
        // leaves its slot at 0 instead of failing the whole table.
        map[ChatType.TALDELOR_GROUP.ordinal()] = 3;
      }
      catch (NoSuchFieldError ignored)
      {
      }
      try
      {
        map[ChatType.TALDELOR_ROOM.ordinal()] = 2;
      }
      catch (NoSuchFieldError ignored)
      {
      }
      try
      {
        map[ChatType.TALDELOR_USER.ordinal()] = 1;
      }
      catch (NoSuchFieldError ignored)
      {
      }
      ordinalMap = map;
      return map;
    }
}
