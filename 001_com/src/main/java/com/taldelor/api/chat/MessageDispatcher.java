/*
 * Connects the chat socket to the rest of the app. Outgoing send packets get an encoded message
 * body in accept and are then written to the connection in onSend. Every incoming packet goes
 * through onReceive, which branches on its concrete type and posts a matching event to the shared
 * event queue. Rooms are tracked in the shared pendingMessages table: successful replies carrying
 * a RoomEntry add to it, while failures, ValueRequest and ValueResponse packets, and a connection
 * drop remove from it. Incoming chat payloads are acknowledged with a receipt, checked against a
 * ring of the last 100 message ids, decoded by wire type into text, picture, voice or rich-text
 * messages, and posted for delivery. onFail builds and starts a new connection when there is none
 * or the current one is closed.
 */
package com.taldelor.api.chat;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.app.Callback;
import com.taldelor.api.app.EventQueue;
import com.taldelor.api.app.RequestExecutor;
import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.Message2;
import com.taldelor.api.message.PicMessage;
import com.taldelor.api.message.RichTextMessage;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketHandler;
import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.net.wrapper.IntBox;
import com.taldelor.api.net.wrapper.IntHolder;
import com.taldelor.api.net.wrapper.ObjectHolder;
import com.taldelor.api.net.keepalive.ChatConnection;
import com.taldelor.api.net.model.ClientPlatform;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.net.packet.ActionRequest;
import com.taldelor.api.net.packet.CountResponse;
import com.taldelor.api.net.packet.DetailResponse;
import com.taldelor.api.net.packet.ItemResponse;
import com.taldelor.api.net.packet.NotifyListResponse;
import com.taldelor.api.net.packet.ResultResponse;
import com.taldelor.api.net.packet.SendMediaMsg;
import com.taldelor.api.net.packet.SendStatusMsg;
import com.taldelor.api.net.packet.SendTextMsg;
import com.taldelor.api.net.packet.StatsResponse;
import com.taldelor.api.net.packet.StringListResponse;
import com.taldelor.api.net.packet.TimestampRequest;
import com.taldelor.api.net.packet.ValueRequest;
import com.taldelor.api.net.packet.ValueResponse;
import com.taldelor.api.net.request.KeywordRequest;
import com.taldelor.api.net.request.UploadFileRequest;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Overrides the PacketHandler callbacks. accept, onSend, onClose and onFail are final, so a
 * subclass can change only onReceive.
 */
public class MessageDispatcher extends PacketHandler {
    /**
     * The connection is null until onFail builds one. onReceive sets it back to null when an
     * ObjectHolder packet reports that the connection dropped.
     */
    private ChatConnection connection;
    protected AccountInfo account;
    protected ArrayList statusListeners;
    protected ArrayList roomListeners;
    protected ArrayList messageCallbacks;
    protected ArrayList receiveListeners;
    /**
     * Maps a room key to its RoomEntry and is shared with whoever built this dispatcher. Every
     * read-modify-write in this class runs inside synchronized (pendingMessages), and
     * DetailResponse delivery checks membership here before it passes on a room message.
     */
    protected Hashtable pendingMessages;
    private RequestExecutor requestExecutor;
    protected EventQueue eventQueue;

    private AppConfig appConfig;
    private Callback settings;

    /**
     * recentIndex is the next slot to overwrite in recentMessageIds. The two fields form a fixed
     * ring of the 100 most recently delivered message ids, which deliverChatMessage uses to drop
     * repeats.
     */
    private int recentIndex = 0;
    private long[] recentMessageIds = new long[100];

    public MessageDispatcher(AppConfig appConfig, AccountInfo account, Callback settings,
                             Hashtable pendingMessages, ArrayList statusListeners, ArrayList roomListeners, ArrayList messageCallbacks,
                             ArrayList receiveListeners, RequestExecutor requestExecutor, EventQueue eventQueue,
                             boolean releaseMode) {
        this.account = account;
        this.statusListeners = statusListeners;
        this.roomListeners = roomListeners;
        this.messageCallbacks = messageCallbacks;
        this.receiveListeners = receiveListeners;
        this.settings = settings;
        this.appConfig = appConfig;
        this.pendingMessages = pendingMessages;
        this.requestExecutor = requestExecutor;
        this.eventQueue = eventQueue;

        // Sets every ring slot to 0 before any real id is recorded.
        int idx = 0;

        while (idx < recentMessageIds.length) {
            recentMessageIds[idx] = 0;
            ++idx;
        }
    }

    @Override
    public void onReceive(Packet packet) {
        // A null packet is dropped before logging, so every branch below can assume a packet.
        if (packet == null) {
            return;
        }
        Logger.writeLog("dispatch", packet.toString());

        // Both integer wrappers carry a single error code. IntHolder becomes a ConnectedEvent and
        // IntBox becomes a PingEvent, and neither touches pendingMessages.
        if (packet instanceof IntHolder) {
            IntHolder intHolder = (IntHolder) packet;
            int errorCode = intHolder.getValue();

            eventQueue.post(new ConnectedEvent(this, errorCode));

        } else if (packet instanceof IntBox) {
            int errorCode = ((IntBox) packet).getValue();

            eventQueue.post(new PingEvent(this, errorCode));
        } else if (packet instanceof TimestampRequest) {

            // The whole TimestampRequest is handed to ResultNotifier without being unpacked here.
            eventQueue.post(new ResultNotifier(this, packet));

        } else if (packet instanceof CountResponse) {
            CountResponse response = (CountResponse) packet;
            // The RoomEntry travels as the attachment of the request this response answers, not on
            // the response itself.
            RoomEntry entry = (RoomEntry) response.getParent().getAttachment();
            int errorCode;

            // A state of 0 means the server replied, so its rank code is mapped. On success the
            // entry is registered under the balance key only if that key is still free, which
            // means a repeat reply keeps the first entry. Any nonzero mapped code removes the key.
            if (packet.getState() == 0) {
                errorCode = mapErrorCode(response.getRank());

                if (errorCode == 0) {
                    synchronized (pendingMessages) {
                        if (pendingMessages.get(response.getBalance()) == null) {
                            pendingMessages.put(response.getBalance(), entry);
                        }
                    }
                } else {
                    synchronized (pendingMessages) {
                        pendingMessages.remove(response.getBalance());
                    }
                }
            } else {
                // A nonzero packet state reports 304 and removes the entry by its own room id,
                // because the reply carries no usable key.
                errorCode = 304;
                synchronized (pendingMessages) {
                    pendingMessages.remove(entry.room.getRoomId());
                }
            }

            eventQueue.post(new ReceiptNotifier(this, entry, response, errorCode));

        } else if (packet instanceof ValueRequest) {

            ValueRequest request = (ValueRequest) packet;
            // ValueRequest removes by the room id of its attached RoomEntry, while ValueResponse
            // below removes by the value it carries. Both then post their own notifier.
            RoomEntry entry = (RoomEntry) request.getAttachment();

            synchronized (pendingMessages) {
                pendingMessages.remove(entry.room.getRoomId());
            }

            eventQueue.post(new StatusNotifier(this, entry));

        } else if (packet instanceof ValueResponse) {

            ValueResponse response = (ValueResponse) packet;

            synchronized (pendingMessages) {
                pendingMessages.remove(response.getValue());
            }

            eventQueue.post(new HostRoomNotifier(this, packet));

        } else if (packet instanceof ObjectHolder) {
            // The field is copied to a local so the null check and the lock apply to the same
            // object, even if another thread replaces the field. Locks are taken in the order
            // connection, then pendingMessages, and the same order should be kept anywhere both
            // are held.
            ChatConnection current = connection;

            if (current != null) {
                synchronized (current) {
                    synchronized (pendingMessages) {
                        // Each room still registered gets a RoomNotifier. The table is cleared
                        // only after every entry has been posted, so each entry is notified once.
                        for (Object entry : pendingMessages.values()) {
                            RoomEntry roomEntry = (RoomEntry) entry;
                            eventQueue.post(new RoomNotifier(this, roomEntry));
                        }

                        pendingMessages.clear();
                    }

                    // Clearing the field before onFail lets onFail's null check pass so it builds
                    // and starts a new connection. The inner object's name is passed along as the
                    // reason.
                    connection = null;
                    ObjectHolder objectHolder = (ObjectHolder) packet;

                    onFail(objectHolder.getInner().getName());
                }
            }

        } else if (packet instanceof SendMediaMsg) {

            SendMediaMsg response = (SendMediaMsg) packet;
            // Both send packet types keep the outgoing Message2 under the "message" key of their
            // own HashMap attachment. handleNotice ignores a missing message.
            HashMap map = (HashMap) response.getAttachment();
            Message2 message = (Message2) map.get("message");

            handleNotice(message);

        } else if (packet instanceof SendTextMsg) {

            SendTextMsg response = (SendTextMsg) packet;
            HashMap map = (HashMap) response.getAttachment();
            Message2 message = (Message2) map.get("message");

            handleNotice(message);

        } else if (packet instanceof StatsResponse) {

            StatsResponse response = (StatsResponse) packet;
            // For these two reply types the message map sits on the parent request's attachment.
            // The reply's state, error code, id and extra value become handleReply's ret, errcode,
            // sequence and stamp.
            HashMap map = (HashMap) response.getParent().getAttachment();
            Message2 message = (Message2) map.get("message");

            int ret = response.getState();
            int errcode = response.getErrorCode();
            long sequence = response.getId();
            response.getParent().getVersion();
            long stamp = response.getExtra();

            handleReply(ret, errcode, sequence, message, stamp);

        } else if (packet instanceof ResultResponse) {

            ResultResponse response = (ResultResponse) packet;
            HashMap map = (HashMap) response.getParent().getAttachment();
            Message2 message = (Message2) map.get("message");

            int ret = response.getState();
            int errcode = response.getErrorCode();
            long sequence = response.getId();
            response.getParent().getVersion();
            long stamp = response.getExtra();

            handleReply(ret, errcode, sequence, message, stamp);

        } else if (packet instanceof DetailResponse) {

            DetailResponse delivery = (DetailResponse) packet;

            // A room message is passed on only when the reply succeeded and its room code is
            // present in pendingMessages.
            if (packet.getState() == 0 && pendingMessages.get(delivery.getCode()) != null) {
                RoomId dest = new RoomId(delivery.getCode());
                TextContent src;

                // When the raw data matches ChatConnection.HEADER byte for byte, the sender is
                // taken from the host field; otherwise it comes from the address field.
                if (Arrays.equals(ChatConnection.HEADER, delivery.getRawData())) {
                    src = new TextContent(delivery.getHost());
                } else {
                    src = new TextContent(delivery.getAddress());
                }

                MessageType messageType = delivery.getMessageType();
                byte[] data = delivery.getPayload();
                long sendTime = delivery.getSendTime();
                long messageId = delivery.getMessageId();
                delivery.getVersion();

                deliverChatMessage(src, dest, messageType, data, sendTime, messageId);
            }
        } else if (packet instanceof ItemResponse) {

            ItemResponse delivery = (ItemResponse) packet;

            if (packet.getState() == 0) {
                // For a direct message the target is always this account's own username, and the
                // sender comes from the packet.
                TextContent dest = new TextContent(account.getUsername());
                TextContent src = new TextContent(delivery.getSender());
                MessageType messageType = delivery.getMessageType();
                byte[] data = delivery.getPayload();
                long sendTime = delivery.getSendTime();
                long messageId = delivery.getMessageId();
                delivery.getVersion();

                deliverChatMessage(src, dest, messageType, data, sendTime, messageId);
            }
        } else if (packet instanceof SendStatusMsg) {

            SendStatusMsg response = (SendStatusMsg) packet;
            HashMap map = (HashMap) response.getAttachment();
            RoomId roomId = (RoomId) map.get("room");
            // The page is stored as an Integer and unboxed here.
            int start = (Integer) map.get("page");

            eventQueue.post(new UserListNotifier(this, roomId, start));

        } else if (packet instanceof StringListResponse) {
            StringListResponse response = (StringListResponse) packet;
            int errorCode;

            // As with CountResponse, state 0 maps the server code through mapErrorCode and any
            // other state reports 304.
            if (packet.getState() == 0) {
                errorCode = mapErrorCode(response.getCount());
            } else {
                errorCode = 304;
            }

            HashMap map = (HashMap) response.getParent().getAttachment();
            RoomId roomId = (RoomId) map.get("room");
            int start = (Integer) map.get("page");

            // Each returned name is wrapped in a TextContent, in server order. The list, room and
            // page from the parent request go out together in one MessageListNotifier.
            ArrayList userList = new ArrayList();

            String[] names = response.getNames();

            for (String name : names) {
                userList.add(new TextContent(name));
            }

            eventQueue.post(new MessageListNotifier(this, roomId, start, userList, errorCode));

        } else if (packet instanceof NotifyListResponse) {
            NotifyListResponse response = (NotifyListResponse) packet;

            // Only ENT_NOTICE notifications produce an event; every other notify type is ignored.
            switch (response.getNotifyType()) {
                case ENT_NOTICE:
                    eventQueue.post(new NoticeEvent(this, response));
                default:
                    break;
            }
        }
    }

    @Override
    public final boolean accept(Packet packet) {
        // Runs before a send packet goes out and writes the encoded body into it. A room target
        // fills a SendMediaMsg through setData with the room id, and a TextContent target fills a
        // SendTextMsg through setText with the username. Returning false, with a state set on the
        // packet, marks the send as failed.
        if (packet instanceof SendMediaMsg || packet instanceof SendTextMsg) {
            HashMap attachment = (HashMap) packet.getAttachment();
            Message2 message = (Message2) attachment.get("message");
            ChatTarget target = message.getTarget();

            if (target instanceof RoomId) {
                RoomId id = (RoomId) target;

                if (message instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) message;
                    // The text passes through KeywordRequest.filterText before it is encoded. The
                    // message's own getData bytes travel separately as the extra field.
                    String text = KeywordRequest.filterText(appConfig.getContext(), textMessage);
                    MessageType type = MessageType.EMT_TEXT;
                    byte[] data = StringUtil.encode(text);
                    byte[] extra = message.getData();

                    ((SendMediaMsg) packet).setData(id.getRoomId(), type, data, extra);

                    return true;
                } else if (message instanceof VoiceMessage) {
                    VoiceMessage voiceMessage = (VoiceMessage) message;
                    ByteArrayOutputStream stream = voiceMessage.getBuffer();
                    MessageType type;
                    byte[] data;

                    // Only a buffered recording is uploaded. A voice message with no buffer leaves
                    // this branch with state 9999 and false.
                    if (stream != null) {
                        UploadFileRequest request = new UploadFileRequest();

                        request.setFile(stream.toByteArray());

                        // future.get() blocks the calling thread until the upload finishes. An
                        // exception here is only printed, and the outcome is then judged solely by
                        // whether the request produced a url.
                        ResultFuture2 future = requestExecutor.sendRequest(request);

                        try {
                            future.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String url = request.getUrl();

                        if (url != null) {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                            ((VoiceMessage) message).setUrl(url);

                            try {
                                // The duration is sent in units of 20 as a two-byte value and
                                // multiplied back by 20 on receipt. For example, 3000 becomes 150
                                // and decodes to 3000, while 3010 also becomes 150 and decodes to
                                // 3000, because integer division drops the remainder.
                                outputStream.write(AppConfig.splitShort((int) (voiceMessage.getDuration() / 20L)));

                                outputStream.write(StringUtil.encode(url));

                                type = MessageType.EMT_VOICEFILE_EX;
                                data = outputStream.toByteArray();

                                ((SendMediaMsg) packet).setData(id.getRoomId(), type, data, message.getData());

                                return true;
                            } catch (IOException e) {
                                e.printStackTrace();

                                packet.setState(9999);

                                return false;
                            }
                        } else {
                            packet.setState(304);
                        }
                    }

                    packet.setState(9999);

                    return false;
                } else if (message instanceof PicMessage) {
                    PicMessage picMessage = (PicMessage) message;
                    byte[] media = picMessage.getImageData();
                    byte[] thumbnail = picMessage.getThumbnail();

                    // A missing image is uploaded as an empty array rather than null. The
                    // thumbnail is compressed first so that its final length is the one written
                    // below.
                    media = media == null ? new byte[0] : media;
                    thumbnail = AppConfig.compressImage(thumbnail);

                    UploadFileRequest request = new UploadFileRequest();

                    request.setFile(media);

                    ResultFuture2 future = requestExecutor.sendRequest(request);

                    try {
                        future.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String url = request.getUrl();

                    if (url != null) {
                        picMessage.setDownloadUrl(url);

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                        byte[] targetBytes = StringUtil.encode(url);
                        // layout: url length (one byte), url, thumbnail length, thumbnail

                        try {
                            // ByteArrayOutputStream.write(int) keeps only the low eight bits, so
                            // the url length field holds values from 0 to 255.
                            outputStream.write(targetBytes.length);
                            outputStream.write(targetBytes);
                            // splitShort gives the thumbnail length as two bytes, which matches
                            // the two bytes deliverChatMessage reads back with combineBytes.
                            outputStream.write(AppConfig.splitShort(thumbnail.length));
                            outputStream.write(thumbnail);

                            MessageType type = MessageType.EMT_PICEX;
                            byte[] data = outputStream.toByteArray();
                            byte[] extra = message.getData();

                            ((SendMediaMsg) packet).setData(id.getRoomId(), type, data, extra);

                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();

                            packet.setState(9999);

                            return false;
                        }
                    } else {
                        packet.setState(304);

                        return false;
                    }
                } else if (message instanceof RichTextMessage) {
                    RichTextMessage richTextMessage = (RichTextMessage) message;
                    // The rich text bytes are sent as they are, with no upload and no extra
                    // framing.
                    byte[] media = richTextMessage.getRichText();

                    ((SendMediaMsg) packet).setData(id.getRoomId(), MessageType.EMT_RICH_TEXT,
                            media, richTextMessage.getData());


                    return true;
                }
            } else if (target instanceof TextContent) {
                // This branch mirrors the room branch step for step, with the same uploads,
                // layouts, states and return values. It differs only in addressing the packet with
                // setText and the contact's username.
                TextContent contact = (TextContent) target;

                if (message instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) message;
                    String text = KeywordRequest.filterText(appConfig.getContext(), textMessage);
                    MessageType type = MessageType.EMT_TEXT;
                    byte[] data = StringUtil.encode(text);
                    byte[] extra = textMessage.getData();
                    ((SendTextMsg) packet).setText(contact.getUsername(), type, data, extra);

                    return true;
                } else if (message instanceof VoiceMessage) {
                    VoiceMessage voiceMessage = (VoiceMessage) message;
                    ByteArrayOutputStream stream = voiceMessage.getBuffer();
                    MessageType type;
                    byte[] data;

                    if (stream != null) {
                        UploadFileRequest request = new UploadFileRequest();

                        request.setFile(stream.toByteArray());

                        ResultFuture2 future = requestExecutor.sendRequest(request);

                        try {
                            future.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String url = request.getUrl();

                        if (url != null) {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                            ((VoiceMessage) message).setUrl(url);

                            try {
                                outputStream.write(AppConfig.splitShort((int) (voiceMessage.getDuration() / 20L)));

                                outputStream.write(StringUtil.encode(url));

                                type = MessageType.EMT_VOICEFILE_EX;
                                data = outputStream.toByteArray();

                                ((SendTextMsg) packet).setText(contact.getUsername(), type, data, voiceMessage.getData());

                                return true;
                            } catch (IOException e) {
                                e.printStackTrace();

                                packet.setState(9999);

                                return false;
                            }
                        } else {
                            packet.setState(304);
                        }
                    }

                    packet.setState(9999);

                    return false;
                } else if (message instanceof PicMessage) {
                    PicMessage picMessage = (PicMessage) message;
                    byte[] media = picMessage.getImageData();
                    byte[] thumbnail = picMessage.getThumbnail();

                    media = media == null ? new byte[0] : media;
                    thumbnail = AppConfig.compressImage(thumbnail);

                    UploadFileRequest request = new UploadFileRequest();

                    request.setFile(media);

                    ResultFuture2 future = requestExecutor.sendRequest(request);

                    try {
                        future.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String url = request.getUrl();

                    if (url != null) {
                        picMessage.setDownloadUrl(url);

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                        byte[] targetBytes = StringUtil.encode(url);
                        // layout: url length (one byte), url, thumbnail length, thumbnail

                        try {
                            outputStream.write(targetBytes.length);
                            outputStream.write(targetBytes);
                            outputStream.write(AppConfig.splitShort(thumbnail.length));
                            outputStream.write(thumbnail);

                            MessageType type = MessageType.EMT_PICEX;
                            byte[] data = outputStream.toByteArray();
                            byte[] extra = message.getData();

                            ((SendTextMsg) packet).setText(contact.getUsername(), type, data, extra);

                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();

                            packet.setState(9999);

                            return false;
                        }
                    } else {
                        packet.setState(304);

                        return false;
                    }
                } else if (message instanceof RichTextMessage) {
                    RichTextMessage richTextMessage = (RichTextMessage) message;
                    byte[] media = richTextMessage.getRichText();

                    ((SendTextMsg) packet).setText(contact.getUsername(), MessageType.EMT_RICH_TEXT,
                            media, richTextMessage.getData());

                    return true;
                }
            }

            // A send packet whose target or message type matches none of the branches above is
            // still accepted, and its body is left unfilled.
            return true;
        } else if (packet instanceof ValueRequest) {
            ValueRequest request = (ValueRequest) packet;
            request.getAttachment();
        }

        // Every packet other than the two send types is accepted unchanged.
        return true;
    }

    @Override
    public final void onSend(Packet packet) {
        // A missing connection and a closed connection are handled the same way: the packet gets
        // state 5 and goes straight back through onReceive, so the failure follows the same type
        // dispatch as a received packet. Only an open connection gets state 1 and the actual send.
        ChatConnection current = connection;

        if (current != null && current.isClosed()) {
            packet.setState(5);

            onReceive(packet);
        } else if (current != null) {
            packet.setState(1);

            current.send(packet);
        } else {
            packet.setState(5);

            onReceive(packet);
        }
    }

    @Override
    public final void onClose() {
        // onClose closes the connection but keeps the reference. Because the connection is then
        // closed, a later onFail will replace it.
        ChatConnection current = connection;

        if (current != null) {
            current.close();
        }
    }

    /**
     * Translates server result codes into the codes this dispatcher reports; 0 stays 0. For
     * example, 33 becomes 400, 17 becomes 501 and 49 becomes 420, while an unlisted code such as 7
     * is returned as it is.
     */
    protected static int mapErrorCode(int code) {
        int errorCode;

        if (code == 0) {
            errorCode = 0;
        } else if (code == 20) {
            errorCode = 505;
        } else if (code == 33) {
            errorCode = 400;
        } else if (code == 34) {
            errorCode = 401;
        } else if (code == 35) {
            errorCode = 402;
        } else if (code == 36) {
            errorCode = 500;
        } else if (code == 37) {
            errorCode = 503;
        } else if (code == 17) {
            errorCode = 501;
        } else if (code == 18) {
            errorCode = 502;
        } else if (code == 40) {
            errorCode = 403;
        } else if (code == 39) {
            errorCode = 404;
        } else if (code == 50) {
            errorCode = 422;
        } else if (code == 49) {
            errorCode = 420;
        } else {
            errorCode = code;
        }

        return errorCode;
    }

    @Override
    public final void onFail(String reason) {
        // The lock on this stops two threads that fail at the same time from each building a
        // connection. The new connection is given this handler, so its packets come back through
        // onReceive.
        synchronized (this) {
            if (connection == null || connection.isClosed()) {
                connection = new ChatConnection(this, account.getAppKey(), appConfig.getServerAddress(),
                        ClientPlatform.ANDROID, account.getUsername(), requestExecutor,
                        settings.getValue("taldelor_version"), appConfig.getContext());

                // connect receives the failure reason, and start is called only after connect
                // returns.
                connection.connect(reason);
                connection.start();
            }
        }
    }

    private void deliverChatMessage(TextContent source, ChatTarget target, MessageType type,
                                    byte[] data, long date, long messageId) {
        Message2 message = null;
        // The sender's send time also serves as the message's order id.
        long orderId = date;

        // The receipt is sent before the duplicate check and before decoding. A repeated or
        // unreadable message is therefore still acknowledged: type 0 for a direct message and 1
        // for a room message.
        if (target instanceof TextContent) {
            Logger.writeLog("", "收到单聊消息，发送回执， messageId - > " + messageId);
            sendReceipt((byte) 0, messageId);
        } else if (target instanceof RoomId) {
            Logger.writeLog("", "收到聊天室消息，发送回执， messageId - > " + messageId);
            sendReceipt((byte) 1, messageId);
        }

        // drop messages already delivered recently
        for (long existId : recentMessageIds) {
            if (existId == messageId) {
                return;
            }
        }

        // The id is recorded before decoding, so a message that then fails to parse is still
        // treated as seen. Once slot 99 has been written, the index wraps to 0 and overwrites the
        // oldest id.
        recentMessageIds[recentIndex++] = messageId;
        if (recentIndex >= recentMessageIds.length) {
            recentIndex = 0;
        }

        switch (type) {
            case EMT_TEXT:
                // The random UUID is only temporary. Every message that survives the switch gets
                // its id replaced with "n" plus the server message id.
                message = new TextMessage(UUID.randomUUID().toString(), orderId, target, source);
                ((TextMessage) message).setText(StringUtil.decode(data));
                break;

            case EMT_PICEX:
                try {
                    message = new PicMessage(UUID.randomUUID().toString(), orderId, target, source);

                    // Layout: byte 0 is the unsigned url length L, the url occupies bytes 1 to L,
                    // bytes L+1 and L+2 hold the thumbnail length, and the thumbnail starts at
                    // L+3. For L = 10, the url is bytes 1 to 10, the length is in bytes 11 and 12,
                    // and the thumbnail starts at byte 13.
                    int targetLength = data[0] & 0xff;
                    String targetString = StringUtil.decodeRange(data, 1, targetLength);
                    // 2个字节来表示
                    int thumbnailLength = AppConfig.combineBytes(data[1 + targetLength],
                            data[1 + targetLength + 1]);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    // The bytes stored here as image data are the thumbnail, and the url goes into
                    // the download url. A short array throws, which the catch turns into a silent
                    // drop.
                    outputStream.write(data, 1 + targetLength + 2, thumbnailLength);

                    ((PicMessage)message).setImageData(outputStream.toByteArray());
                    ((PicMessage)message).setDownloadUrl(targetString);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;

            case EMT_VOICEFILE_EX:
                try {
                    message = new VoiceMessage(UUID.randomUUID().toString(), orderId, target, source);

                    ((VoiceMessage) message).setDuration(AppConfig.combineBytes(data[0], data[1]) * 20);
                    ((VoiceMessage) message).setUrl(StringUtil.decodeRange(data, 2, data.length - 2));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;

            case EMT_RICH_TEXT:
                message = new RichTextMessage(UUID.randomUUID().toString(), orderId, target, source);
                ((RichTextMessage) message).setRichText(data);
                break;

            case EMT_MIX_TEXT:
                ByteBuffer buffer;

                try {
                    // All the mixed formats are little-endian with unsigned two-byte length
                    // prefixes. Here that means the text length, the text, the extra length and
                    // the extra. Reading past the end throws BufferUnderflowException, which is
                    // caught, and the message is dropped.
                    buffer = ByteBuffer.wrap(data, 0, data.length);

                    buffer.order(ByteOrder.LITTLE_ENDIAN);

                    byte[] textData = new byte[buffer.getShort() & 0xffff];
                    byte[] extraData;

                    buffer.get(textData, 0, textData.length);

                    extraData = new byte[buffer.getShort() & 0xffff];

                    buffer.get(extraData, 0, extraData.length);

                    message = new TextMessage(UUID.randomUUID().toString(), orderId, target, source);

                    ((TextMessage) message).setText(StringUtil.decode(textData));
                    ((TextMessage) message).setData(extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                break;

            case EMT_MIX_PICEX:
                try {
                    message = new PicMessage(UUID.randomUUID().toString(), orderId, target, source);

                    buffer = ByteBuffer.wrap(data, 0, data.length);

                    buffer.order(ByteOrder.LITTLE_ENDIAN);

                    // The leading short is read and discarded. It is followed by a one-byte url
                    // length, the url, then a picture and a thumbnail, each preceded by a two-byte
                    // length.
                    buffer.getShort();
                    byte[] targetData = new byte[buffer.get() & 0xff];
                    buffer.get(targetData, 0, targetData.length);
                    byte[] pictureData = new byte[buffer.getShort() & 0xffff];
                    buffer.get(pictureData, 0, pictureData.length);
                    byte[] thumbnailData = new byte[buffer.getShort() & 0xffff];
                    buffer.get(thumbnailData, 0, thumbnailData.length);

                    ((PicMessage) message).setImageData(pictureData);
                    ((PicMessage) message).setDownloadUrl(StringUtil.decode(targetData));
                    ((PicMessage) message).setThumbnail(thumbnailData);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;

            case EMT_MIX_VOICEFILE_EX:
                try {
                    message = new VoiceMessage(UUID.randomUUID().toString(), orderId, target, source);

                    buffer = ByteBuffer.wrap(data, 0, data.length);

                    buffer.order(ByteOrder.LITTLE_ENDIAN);

                    // The first short counts the duration field plus the url, so the url is two
                    // bytes shorter than this value. For example, 12 means 10 url bytes. A value
                    // below 2 cannot hold the duration, so the message is dropped.
                    int urlLength = buffer.getShort() & 0xffff;
                    int durationValue = buffer.getShort() & 0xffff;
                    if (urlLength < 2) {
                        return;
                    }
                    byte[] urlData = new byte[urlLength - 2];

                    buffer.get(urlData, 0, urlData.length);

                    byte[] voiceExtra = new byte[buffer.getShort() & 0xffff];

                    buffer.get(voiceExtra, 0, voiceExtra.length);

                    ((VoiceMessage) message).setDuration(durationValue * 20);
                    ((VoiceMessage) message).setUrl(StringUtil.decode(urlData));
                    ((VoiceMessage) message).setData(voiceExtra);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                break;

            case EMT_MIX_RICH_TEXT:
                try {
                    message = new RichTextMessage(UUID.randomUUID().toString(), orderId, target, source);

                    buffer = ByteBuffer.wrap(data, 0, data.length);

                    buffer.order(ByteOrder.LITTLE_ENDIAN);

                    byte[] richData = new byte[buffer.getShort() & 0xffff];
                    buffer.get(richData, 0, richData.length);
                    byte[] extraData2 = new byte[buffer.getShort() & 0xffff];
                    buffer.get(extraData2, 0, extraData2.length);

                    ((RichTextMessage) message).setRichText(richData);
                    ((RichTextMessage) message).setData(extraData2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            // Notify payloads and unknown types produce no message and no event. Their receipt has
            // already been sent.
            case EMT_NOTIFY:
                return;
            default:
                return;
        }

        if (message == null) {
            return;
        }

        // Uses the same "n" plus number scheme as handleReply, so ids from both sent and received
        // messages share one format.
        final String id = "n" + messageId;

        message.setMessageId(id);

        eventQueue.post(new DeliverEvent(this, message));
    }

    /**
     * Completes a sent message from the server's reply. A reply with no attached message is
     * ignored.
     */
    private void handleReply(int ret, int errcode, long sequence, Message2 message, long stamp) {
        if (message == null) {
            return;
        }

        int code;

        // A nonzero ret always reports 304, whatever errcode says. For example, ret 0 with errcode
        // 34 reports 401.
        if (ret == 0) {
            code = mapErrorCode(errcode);
        } else {
            code = 304;
        }

        // The server's stamp replaces the message's create time and its sequence becomes the
        // message id, before listeners see the ReplyEvent.
        message.setCreateTime(stamp);
        message.setMessageId("n" + sequence);

        eventQueue.post(new ReplyEvent(this, message, code));
    }

    private void sendReceipt(byte type, long messageId) {
        // Each receipt is a fresh copy of the registered template packet, carrying the chat type
        // and the acknowledged message id.
        ActionRequest request = (ActionRequest) com.taldelor.api.net.MessageType.C2U_NOTIFY_MSG_RECEIPT_API.copyPacket();
        request.setTypeAndValue(type, messageId);
        // Goes through onSend. With no open connection the receipt gets state 5 and is fed back
        // into onReceive instead of being sent.
        onSend(request);
    }

    private void handleNotice(Message2 message) {
        if (message == null) {
            return;
        }

        // A MessageEvent is posted for the message as given to handleNotice.
        eventQueue.post(new MessageEvent(this, message));
    }
}
