/*
 * Turns server replies, server notices and requests that failed to go out into listener callbacks
 * for login, rooms, chat, groups, users and the mic, and prepares outgoing chat requests before
 * they are sent. enqueue is the single dispatch point: it picks a branch by packet class, updates
 * the shared roomStates table and voice playback, and posts callbacks through the handler. send
 * hands a packet to the current connection, or passes it back into enqueue when it cannot go out.
 * Each joined room has a RoomState; server notices fill its voice server address, token and login
 * flags, and those fields drive loginVoice and logoutVoice. prepare uploads voice and image
 * payloads over the HTTP queue and encodes message content. receiveMessage decodes incoming
 * content, drops repeats and sends a receipt for each record it is given.
 */
package com.taldelor.api.dispatch;

import android.text.TextUtils;

import com.taldelor.api.Taldelor;
import com.taldelor.api.TaldelorChatListener;
import com.taldelor.api.TaldelorGroupListener;
import com.taldelor.api.TaldelorLoginListener;
import com.taldelor.api.TaldelorRoomListener;
import com.taldelor.api.TaldelorUserListener;
import com.taldelor.api.absl.AbsBundle;
import com.taldelor.api.absl.AbsContext;
import com.taldelor.api.absl.AbsHandler;
import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.bean.TaldelorDecoder;
import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorImageMessage;
import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorRichTextMessage;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorTextMessage;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.bean.GroupNotifyType;
import com.taldelor.api.media.PlayCenter;
import com.taldelor.api.net.TaldelorRequestFuture;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketFactory;
import com.taldelor.api.net.PacketWriter;
import com.taldelor.api.net.command.KeywordCommand;
import com.taldelor.api.net.command.UploadCommand;
import com.taldelor.api.net.holders.FlagHolder;
import com.taldelor.api.net.holders.LevelHolder;
import com.taldelor.api.net.holders.ScoreHolder;
import com.taldelor.api.net.holders.StateHolder;
import com.taldelor.api.net.message.ChatType;
import com.taldelor.api.net.message.MessageType;
import com.taldelor.api.net.message.NotifyType;
import com.taldelor.api.net.message.Platform;
import com.taldelor.api.net.message.RawMessage;
import com.taldelor.api.net.packet.AccountInfoPacket;
import com.taldelor.api.net.packet.BinaryDataReply;
import com.taldelor.api.net.packet.C2uShortMsgRequest;
import com.taldelor.api.net.packet.C2uUserListRequest;
import com.taldelor.api.net.packet.C2vLoginRequest;
import com.taldelor.api.net.packet.C2vLogoutRequest;
import com.taldelor.api.net.packet.ChunkPacket;
import com.taldelor.api.net.packet.ChunkRequest;
import com.taldelor.api.net.packet.CounterPacket;
import com.taldelor.api.net.packet.DurationRequest;
import com.taldelor.api.net.packet.ExtendedStatsPacket;
import com.taldelor.api.net.packet.FlagValueRequest;
import com.taldelor.api.net.packet.LabelledStatsPacket;
import com.taldelor.api.net.packet.LevelScoreReply;
import com.taldelor.api.net.packet.MixedMediaRequest;
import com.taldelor.api.net.packet.MixedMessageRequest;
import com.taldelor.api.net.packet.MultiValuePacket;
import com.taldelor.api.net.packet.NameListReply;
import com.taldelor.api.net.packet.PairRequest;
import com.taldelor.api.net.packet.ProgressPacket;
import com.taldelor.api.net.packet.RangePacket;
import com.taldelor.api.net.packet.ResourcePacket;
import com.taldelor.api.net.packet.ScorePacket;
import com.taldelor.api.net.packet.SessionInfo;
import com.taldelor.api.net.packet.StringListPacket;
import com.taldelor.api.net.packet.TaskStatusPacket;
import com.taldelor.api.net.packet.TaskStatusResponse;
import com.taldelor.api.net.packet.TimedStatusPacket;
import com.taldelor.api.net.packet.TimestampRequest;
import com.taldelor.api.net.packet.TokenPacket;
import com.taldelor.api.net.packet.ValueRequest;
import com.taldelor.api.net.transport.AesKeys;
import com.taldelor.api.utils.BinaryUtils;
import com.taldelor.api.utils.ImageUtils;
import com.taldelor.api.utils.Log;
import com.taldelor.api.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Extends PacketWriter and overrides its send, enqueue, prepare, connection and sequence methods.
 * The connection is created by connect, and the PlayCenter and Taldelor singletons are reached
 * directly; all other collaborators come in through the constructor.
 */
final class ChatDispatcher extends PacketWriter {
    /**
     * Current server connection. It is null before connect and again after the ScoreHolder branch
     * of enqueue clears it. Methods first copy it into a local, so a concurrent clear cannot turn
     * it null between the check and the use.
     */
    private AesKeys connection;
    private TaldelorApiImpl config;
    private AbsContext context;
    /**
     * Callback loops lock a listener list while walking it. The mic loops over voiceListeners lock
     * roomListeners instead.
     */
    private ArrayList<TaldelorChatListener> chatListeners;
    private AbsBundle bundle;
    private ArrayList<TaldelorGroupListener> groupListeners;
    private AbsHttpQueue httpQueue;
    private AbsHandler handler;
    private ArrayList<TaldelorLoginListener> loginListeners;
    /**
     * Ring of the most recent record ids passed to receiveMessage, used to drop repeats.
     * recentIndex is the slot the next id overwrites.
     */
    private long[] recentIds;
    private int recentIndex;
    private ArrayList<TaldelorRoomListener> roomListeners;
    /**
     * Joined rooms keyed by Long room id. An entry is added on a successful enter-room reply and
     * removed on leave, on a failed enter and on connection loss. The voice branches discard
     * packets for rooms that are not in this table.
     */
    private Hashtable<Long, RoomState> roomStates;
    /**
     * Only stored and returned through getSequence and setSequence; nothing in this class advances
     * it.
     */
    private long sequence;
    private ArrayList<TaldelorUserListener> userListeners;
    private ArrayList<MicListener> voiceListeners;

    /**
     * With 100 slots, the 101st distinct record id overwrites the first. A repeat older than the
     * last 100 distinct ids is therefore delivered again.
     */
    private static final int RECENT_CAPACITY = 100;

    /**
     * Keeps the references it is given for the listener lists, the room table and the handler, so
     * changes the owner makes to them are seen here.
     */
    public ChatDispatcher(final AbsContext context, final TaldelorApiImpl config, final AbsBundle bundle,
                          final Hashtable<Long, RoomState> roomStates, final ArrayList<TaldelorLoginListener> loginListeners, final ArrayList<TaldelorRoomListener> roomListeners,
                          final ArrayList<TaldelorChatListener> chatListeners, final ArrayList<TaldelorUserListener> userListeners, final ArrayList<MicListener> voiceListeners,
                          final ArrayList<TaldelorGroupListener> groupListeners, final AbsHttpQueue httpQueue, final AbsHandler handler) {
        this.sequence = 0L;
        this.recentIndex = 0;
        this.recentIds = new long[RECENT_CAPACITY];
        this.config = config;
        this.loginListeners = loginListeners;
        this.roomListeners = roomListeners;
        this.chatListeners = chatListeners;
        this.userListeners = userListeners;
        this.bundle = bundle;
        this.groupListeners = groupListeners;
        this.voiceListeners = voiceListeners;
        this.context = context;
        this.roomStates = roomStates;
        this.httpQueue = httpQueue;
        this.handler = handler;
        // The PlayCenter singleton gets the same bundle and context before any voice session is
        // started through it.
        PlayCenter.getInstance().setBundle(bundle);
        PlayCenter.getInstance().setContext(context);
        for (int i = 0; i < this.recentIds.length; ++i) {
            this.recentIds[i] = 0L;
        }
    }

    /**
     * A branch is chosen by the first instanceof match, so the order of the branches matters if
     * packet classes share a supertype. In the reply branches, state 0 means the reply arrived,
     * and any other state is reported to listeners as 304. Listener calls are posted through
     * handler.postAbs rather than made on the calling thread.
     */
    @Override
    public final void enqueue(final Packet packet) {
        if (packet == null) {
            return;
        }
        Log.d("", "====" + packet);

        // login result
        if (packet instanceof FlagHolder) {
            // The value goes to onLogin unchanged, without the toHttpCode mapping that the room
            // and message replies use.
            final int value = ((FlagHolder) packet).getValue();
            // Values the Runnable needs are held in final locals, so they can still be read after
            // enqueue has returned.
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (loginListeners) {
                        for (TaldelorLoginListener listener : loginListeners) {
                            // Each listener call has its own try, so one listener that throws does
                            // not stop the others from being notified.
                            try {
                                listener.onLogin(config.getAppKey(), config.getUsername(), value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // logout result
        else if (packet instanceof LevelHolder) {
            // Passed to onLogout as is.
            final int reason = ((LevelHolder) packet).getValue();
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (loginListeners) {
                        for (TaldelorLoginListener listener : loginListeners) {
                            try {
                                listener.onLogout(config.getAppKey(), config.getUsername(), reason);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // TimestampRequest: enter room request that could not be sent
        else if (packet instanceof TimestampRequest) {
            // Reports a failed enter with status 304 and a null record id. The room comes from the
            // RoomState attached to the request, and roomStates is not touched here.
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (TaldelorRoomListener listener : roomListeners) {
                            try {
                                listener.onEnterRoom(config.getAppKey(), config.getUsername(),
                                        ((RoomState) packet.getAttachment()).room, null, 304);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // ScorePacket: enter room reply
        else if (packet instanceof ScorePacket) {
            final ScorePacket score = (ScorePacket) packet;
            // The enter reply carries the original request as its parent, and that request's
            // attachment is the RoomState for the room.
            final RoomState state = (RoomState) score.getParent().getAttachment();
            int statusCode = 0;
            if (packet.getState() == 0) {
                // Maps the server result. For example, mode 39 becomes 404 and the room is
                // removed, while mode 0 stays 0 and the room is stored.
                statusCode = toHttpCode(score.getMode());
                if (statusCode == 0) {
                    synchronized (this.roomStates) {
                        // An existing entry is kept, so a repeated enter reply does not replace a
                        // state that already holds voice server data.
                        if (this.roomStates.get(score.getRoomId()) == null) {
                            this.roomStates.put(score.getRoomId(), state);
                        }
                    }
                } else {
                    synchronized (this.roomStates) {
                        this.roomStates.remove(score.getRoomId());
                    }
                }
            } else {
                // No reply arrived, so the room id comes from the request's RoomState and the
                // status becomes 304.
                synchronized (this.roomStates) {
                    this.roomStates.remove(state.room.getRoomID());
                    statusCode = 304;
                }
            }
            final int statusCodeCopy = statusCode;
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (TaldelorRoomListener listener : roomListeners) {
                            try {
                                // Listeners get the reply's sequence with an n prefix, the same n
                                // form that message record ids use.
                                listener.onEnterRoom(config.getAppKey(), config.getUsername(),
                                        state.room, "n" + score.getSequence(), statusCodeCopy);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // ValueRequest: leave room request
        else if (packet instanceof ValueRequest) {
            // A leave request that reaches enqueue still drops the room locally, and listeners get
            // status 0, the same as for a successful leave.
            final ValueRequest request = (ValueRequest) packet;
            final RoomState state = (RoomState) request.getAttachment();
            synchronized (this.roomStates) {
                this.roomStates.remove(state.room.getRoomID());
            }
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (TaldelorRoomListener listener : roomListeners) {
                            try {
                                listener.onLeaveRoom(config.getAppKey(), config.getUsername(),
                                        state.room, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // CounterPacket: leave room reply
        else if (packet instanceof CounterPacket) {
            // The reply's value is the room id removed from roomStates. The room handed to
            // listeners comes from the parent request's RoomState, which is read inside the
            // Runnable.
            CounterPacket counterPacket = (CounterPacket) packet;
            synchronized (roomStates) {
                roomStates.remove(counterPacket.getValue());
            }
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (TaldelorRoomListener listener : roomListeners) {
                            try {
                                RoomState state = (RoomState) packet.getParent().getAttachment();
                                listener.onLeaveRoom(config.getAppKey(), config.getUsername(), state.room, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // connection closed: every room is left
        else if (packet instanceof ScoreHolder) {
            // Marks a closed connection. If no connection is set, the notice is ignored, so a
            // second close notice after the field was cleared does nothing.
            final AesKeys conn = this.connection;
            if (conn == null) {
                return;
            }
            // The lock order here is the connection first, then roomStates inside it.
            synchronized (conn) {
                // PlayCenter.stopAll is called before any room is reported as left.
                PlayCenter.getInstance().stopAll();
                synchronized (this.roomStates) {
                    // One Runnable is posted per joined room, and each reports that room as left
                    // with status 0.
                    for (final RoomState state : this.roomStates.values()) {
                        handler.postAbs(new Runnable() {
                            @Override
                            public final void run() {
                                synchronized (roomListeners) {
                                    for (TaldelorRoomListener listener : roomListeners) {
                                        try {
                                            listener.onLeaveRoom(config.getAppKey(), config.getUsername(), state.room, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // The table is cleared only after the loop; each posted Runnable already holds
                    // its own RoomState reference.
                    this.roomStates.clear();
                }
                // While the field is null, isConnected returns false and send fails packets with
                // state 5 until connect builds a new connection.
                this.connection = null;
                // The mapped value is only logged inside toHttpCode; the result is not used here.
                toHttpCode(((ScoreHolder) packet).getValue());
            }
        }
        // message requests that could not be sent
        else if (packet instanceof MixedMessageRequest) {
            // These three request classes arrive here as failed requests. Their attachment is a
            // HashMap whose message entry is the outgoing TaldelorMessage.
            HashMap map = (HashMap) packet.getAttachment();
            notifySendFailed((TaldelorMessage) map.get("message"));
        } else if (packet instanceof MixedMediaRequest) {
            HashMap map = (HashMap) packet.getAttachment();
            notifySendFailed((TaldelorMessage) map.get("message"));
        } else if (packet instanceof C2uShortMsgRequest) {
            HashMap map = (HashMap) packet.getAttachment();
            notifySendFailed((TaldelorMessage) map.get("message"));
        }
        // message send replies
        else if (packet instanceof SessionInfo) {
            // For a send reply, the parent is the request, and the request's attachment map holds
            // the message. The reply's status, expire time and time left fill notifySendResult's
            // code, record id and create time, and the request length is logged.
            SessionInfo reply = (SessionInfo) packet;
            HashMap map = (HashMap) reply.getParent().getAttachment();
            TaldelorMessage message = (TaldelorMessage) map.get("message");
            notifySendResult(reply.getState(), reply.getStatus(), reply.getExpireTime(), reply.getParent().getLength(),
                    message, reply.getTimeLeft());
        } else if (packet instanceof ExtendedStatsPacket) {
            // Same mapping as SessionInfo, using this reply's mode, value and extra fields.
            ExtendedStatsPacket reply = (ExtendedStatsPacket) packet;
            HashMap map = (HashMap) reply.getParent().getAttachment();
            TaldelorMessage message = (TaldelorMessage) map.get("message");
            notifySendResult(reply.getState(), reply.getMode(), reply.getValue(), reply.getParent().getLength(),
                    message, reply.getExtra());
        } else if (packet instanceof TimedStatusPacket) {
            // Same mapping again, using status, start time and duration.
            TimedStatusPacket reply = (TimedStatusPacket) packet;
            HashMap map = (HashMap) reply.getParent().getAttachment();
            TaldelorMessage message = (TaldelorMessage) map.get("message");
            notifySendResult(reply.getState(), reply.getStatus(), reply.getStartTime(), reply.getParent().getLength(),
                    message, reply.getDuration());
        }
        // received messages
        else if (packet instanceof TaskStatusResponse) {
            TaskStatusResponse received = (TaskStatusResponse) packet;
            // A room message is accepted only when the reply arrived and the room is in
            // roomStates. Anything else is dropped without a receipt.
            if (packet.getState() == 0 && roomStates.get(received.getSeqId()) != null) {
                TaldelorRoom room = new TaldelorRoom(received.getSeqId());
                receiveMessage(new TaldelorUser(received.getLabel()), room, received.getKind(),
                        received.getPayload(), received.getStartTime(), received.getEndTime(), received.getLength());
            }
        } else if (packet instanceof TokenPacket) {
            TokenPacket received = (TokenPacket) packet;
            if (packet.getState() == 0) {
                // A direct message: the target is the logged-in user, and the sender is built from
                // the token field.
                TaldelorUser user = new TaldelorUser(config.getUsername());
                receiveMessage(new TaldelorUser(received.getToken()), user, received.getKind(),
                        received.getData(), received.getExpiry(), received.getNonce(), received.getLength());
            }
        } else if (packet instanceof TaskStatusPacket) {
            TaskStatusPacket received = (TaskStatusPacket) packet;
            if (packet.getState() == 0) {
                // Group messages are not checked against any membership table; the numeric group
                // id becomes a string id.
                TaldelorGroup group = new TaldelorGroup(String.valueOf(received.getSeqId()));
                receiveMessage(new TaldelorUser(received.getLabel()), group, received.getKind(),
                        received.getPayload(), received.getStartTime(), received.getEndTime(), received.getLength());
            }
        }
        // room user list request that could not be sent
        else if (packet instanceof C2uUserListRequest) {
            // The request's attachment map carries the room and the page number. The failure
            // callback returns both with an empty user list and 304.
            HashMap map = (HashMap) packet.getAttachment();
            final TaldelorRoom room = (TaldelorRoom) map.get("room");
            final int page = (Integer) map.get("page");
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (TaldelorRoomListener listener : roomListeners) {
                            try {
                                listener.onGetRoomUserList(config.getAppKey(), config.getUsername(), room,
                                        page, new ArrayList<TaldelorUser>(), 304);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // room user list reply
        else if (packet instanceof NameListReply) {
            NameListReply reply = (NameListReply) packet;
            final int code;
            // For example, a reply with state 0 and code 33 gives 400. A missing reply gives 304,
            // whatever the code field holds.
            if (packet.getState() == 0) {
                code = toHttpCode(reply.getCode());
            } else {
                code = 304;
            }
            HashMap map = (HashMap) reply.getParent().getAttachment();
            final TaldelorRoom room = (TaldelorRoom) map.get("room");
            final int page = (Integer) map.get("page");
            // Each returned name becomes a TaldelorUser, in the same order.
            final ArrayList<TaldelorUser> users = new ArrayList<TaldelorUser>();
            for (String name : reply.getNames()) {
                users.add(new TaldelorUser(name));
            }
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (TaldelorRoomListener listener : roomListeners) {
                            try {
                                listener.onGetRoomUserList(config.getAppKey(), config.getUsername(), room,
                                        page, users, code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // mic request that could not be sent
        else if (packet instanceof DurationRequest) {
            // Mic request failed: listeners get 304 with a null RoomState and session id 0, and
            // the room comes from the request's attachment.
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (MicListener listener : voiceListeners) {
                            try {
                                listener.onRequestMic(config.getAppKey(), config.getUsername(),
                                        (TaldelorRoom) packet.getAttachment(), null, 0L, 304);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // The request's duration field is used as the room id key, and a voice login is tried
            // for that room. send routes mic requests here when the room has no voice login yet.
            DurationRequest request = (DurationRequest) packet;
            synchronized (roomStates) {
                loginVoice(roomStates.get(Long.valueOf(request.getDuration())));
            }
            Log.f("\u6d88\u606f\u65e5\u5fd7",
                    "\u53d1\u9001\u62a2\u9ea6\u8bf7\u6c42 , \u7ed3\u679c = \u7f51\u7edc\u9519\u8bef\uff0c\u6ca1\u6cd5\u9001\u51fa\u53bb , \u53d1\u9001\u8005 = "
                    + new TaldelorUser(config.getUsername()) + " , \u6d88\u606f\u5bf9\u8c61 = " + packet.getAttachment());
        }
        // mic request reply
        else if (packet instanceof ProgressPacket) {
            final ProgressPacket reply = (ProgressPacket) packet;
            // The attachment of a mic request is the TaldelorRoom, not a RoomState.
            final TaldelorRoom room = (TaldelorRoom) reply.getParent().getAttachment();
            final RoomState state;
            synchronized (roomStates) {
                // The state is null if the room is no longer joined. loginVoice returns without
                // sending for a null state, and micSessionId is then left untouched.
                state = roomStates.get(room.getRoomID());
                loginVoice(state);
                Log.d("", "req begin " + reply.getValue());
            }
            final int code;
            if (packet.getState() == 0) {
                code = toHttpCode(reply.getMode());
            } else {
                code = 304;
            }
            // micSessionId holds our current mic session after a successful request and -1 after a
            // failed one. RangePacket compares against it to tell that our own session has
            // ended.
            if (code == 0) {
                if (state != null) {
                    state.micSessionId = reply.getValue();
                }
            } else if (state != null) {
                state.micSessionId = -1L;
            }
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (MicListener listener : voiceListeners) {
                            try {
                                listener.onRequestMic(config.getAppKey(), config.getUsername(), room, state,
                                        reply.getValue(), code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // mic release request that could not be sent
        else if (packet instanceof PairRequest) {
            // Release request failed: mic listeners receive only the status 304. The calls before
            // it only read values.
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (MicListener listener : voiceListeners) {
                            try {
                                config.getAppKey();
                                config.getUsername();
                                packet.getAttachment();
                                listener.onMicAuthResult(304);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            Log.f("\u6d88\u606f\u65e5\u5fd7",
                    "\u53d1\u9001\u62a2\u9ea6\u7ed3\u675f\u8bf7\u6c42 , \u7ed3\u679c = \u7f51\u7edc\u9519\u8bef\uff0c\u6ca1\u6cd5\u9001\u51fa\u53bb , \u53d1\u9001\u8005 = "
                    + new TaldelorUser(config.getUsername()) + " , \u6d88\u606f\u5bf9\u8c61 = " + packet.getAttachment());
        }
        // mic release reply
        else if (packet instanceof ResourcePacket) {
            ResourcePacket reply = (ResourcePacket) packet;
            RoomState state;
            synchronized (roomStates) {
                // The reply's start time field is the room id key. The mic session is cleared for
                // that room whether or not the release succeeded.
                if ((state = roomStates.get(reply.getStartTime())) != null) {
                    state.micSessionId = -1L;
                }
            }
            int code;
            if (packet.getState() == 0) {
                code = toHttpCode(reply.getFlags());
            } else {
                code = 304;
            }
            // A release for a room that is no longer joined is reported as 304, even when the
            // server answered 0.
            if (state == null) {
                code = 304;
            }
            final int codeCopy = code;
            handler.postAbs(new Runnable() {
                @Override
                public final void run() {
                    synchronized (roomListeners) {
                        for (MicListener listener : voiceListeners) {
                            try {
                                config.getAppKey();
                                config.getUsername();
                                listener.onMicAuthResult(codeCopy);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // someone starts speaking in a room
        else if (packet instanceof LabelledStatsPacket) {
            // A speaker started. Packets for rooms not in roomStates are discarded before any
            // playback is set up.
            LabelledStatsPacket begin = (LabelledStatsPacket) packet;
            TaldelorRoom room = new TaldelorRoom(begin.getSessionId());
            TaldelorUser user = new TaldelorUser(begin.getLabel());
            RoomState state;
            synchronized (roomStates) {
                if ((state = roomStates.get(begin.getSessionId())) == null) {
                    Log.d("", "not in room throw data away");
                    return;
                }
            }
            Log.d("", "voice begin " + begin.getSessionId() + "  " + begin.getStartTime() + "  " + state.voiceRoomId);
            // The session gets the user, app key, speaker and room, and is given the chat
            // listeners and the handler.
            PlayCenter.VoiceSession stream = new PlayCenter.VoiceSession(config.getUsername(), config.getAppKey(), user, room);
            stream.setListeners(chatListeners);
            stream.setHandler(handler);
            // The key format is room-<voiceRoomId>-<startTime>; for example, voice room 7 and
            // start 42 give room-7-42. The voice data branches look the session up by the same
            // form, and RangePacket stops it by mic session id, so the start time here and that id
            // must agree.
            PlayCenter.getInstance().startSession("room-" + state.voiceRoomId + "-" + begin.getStartTime(), stream);
            synchronized (roomStates) {
                // Also retries the voice login for the room.
                loginVoice(state);
            }
        }
        // someone stops speaking in a room
        else if (packet instanceof RangePacket) {
            RangePacket end = (RangePacket) packet;
            TaldelorRoom room = new TaldelorRoom(end.getRoomId());
            RoomState state;
            synchronized (roomStates) {
                if ((state = roomStates.get(end.getRoomId())) == null) {
                    Log.d("", "not in room throw data away");
                    return;
                }
            }
            Log.d("", "voice end " + end.getRoomId() + "  " + end.getMicSessionId() + "  " + state.voiceRoomId + " "
                    + state.micSessionId);
            // our own mic session was ended
            if (end.getMicSessionId() == state.micSessionId) {
                // The ended session is our own, so no playback is stopped and mic listeners get
                // 504 instead.
                handler.postAbs(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (roomListeners) {
                            for (MicListener listener : voiceListeners) {
                                try {
                                    config.getAppKey();
                                    config.getUsername();
                                    listener.onMicAuthResult(504);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                return;
            }
            Log.d("", "voice end2 " + end.getRoomId() + "  " + end.getMicSessionId() + "  " + state.voiceRoomId);
            // Stops the playback that the LabelledStatsPacket branch started; for example, mic
            // session 42 in voice room 7 stops room-7-42.
            PlayCenter.getInstance().stopSession("room-" + state.voiceRoomId + "-" + end.getMicSessionId());
        }
        // voice data keyed by voice room id
        else if (packet instanceof BinaryDataReply) {
            BinaryDataReply data = (BinaryDataReply) packet;
            Log.d("", "receive voice room " + data.getVoiceRoomId());
            // No roomStates check is made here; the voice room id comes straight from the packet,
            // and onVoiceData gets the whole payload from offset 0.
            PlayCenter.getInstance().onVoiceData("room-" + data.getVoiceRoomId() + "-" + data.getSessionId(), data.getPayload(),
                    0, data.getPayload().length);
        }
        // voice data keyed by room id
        else if (packet instanceof ChunkPacket) {
            // The room id is translated to the room's voiceRoomId so that the key matches the one
            // used in the LabelledStatsPacket branch.
            ChunkPacket data = (ChunkPacket) packet;
            RoomState state;
            synchronized (roomStates) {
                // The start offset is the room id key, and the end offset is the session part of
                // the playback key.
                if ((state = roomStates.get(data.getStartOffset())) == null) {
                    Log.d("", "not in room throw data away");
                    return;
                }
            }
            Log.d("", "receive voice room " + data.getEndOffset());
            PlayCenter.getInstance().onVoiceData("room-" + state.voiceRoomId + "-" + data.getEndOffset(), data.getData(), 0,
                    data.getData().length);
        }
        // notices such as gagging
        else if (packet instanceof MultiValuePacket) {
            final MultiValuePacket notify = (MultiValuePacket) packet;
            // Only the ENT_NOTICE kind is handled; other kinds are ignored.
            if (notify.getKind().ordinal() == NotifyType.ENT_NOTICE.ordinal()) {
                handler.postAbs(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (userListeners) {
                            for (TaldelorUserListener listener : userListeners) {
                                try {
                                    // names[0] is the user. counters[0] equal to 0 gives true for
                                    // the gag flag, counters[1] is a room id or 0 for no room, and
                                    // counters[2] is passed on as is.
                                    listener.onGagged(config.getAppKey(), config.getUsername(),
                                            new TaldelorUser(notify.getNames()[0]), notify.getCounters()[0] == 0L,
                                            notify.getCounters()[1] == 0L ? null : new TaldelorRoom(notify.getCounters()[1]),
                                            notify.getCounters()[2]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
        // voice server address for a room
        else if (packet instanceof AccountInfoPacket) {
            // Voice server address notices are ignored while no connection exists.
            AesKeys conn = this.connection;
            if (conn == null) {
                return;
            }
            AccountInfoPacket server = (AccountInfoPacket) packet;
            // Only room-type notices are handled, and their created-at field carries the room id.
            if (server.getRank() == ChatType.ROOM.ordinal()) {
                long roomId = server.getCreatedAt();
                synchronized (roomStates) {
                    RoomState state;
                    if ((state = roomStates.get(roomId)) != null) {
                        // A new host or port clears loginPending, so the loginVoice call below can
                        // send a login to the new server.
                        if (!TextUtils.equals(state.host, server.getName2()) || state.port != server.getLevel()) {
                            state.loginPending = false;
                        }
                        state.host = server.getName2();
                        state.port = server.getLevel();
                        state.token = server.getAvatar();
                        state.voiceRoomId = server.getScore();
                        // Host, port, token and voice room id are stored before this call, because
                        // the login request is built from them.
                        loginVoice(state);
                        Log.d("", "enter voice room " + server.getScore());
                        return;
                    }
                    Log.d("", "not in room throw data away");
                }
            }
        }
        // voice server connection state
        else if (packet instanceof StateHolder) {
            StateHolder event = (StateHolder) packet;
            // A value of -1 means the voice server link came up, and every joined room on that
            // host and port gets a login attempt.
            if (event.getValue() == -1) {
                Log.d("", "voice server connect");
                synchronized (roomStates) {
                    for (RoomState state : roomStates.values()) {
                        if (packet.getHost().equals(state.host) && packet.getPort() == state.port) {
                            loginVoice(state);
                        }
                    }
                }
                return;
            }
            // Any other value marks each room on that host and port as logged out with no login
            // pending, so the next loginVoice call for it sends again.
            synchronized (roomStates) {
                for (RoomState state : roomStates.values()) {
                    if (packet.getHost().equals(state.host) && packet.getPort() == state.port) {
                        state.voiceLoggedIn = false;
                        state.loginPending = false;
                    }
                }
            }
        }
        // group membership notices
        else if (packet instanceof StringListPacket) {
            final StringListPacket notify = (StringListPacket) packet;
            int type = notify.getKind();
            // Group notices carry the group id and one or two names; kinds other than the four
            // listed are ignored.
            if (type == GroupNotifyType.JOIN.ordinal()) {
                handler.postAbs(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (groupListeners) {
                            for (TaldelorGroupListener listener : groupListeners) {
                                try {
                                    listener.onUserJoinGroup(config.getAppKey(), config.getUsername(),
                                            new TaldelorGroup(String.valueOf(notify.getGroupId())),
                                            new TaldelorUser((String) notify.getNames().get(0)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else if (type == GroupNotifyType.LEAVE.ordinal()) {
                handler.postAbs(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (groupListeners) {
                            for (TaldelorGroupListener listener : groupListeners) {
                                try {
                                    listener.onUserLeaveGroup(config.getAppKey(), config.getUsername(),
                                            new TaldelorGroup(String.valueOf(notify.getGroupId())),
                                            new TaldelorUser((String) notify.getNames().get(0)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else if (type == GroupNotifyType.KICKED.ordinal()) {
                handler.postAbs(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (groupListeners) {
                            for (TaldelorGroupListener listener : groupListeners) {
                                try {
                                    // names[0] is passed before names[1] as the two users of the
                                    // kick.
                                    listener.onUserKickedFromGroupByUser(config.getAppKey(), config.getUsername(),
                                            new TaldelorGroup(String.valueOf(notify.getGroupId())),
                                            new TaldelorUser((String) notify.getNames().get(0)),
                                            new TaldelorUser((String) notify.getNames().get(1)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else if (type == GroupNotifyType.DISMISS.ordinal()) {
                handler.postAbs(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (groupListeners) {
                            for (TaldelorGroupListener listener : groupListeners) {
                                try {
                                    listener.onGroupDismissedByUser(config.getAppKey(), config.getUsername(),
                                            new TaldelorGroup(String.valueOf(notify.getGroupId())),
                                            new TaldelorUser((String) notify.getNames().get(0)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
        // voice server login reply
        else if (packet instanceof LevelScoreReply) {
            // Voice login reply. Its parent is the login request built in loginVoice, whose
            // attachment is the RoomState.
            LevelScoreReply reply = (LevelScoreReply) packet;
            synchronized (roomStates) {
                int code;
                if (packet.getState() == 0) {
                    code = toHttpCode(reply.getLevel());
                } else {
                    code = 304;
                }
                RoomState state = (RoomState) reply.getParent().getAttachment();
                // voiceLoggedIn becomes true only when the reply arrived with code 0 and the room
                // is still joined; a room that was left in the meantime is marked as logged out.
                if (roomStates.containsKey(state.room.getRoomID())) {
                    if (code == 0) {
                        if (state != null) {
                            state.voiceLoggedIn = true;
                        }
                    } else if (state != null) {
                        state.voiceLoggedIn = false;
                    }
                    return;
                }
                state.voiceLoggedIn = false;
            }
        }
    }

    /**
     * Hands a packet to the current connection, or fails it into enqueue when there is no
     * connection or it is closed. Some request types first adjust the room's voice login.
     */
    @Override
    public final void send(final Packet packet) {
        if (packet instanceof DurationRequest) {
            synchronized (roomStates) {
                // A mic request for a joined room that lacks a voice login fails at once through
                // enqueue, which then starts a voice login. For a room that is not in roomStates,
                // the request goes on normally.
                RoomState state = roomStates.get(((DurationRequest) packet).getDuration());
                // without a voice login the mic request is failed right away
                if (state != null && !state.voiceLoggedIn) {
                    enqueue(packet);
                    return;
                }
            }
        } else if (packet instanceof ValueRequest) {
            synchronized (roomStates) {
                // Leaving a room logs out of its voice server before the leave request goes out.
                RoomState state = roomStates.get(((ValueRequest) packet).getValue());
                if (state != null) {
                    logoutVoice(state);
                }
            }
        } else if (packet instanceof ChunkRequest) {
            synchronized (roomStates) {
                // The attachment of a ChunkRequest is used directly as the roomStates key, so
                // it must be the Long room id.
                RoomState state = roomStates.get(packet.getAttachment());
                // loginVoice sends only when the room has a host, is not logged in and has no
                // login pending.
                if (state != null) {
                    loginVoice(state);
                }
            }
        }
        // Read once, so the closed check and the send use the same connection.
        AesKeys conn = connection;
        if (conn != null && conn.isClosed()) {
            // State 5 marks the packet as not sent. enqueue then takes the failure branch for its
            // class, where a non-zero state counts as failure.
            packet.setState(5);
            enqueue(packet);
            return;
        }
        if (conn != null) {
            // State 1 is set before the packet is handed to the connection.
            packet.setState(1);
            conn.send(packet);
            return;
        }
        packet.setState(5);
        enqueue(packet);
    }

    /**
     * Sends a voice login for a room only when a connection exists, the room has a host, it is not
     * logged in and no login is pending. Setting loginPending blocks a second login until a reply
     * or a state change clears it. Any call that finds a condition unmet clears loginPending, so a
     * call made while a login is pending clears it, and the call after that sends again.
     */
    private void loginVoice(RoomState state) {
        AesKeys conn = connection;
        if (conn == null) {
            return;
        }
        if (state != null && !state.voiceLoggedIn && !TextUtils.isEmpty(state.host) && !state.loginPending) {
            state.loginPending = true;
            C2vLoginRequest request = (C2vLoginRequest) PacketFactory.C2V_REQ_LOGIN.copyPacket();
            // The login carries the protocol version, the user, the app key, the room's token and
            // voice room id, and the main connection's session.
            request.setLoginInfo(AesKeys.PROTOCOL_VERSION, config.getUsername(), config.getAppKey(), state.token,
                    state.voiceRoomId, connection.getSession());
            request.setHost(state.host);
            request.setPort(state.port);
            // The state rides along as the attachment, so the LevelScoreReply branch of enqueue
            // can find it through getParent().
            request.setAttachment(state);
            conn.send(request);
            return;
        }
        if (state != null) {
            state.loginPending = false;
        }
    }

    /**
     * Clears both login flags for the room, then sends a logout to its voice server only if a host
     * is known. Nothing happens without a connection or a room state.
     */
    private void logoutVoice(RoomState state) {
        AesKeys conn = connection;
        if (conn == null) {
            return;
        }
        if (state == null) {
            return;
        }
        state.loginPending = false;
        state.voiceLoggedIn = false;
        if (TextUtils.isEmpty(state.host)) {
            return;
        }
        C2vLogoutRequest request = (C2vLogoutRequest) PacketFactory.C2V_REQ_LOGOUT.copyPacket();
        request.setVoiceRoomId(state.voiceRoomId);
        request.setHost(state.host);
        request.setPort(state.port);
        request.setAttachment(state);
        conn.send(request);
    }

    /**
     * Closes the connection but keeps the object; connect then sees it as closed and builds a new
     * one.
     */
    @Override
    public final void close() {
        AesKeys conn = connection;
        if (conn != null) {
            conn.close();
        }
    }

    /**
     * Same effect as close.
     */
    @Override
    public final void disconnect() {
        AesKeys conn = connection;
        if (conn != null) {
            conn.close();
        }
    }

    /**
     * False when no connection has been made or after the close notice cleared it.
     */
    @Override
    public final boolean isConnected() {
        AesKeys conn = connection;
        if (conn != null) {
            return conn.isConnected();
        }
        return false;
    }

    private static void noop() {}

    /**
     * Fills an outgoing message request with encoded content before it is sent, and returns false
     * with an error state when it cannot. The request class must match the target:
     * MixedMediaRequest for a room, MixedMessageRequest for a group and C2uShortMsgRequest for a
     * user, or the cast throws. Voice and image content is uploaded first, and the call blocks
     * until the upload ends.
     */
    @Override
    public final boolean prepare(final Packet packet) {
        if (!(packet instanceof MixedMediaRequest) && !(packet instanceof C2uShortMsgRequest)
                && !(packet instanceof MixedMessageRequest)) {
            // A leave request stops every playback whose key begins with room-<voiceRoomId>.
            if (packet instanceof ValueRequest) {
                RoomState state = (RoomState) packet.getAttachment();
                synchronized (roomStates) {
                    PlayCenter.getInstance().stopByPrefix("room-" + state.voiceRoomId);
                }
            }
        } else {
            // Message requests carry a HashMap whose message entry is the message to encode.
            HashMap map = (HashMap) packet.getAttachment();
            TaldelorMessage message = (TaldelorMessage) map.get("message");
            TaldelorTargetable target = message.getTarget();
            if (target instanceof TaldelorRoom) {
                TaldelorRoom room = (TaldelorRoom) target;
                if (message instanceof TaldelorTextMessage) {
                    TaldelorTextMessage textMessage = (TaldelorTextMessage) message;
                    // Text passes through the keyword filter before it is encoded.
                    String text = KeywordCommand.filterText(context.getContext(), textMessage);
                    ((MixedMediaRequest) packet).setContent(room.getRoomID(), MessageType.EMT_TEXT,
                            StringUtil.encode(text), message.getExtraData());
                    return true;
                }
                if (message instanceof TaldelorVoiceMessage) {
                    TaldelorVoiceMessage voiceMessage = (TaldelorVoiceMessage) message;
                    ByteArrayOutputStream voiceData = voiceMessage.getVoiceData();
                    // A voice message with no recorded data fails with state 9999.
                    if (voiceData != null) {
                        UploadCommand upload = new UploadCommand();
                        upload.setData(voiceData.toByteArray());
                        // Uploads the voice bytes. get() blocks this thread until the upload ends,
                        // and any failure from it is only logged, which leaves the URL null.
                        TaldelorRequestFuture future = httpQueue.post(upload);
                        try {
                            future.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = upload.getUrl();
                        Log.d("Cserver", "url" + url);
                        // A null URL means the upload gave nothing to send, and the request fails
                        // with state 304.
                        if (url != null) {
                            voiceMessage.setDownloadUrl(url);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            try {
                                // The payload is the duration in units of 20 followed by the
                                // encoded URL. For example, a duration of 3019 becomes 150 units,
                                // which the receiver turns back into 3000. receiveMessage reads
                                // the units from the first two bytes.
                                stream.write(BinaryUtils.intToBytes((int) (voiceMessage.getDuration() / 20L)));
                                stream.write(StringUtil.encode(url));
                                ((MixedMediaRequest) packet).setContent(room.getRoomID(), MessageType.EMT_VOICEFILE_EX,
                                        stream.toByteArray(), message.getExtraData());
                                return true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                packet.setState(9999);
                                return false;
                            }
                        }
                        packet.setState(304);
                        return false;
                    }
                    packet.setState(9999);
                    return false;
                }
                if (message instanceof TaldelorImageMessage) {
                    TaldelorImageMessage imageMessage = (TaldelorImageMessage) message;
                    byte[] imageData = imageMessage.getImageData();
                    byte[] thumbnailData = imageMessage.getThumbnailData();
                    // A null image is uploaded as zero bytes rather than failing.
                    if (imageData == null) {
                        imageData = new byte[0];
                        Log.w("", "you send empty image");
                    }
                    if (thumbnailData == null) {
                        Log.w("", "thumbnail is null");
                    }
                    // An oversized thumbnail is only logged; makeThumbnail below produces the
                    // bytes that are actually sent.
                    if (thumbnailData != null && thumbnailData.length > 6000) {
                        Log.w("", "thumbnail is larger then 6000 bytes. recompress it.");
                    }
                    byte[] thumbnail = ImageUtils.makeThumbnail(thumbnailData);
                    UploadCommand upload = new UploadCommand();
                    upload.setData(imageData);
                    TaldelorRequestFuture future = httpQueue.post(upload);
                    try {
                        future.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String url = upload.getUrl();
                    if (url != null) {
                        imageMessage.setDownloadUrl(url);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] urlBytes = StringUtil.encode(url);
                        try {
                            // write(int) keeps only the low 8 bits, so the URL length is a single
                            // byte, read back on receipt as content[0] & 0xff. For example, a
                            // 40-byte URL is sent as the byte 40 followed by the URL.
                            stream.write(urlBytes.length);
                            stream.write(urlBytes);
                            // The thumbnail length goes before the thumbnail; the receiver reads
                            // it from the two bytes after the URL.
                            stream.write(BinaryUtils.intToBytes(thumbnail.length));
                            stream.write(thumbnail);
                            ((MixedMediaRequest) packet).setContent(room.getRoomID(), MessageType.EMT_PICEX,
                                    stream.toByteArray(), message.getExtraData());
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            packet.setState(9999);
                            return false;
                        }
                    }
                    packet.setState(304);
                    return false;
                }
                // Rich text goes out as its raw bytes, with no upload and no filter.
                if (message instanceof TaldelorRichTextMessage) {
                    TaldelorRichTextMessage richTextMessage = (TaldelorRichTextMessage) message;
                    ((MixedMediaRequest) packet).setContent(room.getRoomID(), MessageType.EMT_RICH_TEXT,
                            richTextMessage.getRichText(), richTextMessage.getExtraData());
                    return true;
                }
            }
            // Group messages use the same encodings with the group id, inside try blocks, so an
            // exception while filling the request gives state 9999.
            if (target instanceof TaldelorGroup) {
                TaldelorGroup group = (TaldelorGroup) target;
                if (message instanceof TaldelorTextMessage) {
                    TaldelorTextMessage textMessage = (TaldelorTextMessage) message;
                    try {
                        ((MixedMessageRequest) packet).setContent(group.getGroupId(), MessageType.EMT_TEXT,
                                StringUtil.encode(KeywordCommand.filterText(context.getContext(), textMessage)),
                                textMessage.getExtraData());
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        packet.setState(9999);
                        return false;
                    }
                }
                // Same as the room voice path, but the duration and URL go into a
                // MixedMessageRequest.
                if (message instanceof TaldelorVoiceMessage) {
                    TaldelorVoiceMessage voiceMessage = (TaldelorVoiceMessage) message;
                    ByteArrayOutputStream voiceData = voiceMessage.getVoiceData();
                    if (voiceData != null) {
                        UploadCommand upload = new UploadCommand();
                        upload.setData(voiceData.toByteArray());
                        TaldelorRequestFuture future = httpQueue.post(upload);
                        try {
                            future.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = upload.getUrl();
                        if (url != null) {
                            voiceMessage.setDownloadUrl(url);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            try {
                                stream.write(BinaryUtils.intToBytes((int) (voiceMessage.getDuration() / 20L)));
                                stream.write(StringUtil.encode(url));
                                ((MixedMessageRequest) packet).setContent(group.getGroupId(),
                                        MessageType.EMT_VOICEFILE_EX, stream.toByteArray(),
                                        voiceMessage.getExtraData());
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                packet.setState(9999);
                                return false;
                            }
                        }
                        packet.setState(304);
                        return false;
                    }
                    packet.setState(9999);
                    return false;
                }
                // Same layout as the room image path: URL length byte, URL, thumbnail length,
                // thumbnail.
                if (message instanceof TaldelorImageMessage) {
                    TaldelorImageMessage imageMessage = (TaldelorImageMessage) message;
                    byte[] imageData = imageMessage.getImageData();
                    byte[] thumbnailData = imageMessage.getThumbnailData();
                    if (imageData == null) {
                        imageData = new byte[0];
                        Log.w("", "you send empty image");
                    }
                    if (thumbnailData == null) {
                        Log.w("", "thumbnail is null");
                    }
                    if (thumbnailData != null && thumbnailData.length > 6000) {
                        Log.w("", "thumbnail is larger then 6000 bytes. recompress it.");
                    }
                    byte[] thumbnail = ImageUtils.makeThumbnail(thumbnailData);
                    UploadCommand upload = new UploadCommand();
                    upload.setData(imageData);
                    TaldelorRequestFuture future = httpQueue.post(upload);
                    try {
                        future.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String url = upload.getUrl();
                    if (url != null) {
                        imageMessage.setDownloadUrl(url);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] urlBytes = StringUtil.encode(url);
                        try {
                            stream.write(urlBytes.length);
                            stream.write(urlBytes);
                            stream.write(BinaryUtils.intToBytes(thumbnail.length));
                            stream.write(thumbnail);
                            ((MixedMessageRequest) packet).setContent(group.getGroupId(), MessageType.EMT_PICEX,
                                    stream.toByteArray(), imageMessage.getExtraData());
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            packet.setState(9999);
                            return false;
                        }
                    }
                    packet.setState(304);
                    return false;
                }
                if (message instanceof TaldelorRichTextMessage) {
                    TaldelorRichTextMessage richTextMessage = (TaldelorRichTextMessage) message;
                    try {
                        ((MixedMessageRequest) packet).setContent(group.getGroupId(), MessageType.EMT_RICH_TEXT,
                                richTextMessage.getRichText(), richTextMessage.getExtraData());
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        packet.setState(9999);
                        return false;
                    }
                }
            } else if (target instanceof TaldelorUser) {
                // Direct messages use the user name as the destination.
                TaldelorUser user = (TaldelorUser) target;
                if (message instanceof TaldelorTextMessage) {
                    TaldelorTextMessage textMessage = (TaldelorTextMessage) message;
                    ((C2uShortMsgRequest) packet).setContent(user.getUsername(), MessageType.EMT_TEXT,
                            StringUtil.encode(KeywordCommand.filterText(context.getContext(), textMessage)),
                            textMessage.getExtraData());
                    return true;
                }
                // A RawMessage is sent as a notify-type payload of its raw data and falls through
                // to the final return true.
                if (message instanceof RawMessage) {
                    RawMessage rawMessage = (RawMessage) message;
                    ((C2uShortMsgRequest) packet).setContent(user.getUsername(), MessageType.EMT_NOTIFY,
                            rawMessage.getData(), rawMessage.getExtraData());
                } else {
                    // Voice, image and rich text sent to a user follow the room encodings.
                    if (message instanceof TaldelorVoiceMessage) {
                        TaldelorVoiceMessage voiceMessage = (TaldelorVoiceMessage) message;
                        ByteArrayOutputStream voiceData = voiceMessage.getVoiceData();
                        if (voiceData != null) {
                            UploadCommand upload = new UploadCommand();
                            upload.setData(voiceData.toByteArray());
                            TaldelorRequestFuture future = httpQueue.post(upload);
                            try {
                                future.get();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String url = upload.getUrl();
                            if (url != null) {
                                voiceMessage.setDownloadUrl(url);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                try {
                                    stream.write(BinaryUtils.intToBytes((int) (voiceMessage.getDuration() / 20L)));
                                    stream.write(StringUtil.encode(url));
                                    ((C2uShortMsgRequest) packet).setContent(user.getUsername(),
                                            MessageType.EMT_VOICEFILE_EX, stream.toByteArray(),
                                            voiceMessage.getExtraData());
                                    return true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    packet.setState(9999);
                                    return false;
                                }
                            }
                            packet.setState(304);
                            return false;
                        }
                        packet.setState(9999);
                        return false;
                    }
                    if (message instanceof TaldelorImageMessage) {
                        TaldelorImageMessage imageMessage = (TaldelorImageMessage) message;
                        byte[] imageData = imageMessage.getImageData();
                        byte[] thumbnailData = imageMessage.getThumbnailData();
                        if (imageData == null) {
                            imageData = new byte[0];
                            Log.w("", "you send empty image");
                        }
                        if (thumbnailData == null) {
                            Log.w("", "thumbnail is null");
                        }
                        if (thumbnailData != null && thumbnailData.length > 6000) {
                            Log.w("", "thumbnail is larger then 6000 bytes. recompress it.");
                        }
                        byte[] thumbnail = ImageUtils.makeThumbnail(thumbnailData);
                        UploadCommand upload = new UploadCommand();
                        upload.setData(imageData);
                        TaldelorRequestFuture future = httpQueue.post(upload);
                        try {
                            future.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = upload.getUrl();
                        if (url != null) {
                            imageMessage.setDownloadUrl(url);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            byte[] urlBytes = StringUtil.encode(url);
                            try {
                                stream.write(urlBytes.length);
                                stream.write(urlBytes);
                                stream.write(BinaryUtils.intToBytes(thumbnail.length));
                                stream.write(thumbnail);
                                ((C2uShortMsgRequest) packet).setContent(user.getUsername(), MessageType.EMT_PICEX,
                                        stream.toByteArray(), imageMessage.getExtraData());
                                return true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                packet.setState(9999);
                                return false;
                            }
                        }
                        packet.setState(304);
                        return false;
                    }
                    if (message instanceof TaldelorRichTextMessage) {
                        TaldelorRichTextMessage richTextMessage = (TaldelorRichTextMessage) message;
                        ((C2uShortMsgRequest) packet).setContent(user.getUsername(), MessageType.EMT_RICH_TEXT,
                                richTextMessage.getRichText(), richTextMessage.getExtraData());
                        return true;
                    }
                }
            }
        }
        // Packets of other classes, and message types no branch matches, pass through unchanged.
        return true;
    }

    // maps server result codes to the API's status codes
    private static int toHttpCode(int code) {
        Log.d("", "covercode : " + code);
        int result;
        // Known server codes map to fixed statuses; for example, 33 becomes 400, 39 becomes 404
        // and 17 becomes 501.
        if (code == 0) {
            result = 0;
        } else if (code == 33) {
            result = 400;
        } else if (code == 34) {
            result = 401;
        } else if (code == 35) {
            result = 402;
        } else if (code == 36) {
            result = 500;
        } else if (code == 37) {
            result = 503;
        } else if (code == 17) {
            result = 501;
        } else if (code == 18) {
            result = 502;
        } else if (code == 40) {
            result = 403;
        } else if (code == 39) {
            result = 404;
        } else if (code == 50) {
            result = 422;
        } else if (code == 49) {
            result = 420;
        } else {
            // Unlisted codes pass through as they are (for example, 7 stays 7), so listeners can
            // receive raw server values.
            result = code;
        }
        Log.d("", "covercode : " + code + "  to   " + result);
        return result;
    }

    /**
     * Plain accessor pair for the sequence field; nothing in this class reads it.
     */
    @Override
    public final long getSequence() {
        return sequence;
    }

    @Override
    public final void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /**
     * Per-room data for a joined room, shared through roomStates. host, port, token and
     * voiceRoomId come from AccountInfoPacket. micSessionId is set to -1 after a release or a
     * failed mic request. loginPending and voiceLoggedIn track the voice server login for this
     * room.
     */
    static final class RoomState {
        public TaldelorRoom room;
        public String host;
        public int port;
        public long voiceRoomId;
        public byte[] token;
        public long micSessionId;
        private int index;
        public boolean loginPending = false;
        public boolean voiceLoggedIn = false;

        /**
         * room must be set before any of these methods are used.
         */
        public final long getRoomId() {
            return room.getRoomID();
        }

        @Override
        public final int hashCode() {
            return room.hashCode();
        }

        /**
         * Compares the room with the other object itself, not with that object's room, so hashCode
         * and equals both follow the room.
         */
        @Override
        public final boolean equals(Object o) {
            return room.equals(o);
        }

        public final TaldelorRoom getRoom() {
            return room;
        }
    }

    /**
     * Creates and starts a new connection only when none exists or the current one is closed. A
     * call on a live connection does nothing, and the password is given only to a new connection.
     * Synchronizing on this object keeps two calls from both creating one.
     */
    @Override
    public final void connect(String password) {
        synchronized (this) {
            AesKeys conn = connection;
            if (conn == null || conn.isClosed()) {
                // Passes this dispatcher as the connection's writer, together with the app key,
                // package name, platform, user, HTTP queue and the version string from the bundle.
                connection = new AesKeys(this, config.getAppKey(), context.getPackageName(), Platform.ANDROID,
                        config.getUsername(), httpQueue, bundle.getString("taldelor_version"), context.getContext());
                connection.setPassword(password);
                connection.start();
            }
        }
    }

    private void receiveMessage(final TaldelorUser sender, TaldelorTargetable target, MessageType type, byte[] content,
            long time, long recordId, long length) {
        // The record is acknowledged before the repeat check, so a repeat gets another receipt but
        // is not delivered again. The receipt type byte is 0 for a user, 1 for a room and 2 for a
        // group.
        if (target instanceof TaldelorUser) {
            sendReceipt((byte) 0, recordId);
        } else if (target instanceof TaldelorRoom) {
            sendReceipt((byte) 1, recordId);
        } else if (target instanceof TaldelorGroup) {
            sendReceipt((byte) 2, recordId);
        }
        // drop messages already delivered
        for (long id : recentIds) {
            if (id == recordId) {
                return;
            }
        }
        // Stores the id at recentIndex and wraps back to 0 after slot 99.
        recentIds[recentIndex++] = recordId;
        if (recentIndex >= recentIds.length) {
            recentIndex = 0;
        }
        TaldelorMessage message = null;
        // Each case builds a message with a fresh random id. Unknown types and decode failures
        // return without a callback.
        switch (type) {
            case EMT_TEXT: {
                TaldelorTextMessage textMessage = new TaldelorTextMessage(UUID.randomUUID().toString(), time, target, sender);
                textMessage.setText(StringUtil.decode(content));
                message = textMessage;
                break;
            }
            case EMT_VOICEFILE_EX:
                try {
                    TaldelorVoiceMessage voiceMessage = new TaldelorVoiceMessage(UUID.randomUUID().toString(), time, target,
                            sender);
                    // The duration is the first two bytes joined, times 20; for example, 150 units
                    // give 3000. The URL is the rest of the content, from byte 2.
                    voiceMessage.setDuration(BinaryUtils.joinBytes(content[0], content[1]) * 20);
                    voiceMessage.setDownloadUrl(StringUtil.decodeRange(content, 2, content.length - 2));
                    message = voiceMessage;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case EMT_PICEX:
                try {
                    TaldelorImageMessage imageMessage = new TaldelorImageMessage(UUID.randomUUID().toString(), time, target,
                            sender);
                    // The layout is a one-byte URL length, the URL, a two-byte thumbnail length
                    // and the thumbnail. For example, a 20-byte URL sits at bytes 1 to 20, its
                    // length at bytes 21 and 22, and the thumbnail from byte 23.
                    int urlLength = content[0] & 0xff;
                    String url = StringUtil.decodeRange(content, 1, urlLength);
                    int offset = urlLength + 1;
                    // The two offset++ steps read the two length bytes in order and leave offset
                    // at the first thumbnail byte.
                    int thumbnailLength = BinaryUtils.joinBytes(content[offset++], content[offset++]);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    stream.write(content, offset, thumbnailLength);
                    imageMessage.setThumbnailData(stream.toByteArray());
                    imageMessage.setDownloadUrl(url);
                    message = imageMessage;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case EMT_MULTI_MEDIA:
                try {
                    // The class registered in the bundle under "multi_message_class" must have a
                    // (String, long, TaldelorTargetable, TaldelorUser) constructor, implement
                    // TaldelorDecoder and extend TaldelorMessage. With no class registered, the message
                    // is dropped.
                    Class<?> messageClass = (Class<?>) bundle.getSerializable("multi_message_class");
                    // The class comes from the bundle; when none is registered, the message is
                    // dropped.
                    if (messageClass != null) {
                        Constructor<?> constructor = messageClass.getDeclaredConstructor(String.class, long.class,
                                TaldelorTargetable.class, TaldelorUser.class);
                        TaldelorDecoder decoder = (TaldelorDecoder) constructor.newInstance(UUID.randomUUID().toString(),
                                time, target, sender);
                        message = (TaldelorMessage) decoder;
                        // The decoder fills the message from the raw content after it is
                        // constructed.
                        decoder.decode(context, content);
                        break;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case EMT_RICH_TEXT: {
                TaldelorRichTextMessage richTextMessage = new TaldelorRichTextMessage(UUID.randomUUID().toString(), time,
                        target, sender);
                richTextMessage.setRichText(content);
                message = richTextMessage;
                break;
            }
            case EMT_NOTIFY:
                try {
                    // The first byte picks the notice kind. The rest is copied into a
                    // little-endian buffer, so the fields start at position 0.
                    byte notifyType = content[0];
                    if (notifyType == NotifyType.ENT_GROUP_INVITE.ordinal()) {
                        ByteBuffer buffer = ByteBuffer.allocate(content.length);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        buffer.put(content, 1, content.length - 1);
                        buffer.flip();
                        buffer.position(0);
                        // After the kind byte, the layout is an 8-byte group id, a 1-byte name
                        // length, the name, a 2-byte text length and the text. For example, a name
                        // length of 5 puts the text length at buffer bytes 14 and 15.
                        final TaldelorGroup group = new TaldelorGroup(String.valueOf(buffer.getLong()));
                        byte[] nameBytes = new byte[buffer.get() & 0xff];
                        buffer.get(nameBytes);
                        group.setGroupName(StringUtil.decode(nameBytes));
                        // & 0xffff reads the length as unsigned, so 0xFFFF gives 65535 rather than
                        // -1.
                        byte[] textBytes = new byte[buffer.getShort() & 0xffff];
                        buffer.get(textBytes);
                        final String text = StringUtil.decode(textBytes);
                        handler.postAbs(new Runnable() {
                            @Override
                            public final void run() {
                                synchronized (groupListeners) {
                                    for (TaldelorGroupListener listener : groupListeners) {
                                        try {
                                            listener.onReceiveGroupInvite(config.getAppKey(), config.getUsername(),
                                                    group, sender, text);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // Join applications use the same layout as invites.
                    if (notifyType == NotifyType.APPLY_JOIN_GROUP.ordinal()) {
                        ByteBuffer buffer = ByteBuffer.allocate(content.length);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        buffer.put(content, 1, content.length - 1);
                        buffer.flip();
                        buffer.position(0);
                        final TaldelorGroup group = new TaldelorGroup(String.valueOf(buffer.getLong()));
                        byte[] nameBytes = new byte[buffer.get() & 0xff];
                        buffer.get(nameBytes);
                        group.setGroupName(StringUtil.decode(nameBytes));
                        byte[] textBytes = new byte[buffer.getShort() & 0xffff];
                        buffer.get(textBytes);
                        final String text = StringUtil.decode(textBytes);
                        handler.postAbs(new Runnable() {
                            @Override
                            public final void run() {
                                synchronized (groupListeners) {
                                    for (TaldelorGroupListener listener : groupListeners) {
                                        try {
                                            listener.onApplyJoinGroup(config.getAppKey(), config.getUsername(),
                                                    group, sender, text);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        return;
                    }
                    if (notifyType == NotifyType.RESP_APPLY_JOIN_GROUP.ordinal()) {
                        ByteBuffer buffer = ByteBuffer.allocate(content.length);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        buffer.put(content, 1, content.length - 1);
                        buffer.flip();
                        buffer.position(0);
                        // Replies to a join application have one extra leading byte, non-zero for
                        // agreed, before the same layout.
                        final boolean agreed = buffer.get() != 0;
                        final TaldelorGroup group = new TaldelorGroup(String.valueOf(buffer.getLong()));
                        byte[] nameBytes = new byte[buffer.get() & 0xff];
                        buffer.get(nameBytes);
                        group.setGroupName(StringUtil.decode(nameBytes));
                        byte[] textBytes = new byte[buffer.getShort() & 0xffff];
                        buffer.get(textBytes);
                        final String text = StringUtil.decode(textBytes);
                        handler.postAbs(new Runnable() {
                            @Override
                            public final void run() {
                                synchronized (groupListeners) {
                                    for (TaldelorGroupListener listener : groupListeners) {
                                        try {
                                            listener.onRespApplyJoinGroup(config.getAppKey(), config.getUsername(),
                                                    group, sender, agreed, text);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // On agreement, the group is joined through the API for this
                                    // user. This happens after every listener has been told, on
                                    // the handler's thread and inside the groupListeners lock.
                                    if (agreed) {
                                        Taldelor.getInstance().makeTaldelorAPIForUser(config.getUsername()).joinGroup(group);
                                    }
                                }
                            }
                        });
                    }
                    // Notices never become chat messages; every notice kind, handled or not, ends
                    // here without the chat callback.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case EMT_MIX_TEXT:
                try {
                    // Mixed text is a 2-byte text length, the text, a 2-byte extra length and the
                    // extra data, all little-endian. A buffer that is too short throws, and the
                    // message is dropped.
                    ByteBuffer buffer = ByteBuffer.wrap(content, 0, content.length);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    int textLength = buffer.getShort() & 0xffff;
                    byte[] textBytes = new byte[textLength];
                    buffer.get(textBytes, 0, textLength);
                    int extraLength = buffer.getShort() & 0xffff;
                    byte[] extraData = new byte[extraLength];
                    buffer.get(extraData, 0, extraLength);
                    TaldelorTextMessage textMessage = new TaldelorTextMessage(UUID.randomUUID().toString(), time, target,
                            sender);
                    textMessage.setText(StringUtil.decode(textBytes));
                    textMessage.setExtraData(extraData);
                    message = textMessage;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case EMT_MIX_PICEX:
                try {
                    TaldelorImageMessage imageMessage = new TaldelorImageMessage(UUID.randomUUID().toString(), time, target,
                            sender);
                    ByteBuffer buffer = ByteBuffer.wrap(content, 0, content.length);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    // The leading short is read and skipped; the URL length that follows is a
                    // single byte.
                    buffer.getShort();
                    int urlLength = buffer.get() & 0xff;
                    byte[] urlBytes = new byte[urlLength];
                    buffer.get(urlBytes, 0, urlLength);
                    int thumbnailLength = buffer.getShort() & 0xffff;
                    byte[] thumbnail = new byte[thumbnailLength];
                    buffer.get(thumbnail, 0, thumbnailLength);
                    int extraLength = buffer.getShort() & 0xffff;
                    byte[] extraData = new byte[extraLength];
                    buffer.get(extraData, 0, extraLength);
                    imageMessage.setThumbnailData(thumbnail);
                    imageMessage.setDownloadUrl(StringUtil.decode(urlBytes));
                    imageMessage.setExtraData(extraData);
                    message = imageMessage;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // break with message still null reaches the null check below, which drops the
                    // message just as a return would.
                    break;
                }
            case EMT_MIX_VOICEFILE_EX:
                try {
                    TaldelorVoiceMessage voiceMessage = new TaldelorVoiceMessage(UUID.randomUUID().toString(), time, target,
                            sender);
                    ByteBuffer buffer = ByteBuffer.wrap(content, 0, content.length);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    // blockLength counts the 2-byte duration plus the URL; for example, 30 means a
                    // 28-byte URL follows the duration.
                    int blockLength = buffer.getShort() & 0xffff;
                    int duration = buffer.getShort() & 0xffff;
                    // Rejects a block too short to hold the duration, or a URL longer than the
                    // bytes that remain.
                    if (blockLength < 2 || blockLength - 2 > buffer.remaining()) {
                        return;
                    }
                    byte[] urlBytes = new byte[blockLength - 2];
                    buffer.get(urlBytes, 0, blockLength - 2);
                    int extraLength = buffer.getShort() & 0xffff;
                    byte[] extraData = new byte[extraLength];
                    buffer.get(extraData, 0, extraLength);
                    // The stored duration is the unit count times 20.
                    voiceMessage.setDuration(duration * 20);
                    voiceMessage.setDownloadUrl(StringUtil.decode(urlBytes));
                    voiceMessage.setExtraData(extraData);
                    message = voiceMessage;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case EMT_MIX_RICH_TEXT:
                try {
                    TaldelorRichTextMessage richTextMessage = new TaldelorRichTextMessage(UUID.randomUUID().toString(), time,
                            target, sender);
                    ByteBuffer buffer = ByteBuffer.wrap(content, 0, content.length);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    // Same layout as mixed text, with the rich bytes kept raw.
                    int richLength = buffer.getShort() & 0xffff;
                    byte[] richText = new byte[richLength];
                    buffer.get(richText, 0, richLength);
                    int extraLength = buffer.getShort() & 0xffff;
                    byte[] extraData = new byte[extraLength];
                    buffer.get(extraData, 0, extraLength);
                    richTextMessage.setRichText(richText);
                    richTextMessage.setExtraData(extraData);
                    message = richTextMessage;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            default:
                return;
        }
        // Null when a mixed image or rich text decode failed.
        if (message == null) {
            return;
        }
        Log.f("\u6d88\u606f\u65e5\u5fd7",
                "\u63a5\u6536\u6d88\u606f\u7ed3\u679c , \u7ed3\u679c = \u6210\u529f , \u53d1\u9001\u8005 = "
                + message.getSender() + " , \u6d88\u606f\u5bf9\u8c61 = " + message.getTarget()
                + " , \u6d88\u606f\u7c7b\u578b = " + message.getClass().getCanonicalName()
                + " , \u5185\u5bb9\u957f\u5ea6 = " + (length + 7L) + " bytes");
        // Record ids are exposed as n followed by the number, for example n12345.
        message.setRecordID("n" + recordId);
        final TaldelorMessage received = message;
        handler.postAbs(new Runnable() {
            @Override
            public final void run() {
                synchronized (chatListeners) {
                    for (TaldelorChatListener listener : chatListeners) {
                        try {
                            listener.onReceiveMessage(config.getAppKey(), config.getUsername(), received);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies a send reply to the message and tells chat listeners. The create time and the
     * n-prefixed record id are set on the message before the callback. For a RawMessage those
     * fields are updated, but nothing is reported.
     */
    private void notifySendResult(int state, int code, long recordId, long length, final TaldelorMessage message,
            long createTime) {
        if (message == null) {
            return;
        }
        if (message instanceof RawMessage) {
            message.setCreateTime(createTime);
            message.setRecordID("n" + recordId);
            return;
        }
        final int status;
        // For example, state 0 with code 34 gives 401, and a missing reply gives 304.
        if (state == 0) {
            status = toHttpCode(code);
        } else {
            status = 304;
        }
        message.setCreateTime(createTime);
        message.setRecordID("n" + recordId);
        Log.f("\u6d88\u606f\u65e5\u5fd7",
                "\u53d1\u9001\u5355\u804a\u6d88\u606f\u7ed3\u679c , \u7ed3\u679c = "
                + Log.codeToString(status) + " , \u53d1\u9001\u8005 = " + message.getSender()
                + " , \u6d88\u606f\u5bf9\u8c61 = " + message.getTarget() + " , \u6d88\u606f\u7c7b\u578b = "
                + message.getClass().getCanonicalName() + " , \u5185\u5bb9\u957f\u5ea6 = " + length
                + " bytes");
        handler.postAbs(new Runnable() {
            @Override
            public final void run() {
                synchronized (chatListeners) {
                    for (TaldelorChatListener listener : chatListeners) {
                        try {
                            listener.onSendMessage(config.getAppKey(), config.getUsername(), message, status);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports 304 for a message whose request could not be sent; null messages and RawMessage are
     * skipped.
     */
    private void notifySendFailed(final TaldelorMessage message) {
        if (message == null) {
            return;
        }
        if (message instanceof RawMessage) {
            return;
        }
        Log.f("\u6d88\u606f\u65e5\u5fd7",
                "\u53d1\u9001\u6d88\u606f\u7ed3\u679c , \u7ed3\u679c = \u7f51\u7edc\u9519\u8bef\uff0c\u6ca1\u6cd5\u9001\u51fa\u53bb , \u53d1\u9001\u8005 = "
                + message.getSender() + " , \u6d88\u606f\u5bf9\u8c61 = " + message.getTarget()
                + " , \u6d88\u606f\u7c7b\u578b = " + message.getClass().getCanonicalName());
        handler.postAbs(new Runnable() {
            @Override
            public final void run() {
                synchronized (chatListeners) {
                    for (TaldelorChatListener listener : chatListeners) {
                        try {
                            listener.onSendMessage(config.getAppKey(), config.getUsername(), message, 304);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a receipt from the factory template with the target type and record id. It goes
     * through send, so with no connection it is failed into enqueue.
     */
    private void sendReceipt(byte targetType, long recordId) {
        FlagValueRequest receipt = (FlagValueRequest) PacketFactory.C2U_NOTIFY_MSG_RECEIPT_API.copyPacket();
        receipt.setFlagAndValue(targetType, recordId);
        send(receipt);
    }
}
