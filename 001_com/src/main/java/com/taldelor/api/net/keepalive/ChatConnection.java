package com.taldelor.api.net.keepalive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.app.RequestExecutor;
import com.taldelor.api.net.MessageType;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketHandler;
import com.taldelor.api.net.model.ClientPlatform;
import com.taldelor.api.net.model.PacketType;
import com.taldelor.api.net.packet.AuthResponse;
import com.taldelor.api.net.packet.ChannelRequest;
import com.taldelor.api.net.packet.FlagResponse;
import com.taldelor.api.net.packet.LoginRequest;
import com.taldelor.api.net.packet.StringResponse;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.wrapper.IntBox;
import com.taldelor.api.net.wrapper.IntHolder;
import com.taldelor.api.net.wrapper.ObjectHolder;
import com.taldelor.api.utils.DesCipher;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 与聊天服务器的长连接，负责登录、收发协议包、超时检测和心跳
 * <p>
 * One instance serves one login. start() connects and logs in on a reader thread; once the login
 * has succeeded a writer thread sends the queued packets one at a time. The PacketHandler gets:
 * <ul>
 * <li>an IntHolder with the login result, 0 for success;</li>
 * <li>every packet received, a response with the request it answers as its parent;</li>
 * <li>a request that could not be sent or was not answered, with a nonzero state;</li>
 * <li>an IntBox with the reason when the connection ends on purpose: 0 closed by the client, 303
 * logged in elsewhere;</li>
 * <li>an ObjectHolder when an established connection is lost, so that it can log in again.</li>
 * </ul>
 * Login: LoginRequest, answered by an AuthResponse with kind 0, a 16-character ticket, the session
 * key encrypted with cipherKey and the base URL of the HTTP services; then ChannelRequest with the
 * ticket, answered by a FlagResponse with mode 0; then the client-online notice.
 */
public final class ChatConnection implements Runnable {
    /**
     * Protocol tag of this client: every packet template carries it as its raw data.
     */
    public static final byte[] SERVER_TAG = StringUtil.encode("taldelor-im-2");

    /**
     * Tag of the first protocol generation, whose ids are 4-byte ints.
     */
    public static final byte[] legacyHeader = ProtocolHeaders.protocolHeader;

    /**
     * Same tag as legacyHeader; a room message of that generation names its sender as host.
     */
    public static final byte[] HEADER = ProtocolHeaders.protocolHeader;

    /**
     * Tag whose templates decode the packets received.
     */
    public static byte[] key = SERVER_TAG;

    /**
     * Kind of server this build talks to.
     */
    public static final byte[] defaultToken = SERVER_TAG;

    /**
     * Kind of the host-room server; a session of that kind enters rooms as host rooms.
     */
    public static final byte[] fallbackCode = StringUtil.encode("taldelor-host-room");

    /**
     * Key of the app's channel: the MD5 hex of the app key, set when a connection is made. The
     * session key arrives encrypted with it, and HttpRequester decrypts its request key with it.
     */
    public static byte[] cipherKey;

    /**
     * Main-thread handler on which the timeout and keep-alive receivers are registered.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * State given to a request that could not be sent, as MessageDispatcher.onSend does.
     */
    private static final int STATE_UNSENT = 5;

    /**
     * Login result when the server cannot be reached or stops answering.
     */
    private static final int CODE_NETWORK = 304;

    /**
     * Reason given when the server ends the session because the user logged in elsewhere.
     */
    private static final int CODE_KICKED = 303;

    /**
     * Types of the requests that a response answers; built once from the templates.
     */
    private static Set<Integer> answeredTypes;

    private final PacketHandler packetHandler;
    private final String appKey;
    private final String serverAddress;
    private final ClientPlatform platform;
    private final String userId;
    private final RequestExecutor requestExecutor;
    private final String version;
    final Context context;
    /**
     * Shared by the reader and writer threads; pendingPackets is guarded by its own lock.
     */
    final Session session = new Session();

    private final LinkedBlockingQueue<Packet> outbox = new LinkedBlockingQueue<Packet>();
    private final TimeoutReceiver timeoutReceiver;
    private final KeepAliveReceiver keepAliveReceiver;
    private SocketConnection socket;
    private LoginRequest loginRequest;
    private byte[] sessionKey;
    private String password = "";
    /**
     * Changed only through nextSequence, by the login thread and the writer.
     */
    private int sequence = 0;
    /**
     * Cleared by setActive(false) or end; either makes the connection closed.
     */
    private volatile boolean active = true;
    private volatile boolean loggedIn = false;
    /**
     * Guarded by this; set once, by end.
     */
    private boolean ended = false;

    /**
     * @param packetHandler   receives results and packets
     * @param appKey          app key, sent with the login
     * @param serverAddress   chat server as host:port
     * @param platform        platform of this client
     * @param userId          user to log in
     * @param requestExecutor HTTP executor, given the session keys and base URL after login
     * @param version         client version sent with the login, may be null
     * @param context         context for the alarms and the device id
     */
    public ChatConnection(PacketHandler packetHandler, String appKey, String serverAddress, ClientPlatform platform,
            String userId, RequestExecutor requestExecutor, String version, Context context) {
        this.packetHandler = packetHandler;
        this.appKey = appKey;
        this.serverAddress = serverAddress;
        this.platform = platform;
        this.userId = userId;
        this.requestExecutor = requestExecutor;
        // Null becomes an empty string, so login sends an empty version rather than null.
        this.version = version == null ? "" : version;
        this.context = context;
        this.timeoutReceiver = new TimeoutReceiver(this);
        this.keepAliveReceiver = new KeepAliveReceiver(this);
        // cipherKey is static: each new connection replaces it for every user, HttpRequester
        // included.
        cipherKey = AppConfig.md5Digest(StringUtil.encode(appKey));
    }

    /**
     * Sets the password sent with the login; null sends an empty one. Call before start.
     */
    public final void connect(String password) {
        this.password = password == null ? "" : password;
    }

    /**
     * Connects and logs in on a new thread.
     */
    public final void start() {
        // Every call starts a new login thread, so call this once per instance.
        new Thread(this, "taldelor-connection").start();
    }

    public final boolean isClosed() {
        return !active || ended;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Queues a packet; it is sent after the login. On a closed connection the packet goes back to
     * the handler at once as unsent.
     */
    public final void send(Packet packet) {
        if (isClosed()) {
            fail(packet);
            return;
        }
        outbox.offer(packet);
    }

    /**
     * Ends the connection on the client's request; the handler gets an IntBox with 0.
     */
    public final void close() {
        end(0, false);
    }

    /**
     * Called when a request waited too long for its answer: the connection is dropped and, if it
     * was logged in, the handler is asked to log in again.
     *
     * @param lost true when the link is taken as lost
     */
    public final void onTimeout(boolean lost) {
        Logger.writeLog("", "connection timeout");
        end(CODE_NETWORK, lost);
    }

    /**
     * Queues the client-online notice that keeps the session alive.
     */
    final void sendHeartbeat() {
        if (loggedIn && !isClosed()) {
            send(MessageType.C2U_NOTIFY_CLIENT_ONLINE_API.copyPacket());
        }
    }

    @Override
    public final void run() {
        int code;
        try {
            int split = serverAddress.lastIndexOf(':');
            socket = new SocketConnection();
            // The address is split at the last colon: "h:8080" gives host "h" and port 8080. With
            // no colon the split is -1, substring throws and the login fails with CODE_NETWORK.
            socket.onConnectFail(serverAddress.substring(0, split), Integer.parseInt(serverAddress.substring(split + 1).trim()));
            code = login();
        } catch (Exception e) {
            Logger.writeLog("", "login failed: " + e.getMessage());
            code = CODE_NETWORK;
        }
        // end reports nothing while loggedIn is false, so the IntHolder below is the only report
        // here; a login cut short by close reports CODE_NETWORK, not 0.
        if (code != 0 || isClosed()) {
            end(code, false);
            IntHolder result = new IntHolder();
            result.setValue(code == 0 ? CODE_NETWORK : code);
            packetHandler.onReceive(result);
            return;
        }
        // Locked with end, so either end sees loggedIn and stops the checks, or this block sees
        // ended and starts nothing.
        synchronized (this) {
            // closed while logging in: end has run and reported nothing, so nothing is started
            if (ended) {
                return;
            }
            loggedIn = true;
            timeoutReceiver.startTimeoutCheck(context);
            keepAliveReceiver.startKeepAlive(context);
        }
        // The writer starts only now, so packets sent during the login wait in the outbox.
        new Thread(new Writer(), "taldelor-writer").start();
        IntHolder result = new IntHolder();
        result.setValue(0);
        packetHandler.onReceive(result);

        while (!isClosed()) {
            Packet packet;
            try {
                // A null packet is skipped; the loop ends only when the connection closes or
                // receiving throws.
                packet = socket.receive();
            } catch (Exception e) {
                Logger.writeLog("", "receive failed: " + e.getMessage());
                end(CODE_NETWORK, true);
                return;
            }
            if (packet != null) {
                dispatch(packet);
            }
        }
    }

    /**
     * @return 0 when logged in, else the code the server gave
     */
    private int login() throws Exception {
        loginRequest = (LoginRequest) MessageType.C2L_REQ_LOGIN_API.copyPacket();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The credential is the MD5 of userId followed by appKey.
        loginRequest.setCredentials(AppConfig.md5Digest(StringUtil.encode(userId + appKey)), (byte) platform.ordinal(),
                userId, password, appKey, (byte) 0, deviceId == null ? "" : deviceId, version);
        // loginRequest goes out without a key because sessionKey is still null.
        write(loginRequest);
        AuthResponse auth = (AuthResponse) await(AuthResponse.class);
        if (auth.getKind() != 0) {
            return auth.getKind();
        }
        // The salt is the session key encrypted with cipherKey. The salt is also
        // the HTTP key: HttpRequester sends it as text and decrypts it with cipherKey into the key
        // of its request bodies; answers come back encrypted with the session key.
        sessionKey = DesCipher.decrypt(cipherKey, auth.getKey());
        requestExecutor.setKey(auth.getKey());
        requestExecutor.setBaseUrl(auth.getName2());
        requestExecutor.setIv(sessionKey);

        ChannelRequest channel = (ChannelRequest) MessageType.C2U_REQ_LOGIN_API.copyPacket();
        byte[] ticket = new byte[16];
        byte[] name = StringUtil.encode(auth.getName());
        // The ticket is always 16 bytes: a longer name is cut, a shorter one is padded with zero
        // bytes. A 10-byte name leaves 6 zeros.
        System.arraycopy(name, 0, ticket, 0, Math.min(name.length, ticket.length));
        channel.setFields(ticket, userId, new byte[] { (byte) platform.ordinal() });
        write(channel);
        FlagResponse flag = (FlagResponse) await(FlagResponse.class);
        if (flag.getMode() != 0) {
            return flag.getMode();
        }
        // Sent directly rather than queued, because the writer is not running yet.
        write(MessageType.C2U_NOTIFY_CLIENT_ONLINE_API.copyPacket());
        return 0;
    }

    /**
     * Reads until a packet of the given class arrives; others met during the login are dropped.
     */
    private Packet await(Class type) throws Exception {
        while (!isClosed()) {
            Packet packet = socket.receive();
            // A packet of the expected class that fails to decode is also skipped, and the wait
            // goes on.
            if (packet != null && type.isInstance(packet) && decode(packet)) {
                return packet;
            }
        }
        throw new IllegalStateException("closed");
    }

    private void write(Packet packet) {
        packet.setFlags(nextSequence());
        // Packets written before the AuthResponse go out without a session key.
        if (sessionKey != null) {
            packet.setKey(sessionKey);
        }
        socket.send(packet);
    }

    private synchronized int nextSequence() {
        // The header holds the sequence in 16 bits.
        sequence = sequence % 0xffff + 1;
        return sequence;
    }

    private boolean decode(Packet packet) {
        // Only packets marked ENCRYPT take the session key; others decrypt with whatever key they
        // carry.
        if (packet.getEncryptType() == PacketType.ENCRYPT) {
            packet.setKey(sessionKey);
        }
        try {
            packet.decrypt();
        } catch (Exception e) {
            Logger.writeLog("", "bad packet " + packet.getType() + ": " + e.getMessage());
            return false;
        }
        if (packet.getState() == Packet.STATE_ERROR) {
            return false;
        }
        packet.setState(Packet.STATE_DECRYPTED);
        return true;
    }

    private void dispatch(Packet packet) {
        if (!decode(packet)) {
            return;
        }
        if (packet instanceof StringResponse) {
            // the server logged this user out because of a login elsewhere
            end(CODE_KICKED, false);
            return;
        }
        // A response names the type of the request it answers; the same test builds answeredTypes.
        int requestType = packet.getCommandId();
        if (requestType != 0 && requestType != packet.getType()) {
            Packet request;
            synchronized (session.pendingPackets) {
                // The key uses the request type and the sequence echoed in the response, the same
                // key the writer stored the request under.
                request = session.pendingPackets.remove(pendingKey(requestType, packet.getFlags()));
            }
            // an answer to a request that already failed is dropped
            if (request == null) {
                return;
            }
            packet.setParent(request);
        }
        packetHandler.onReceive(packet);
    }

    private void fail(Packet packet) {
        packet.setState(STATE_UNSENT);
        packetHandler.onReceive(packet);
    }

    /**
     * Closes once: stops the checks, fails every waiting and queued request, then reports.
     */
    private void end(int reason, boolean reconnect) {
        boolean started;
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
            active = false;
            started = loggedIn;
        }
        // The checks run only after a successful login, so they are stopped only then.
        if (started) {
            timeoutReceiver.stopTimeoutCheck(context);
            keepAliveReceiver.stopKeepAlive(context);
        }
        if (socket != null) {
            socket.close();
        }
        List<Packet> failed = new ArrayList<Packet>();
        synchronized (session.pendingPackets) {
            failed.addAll(session.pendingPackets.values());
            session.pendingPackets.clear();
        }
        // Queued packets that were never sent are failed together with those still awaiting an
        // answer.
        outbox.drainTo(failed);
        for (Packet packet : failed) {
            fail(packet);
        }
        // Before login, run reports the result itself through an IntHolder.
        if (!started) {
            return;
        }
        if (reconnect) {
            // The original login request goes back so the handler can log in again with it.
            packetHandler.onReceive(new ObjectHolder(loginRequest));
        } else {
            IntBox box = new IntBox();
            box.setValue(reason);
            packetHandler.onReceive(box);
        }
    }

    private static String pendingKey(int requestType, int sequence) {
        return requestType + "#" + sequence;
    }

    /**
     * Built lazily, once, from every template; static synchronized so concurrent callers build it
     * once.
     */
    private static synchronized boolean isAnswered(int requestType) {
        if (answeredTypes == null) {
            Set<Integer> types = new HashSet<Integer>();
            for (MessageType messageType : MessageType.values()) {
                Packet template = messageType.copyPacket();
                // A template counts as a response when its command id is nonzero and differs from
                // its own type; that id is a request type that gets an answer.
                if (template != null && template.getCommandId() != 0 && template.getCommandId() != template.getType()) {
                    types.add(Integer.valueOf(template.getCommandId()));
                }
            }
            answeredTypes = types;
        }
        return answeredTypes.contains(Integer.valueOf(requestType));
    }

    /**
     * Requests sent and still waiting for their answer, keyed by request type and sequence.
     */
    static final class Session {
        final HashMap<String, Packet> pendingPackets = new HashMap<String, Packet>();
    }

    /**
     * Sends the queued packets in order. The handler's accept fills each packet first and may
     * refuse it, in which case the packet goes back to the handler with the state accept set.
     */
    private final class Writer implements Runnable {
        @Override
        public final void run() {
            while (!isClosed()) {
                Packet packet;
                try {
                    // The one-second poll lets the loop notice a closed connection within about a
                    // second.
                    packet = outbox.poll(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                if (packet == null) {
                    continue;
                }
                // A refused packet is handed back without being sent or waited for.
                if (!packetHandler.accept(packet)) {
                    packetHandler.onReceive(packet);
                    continue;
                }
                boolean answered = isAnswered(packet.getType());
                String key;
                // The request is stored before it is sent, so an answer that comes back at once
                // still finds it; setting the sequence and building the key under the same lock
                // keeps them in step.
                synchronized (session.pendingPackets) {
                    packet.setFlags(nextSequence());
                    packet.setTimestamp(System.currentTimeMillis());
                    key = pendingKey(packet.getType(), packet.getFlags());
                    if (answered) {
                        session.pendingPackets.put(key, packet);
                    }
                }
                try {
                    packet.setKey(sessionKey);
                    socket.send(packet);
                } catch (Exception e) {
                    Logger.writeLog("", "send failed: " + e.getMessage());
                    end(CODE_NETWORK, true);
                    // end fails the waiting requests; this one is failed here unless it did
                    boolean waiting;
                    synchronized (session.pendingPackets) {
                        waiting = session.pendingPackets.remove(key) != null;
                    }
                    if (!answered || waiting) {
                        fail(packet);
                    }
                    return;
                }
            }
        }
    }
}
