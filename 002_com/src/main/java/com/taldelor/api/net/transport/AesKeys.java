package com.taldelor.api.net.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketFactory;
import com.taldelor.api.net.PacketWriter;
import com.taldelor.api.net.holders.FlagHolder;
import com.taldelor.api.net.holders.LevelHolder;
import com.taldelor.api.net.holders.ScoreHolder;
import com.taldelor.api.net.message.Platform;
import com.taldelor.api.net.packet.EmptyRequest;
import com.taldelor.api.net.packet.HeartbeatRequest;
import com.taldelor.api.net.packet.L2cLoginResponse;
import com.taldelor.api.net.packet.LevelScorePacket;
import com.taldelor.api.net.packet.MessageSendRequest;
import com.taldelor.api.net.packet.NameReply;
import com.taldelor.api.net.packet.TextRequest;
import com.taldelor.api.utils.DesCipher;
import com.taldelor.api.utils.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Selector;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One login session of an API: logs in through the login server, keeps the connection to the chat
 * server and carries the packets of the voice servers. Every packet read, every reply and every
 * request that fails goes to the owner's enqueue; each instance is started once and, once closed,
 * stays closed.
 * <p>
 * Login: a fresh random key (encryptKey) goes to the login server with the user's credentials in
 * C2L_REQ_LOGIN_API. L2C_RESP_LOGIN_API answers with the session, the chat server address, the
 * session key encrypted with encryptKey and the domain of the HTTP interface. The session is then
 * opened on the chat server with C2U_REQ_LOGIN_API, whose reply gives the result and the user id.
 * Packets carrying a host (those for voice servers) go through the selector thread; the rest go
 * to the chat server, each request being failed if its reply does not come within REPLY_TIMEOUT.
 */
public final class AesKeys {

	/** Version of the voice login, sent in C2V_REQ_LOGIN. */
	public static final int PROTOCOL_VERSION = 1;

	/**
	 * The client's key of the current login. The login server encrypts the session key with it,
	 * and the HTTP queue decrypts its key with it.
	 */
	public static volatile byte[] encryptKey;

	private static final int KEY_LENGTH = 24;
	private static final long REPLY_TIMEOUT = 30 * 1000;
	private static final long KEEP_ALIVE_PERIOD = 30 * 1000;

	/** Packet.getState values: 0 done, 3 failed to decode, 5 not sent for want of a connection. */
	private static final int STATE_DONE = 0;
	private static final int STATE_FAILED = 3;
	private static final int STATE_CLOSED = 5;

	/** Login results, as in TaldelorStatusCode. */
	private static final int STATUS_TIMEOUT = 300;
	private static final int STATUS_LOGIN_FAILED = 302;
	private static final int STATUS_FORCE_LOGOUT = 303;
	private static final int STATUS_NETWORK_DISCONNECTED = 304;

	private final PacketWriter owner;
	private final String appKey;
	private final String packageName;
	private final Platform platform;
	private final String username;
	private final AbsHttpQueue httpQueue;
	private final String version;
	private final Context context;

	private String password;
	private volatile boolean closed = false;
	private volatile boolean loggedIn = false;
	private boolean started = false;
	private long session;
	private byte[] sessionKey;
	private int sequence = 0;

	private SocketConnection connection;
	private SelectorThread voiceThread;
	private Thread writer;
	private final Timer timer = new Timer("taldelor-timer", true);
	private final LinkedBlockingQueue<Packet> outgoing = new LinkedBlockingQueue<Packet>();
	/** Sent requests waiting for their reply, by type and sequence, with the time sent. */
	private final Map<String, Packet> pending = new HashMap<String, Packet>();
	private final Map<String, Long> sentTimes = new HashMap<String, Long>();

	public AesKeys(PacketWriter owner, String appKey, String packageName, Platform platform, String username,
			AbsHttpQueue httpQueue, String version, Context context) {
		this.owner = owner;
		this.appKey = appKey;
		this.packageName = packageName;
		this.platform = platform;
		this.username = username;
		this.httpQueue = httpQueue;
		this.version = version;
		this.context = context;
	}

	/**
	 * Sets the credential the user logs in with, the value given to TaldelorAPI.login.
	 */
	public final void setPassword(String password) {
		this.password = password;
	}

	public final long getSession() {
		return session;
	}

	public final boolean isClosed() {
		return closed;
	}

	public final boolean isConnected() {
		return loggedIn && !closed;
	}

	/**
	 * Logs in on a background thread; the result reaches the owner as a FlagHolder carrying the
	 * login code.
	 */
	public final synchronized void start() {
		if (started || closed) {
			return;
		}
		started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = login();
				FlagHolder result = new FlagHolder();
				result.setValue(code);
				owner.enqueue(result);
				if (code == 0) {
					readLoop();
				} else {
					shutdown(false, code);
				}
			}
		}, "taldelor-login").start();
	}

	/**
	 * Queues a packet. Packets queued before the login ends are sent once it succeeds, and failed
	 * if it does not.
	 */
	public final void send(Packet packet) {
		if (closed) {
			fail(packet, STATE_CLOSED);
			return;
		}
		outgoing.offer(packet);
	}

	/**
	 * Logs out and closes every connection. The owner then gets a ScoreHolder for the
	 * disconnection and a LevelHolder with logout code 0.
	 */
	public final void close() {
		if (closed) {
			return;
		}
		if (loggedIn) {
			try {
				HeartbeatRequest logout = (HeartbeatRequest) PacketFactory.C2U_REQ_LOGOUT_API.copyPacket();
				write(logout);
			} catch (Exception e) {
				Log.d("", "logout request not sent: " + e.getMessage());
			}
		}
		shutdown(true, 0);
	}

	private int login() {
		String host = ServerAddress.loginIp;
		int port = ServerAddress.loginPort;
		if (host == null || host.length() == 0) {
			Log.e("", "login server address is not set");
			return STATUS_LOGIN_FAILED;
		}
		if (!isNetworkAvailable()) {
			return STATUS_NETWORK_DISCONNECTED;
		}
		byte[] clientKey = new byte[KEY_LENGTH];
		new SecureRandom().nextBytes(clientKey);
		encryptKey = clientKey;
		try {
			// login server: credentials in, chat server address and session key out
			SocketConnection loginConnection = new SocketConnection();
			L2cLoginResponse grant;
			try {
				loginConnection.connect(host, port);
				MessageSendRequest request = (MessageSendRequest) PacketFactory.C2L_REQ_LOGIN_API.copyPacket();
				request.initialize(clientKey, (byte) platform.ordinal(), username, password, appKey,
						(byte) PROTOCOL_VERSION, packageName, version);
				loginConnection.send(request);
				grant = (L2cLoginResponse) awaitPacket(loginConnection, L2cLoginResponse.class, null);
			} finally {
				loginConnection.close();
			}
			if (grant.getResult() != 0) {
				Log.d("", "login refused: " + grant.getResult());
				return STATUS_LOGIN_FAILED;
			}
			session = grant.getSession();
			sessionKey = DesCipher.decrypt(clientKey, grant.getSessionKey());
			httpQueue.setKeys(grant.getSessionKey());
			httpQueue.setDecryptKeys(sessionKey);
			httpQueue.setDomain(grant.getApiDomain());

			// chat server: the session is opened with its id and the user name
			SocketConnection chat = new SocketConnection();
			synchronized (this) {
				if (closed) {
					return STATUS_NETWORK_DISCONNECTED;
				}
				connection = chat;
			}
			chat.connect(grant.getChatHost(), grant.getChatPort());
			TextRequest open = (TextRequest) PacketFactory.C2U_REQ_LOGIN_API.copyPacket();
			byte[] sessionBytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(session).array();
			open.initialize(sessionBytes, username, new byte[] { (byte) platform.ordinal() });
			write(open);
			LevelScorePacket reply = (LevelScorePacket) awaitPacket(chat, LevelScorePacket.class, sessionKey);
			if (reply.getLevel() != 0) {
				Log.d("", "chat login refused: " + reply.getLevel());
				return STATUS_LOGIN_FAILED;
			}
			// the dispatcher keeps the user id as its sequence
			owner.setSequence(reply.getTimestamp());
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return STATUS_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			return STATUS_NETWORK_DISCONNECTED;
		}
		synchronized (this) {
			if (closed) {
				return STATUS_NETWORK_DISCONNECTED;
			}
			loggedIn = true;
			try {
				voiceThread = new SelectorThread(Selector.open(), owner, session, sessionKey, timer);
				voiceThread.start();
			} catch (IOException e) {
				Log.e("", "voice transport unavailable", e);
			}
			writer = new Thread(new Runnable() {
				@Override
				public void run() {
					writeLoop();
				}
			}, "taldelor-writer");
			writer.start();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					keepAlive();
					expireRequests();
				}
			}, KEEP_ALIVE_PERIOD, KEEP_ALIVE_PERIOD);
		}
		return 0;
	}

	/**
	 * False only when the device reports no active network; without a context it is not checked.
	 */
	private boolean isNetworkAvailable() {
		if (context == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return true;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads until a packet of the wanted type arrives, skipping any other; the socket's read
	 * timeout bounds the wait.
	 */
	private static Packet awaitPacket(SocketConnection from, Class<?> type, byte[] key) throws Exception {
		for (;;) {
			Packet packet = from.receive();
			if (packet == null || !type.isInstance(packet)) {
				continue;
			}
			packet.setKey(key);
			packet.decode();
			if (packet.getState() == STATE_FAILED) {
				throw new IOException("undecodable reply " + packet.getType());
			}
			return packet;
		}
	}

	private void writeLoop() {
		while (!closed) {
			Packet packet;
			try {
				packet = outgoing.take();
			} catch (InterruptedException e) {
				break;
			}
			if (packet.getHost() != null) {
				// voice server packet: the selector thread connects on demand
				SelectorThread voice = voiceThread;
				if (voice == null) {
					fail(packet, STATE_CLOSED);
					continue;
				}
				try {
					packet.setSequence(nextSequence());
					packet.setKey(sessionKey);
					voice.send(packet.getHost(), packet.getPort(), packet);
				} catch (Exception e) {
					e.printStackTrace();
					fail(packet, STATE_CLOSED);
				}
				continue;
			}
			// message packets upload their media here; a false result has set the failure state
			try {
				if (!owner.prepare(packet)) {
					owner.enqueue(packet);
					continue;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				fail(packet, STATE_FAILED);
				continue;
			}
			try {
				write(packet);
			} catch (Exception e) {
				e.printStackTrace();
				fail(packet, STATE_CLOSED);
				shutdown(false, STATUS_NETWORK_DISCONNECTED);
			}
		}
		// whatever is still queued will never be sent
		Packet left;
		while ((left = outgoing.poll()) != null) {
			fail(left, STATE_CLOSED);
		}
	}

	/**
	 * Numbers the packet, records it when it awaits a reply, and writes it to the chat server.
	 */
	private void write(Packet packet) throws Exception {
		SocketConnection chat = connection;
		if (chat == null) {
			throw new IOException("not connected");
		}
		synchronized (pending) {
			packet.setSequence(nextSequence());
			if (packet.isEncrypted()) {
				String key = packet.getType() + "-" + packet.getSequence();
				pending.put(key, packet);
				sentTimes.put(key, System.currentTimeMillis());
			}
		}
		packet.setKey(sessionKey);
		chat.send(packet);
	}

	/**
	 * Sequence numbers travel as 16 bits and are shared by the chat and voice packets.
	 */
	private int nextSequence() {
		synchronized (pending) {
			sequence = (sequence + 1) & 0xffff;
			return sequence;
		}
	}

	private void readLoop() {
		while (!closed) {
			Packet packet;
			try {
				SocketConnection chat = connection;
				if (chat == null) {
					break;
				}
				packet = chat.receive();
			} catch (SocketTimeoutException e) {
				// nothing arrived for a while; the keep-alive holds the session open
				continue;
			} catch (Exception e) {
				if (!closed) {
					e.printStackTrace();
					shutdown(false, STATUS_NETWORK_DISCONNECTED);
				}
				break;
			}
			if (packet == null) {
				continue;
			}
			try {
				packet.setKey(sessionKey);
				packet.decode();
			} catch (Exception e) {
				Log.e("", "undecodable packet " + packet.getType(), e);
				continue;
			}
			if (packet.getState() == STATE_FAILED) {
				Log.e("", "undecodable packet " + packet.getType());
				continue;
			}
			packet.setState(STATE_DONE);
			Packet request;
			synchronized (pending) {
				String key = packet.getVersion() + "-" + packet.getSequence();
				request = pending.remove(key);
				sentTimes.remove(key);
			}
			if (request != null) {
				request.setState(STATE_DONE);
				packet.setParent(request);
			}
			if (packet instanceof NameReply) {
				// the server ended this session, usually for a login elsewhere
				shutdown(false, STATUS_FORCE_LOGOUT);
				break;
			}
			try {
				owner.enqueue(packet);
			} catch (RuntimeException e) {
				// one packet the owner cannot handle must not end the session
				Log.e("", "packet " + packet.getType() + " not handled", e);
			}
		}
	}

	private void keepAlive() {
		if (!isConnected()) {
			return;
		}
		EmptyRequest online = (EmptyRequest) PacketFactory.C2U_NOTIFY_CLIENT_ONLINE_API.copyPacket();
		send(online);
	}

	/**
	 * Fails the requests whose reply is overdue: the owner gets them back with the timeout state.
	 */
	private void expireRequests() {
		long now = System.currentTimeMillis();
		List<Packet> expired = new ArrayList<Packet>();
		synchronized (pending) {
			Iterator<Map.Entry<String, Long>> it = sentTimes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Long> entry = it.next();
				if (now - entry.getValue() >= REPLY_TIMEOUT) {
					it.remove();
					Packet request = pending.remove(entry.getKey());
					if (request != null) {
						expired.add(request);
					}
				}
			}
		}
		for (Packet request : expired) {
			fail(request, STATUS_TIMEOUT);
		}
	}

	private void fail(Packet packet, int state) {
		packet.setState(state);
		try {
			owner.enqueue(packet);
		} catch (RuntimeException e) {
			Log.e("", "failed packet " + packet.getType() + " not handled", e);
		}
	}

	/**
	 * Closes everything once. After a login the owner is told of the disconnection and of the
	 * logout with code; a login that failed has already reported its code.
	 */
	private void shutdown(boolean requested, int code) {
		boolean wasLoggedIn;
		SocketConnection chat;
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			wasLoggedIn = loggedIn;
			loggedIn = false;
			chat = connection;
			connection = null;
		}
		timer.cancel();
		if (voiceThread != null) {
			voiceThread.stop(false);
		}
		if (writer != null && Thread.currentThread() != writer) {
			writer.interrupt();
		}
		if (chat != null) {
			try {
				chat.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<Packet> unanswered;
		synchronized (pending) {
			unanswered = new ArrayList<Packet>(pending.values());
			pending.clear();
			sentTimes.clear();
		}
		for (Packet request : unanswered) {
			fail(request, STATE_CLOSED);
		}
		if (writer == null) {
			// the login never got as far as the writer, so its queue is failed here
			Packet left;
			while ((left = outgoing.poll()) != null) {
				fail(left, STATE_CLOSED);
			}
		}
		if (wasLoggedIn) {
			ScoreHolder disconnected = new ScoreHolder();
			disconnected.setValue(requested ? 0 : code);
			owner.enqueue(disconnected);
			LevelHolder logout = new LevelHolder();
			logout.setValue(code);
			owner.enqueue(logout);
		}
		Log.d("", "session closed " + appKey + " " + username);
	}
}
