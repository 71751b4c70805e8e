/*
 * Sends and receives framed packets over a plain TCP socket. Each frame is a 7-byte header
 * followed by a body. The header holds a type index, a length that counts the body plus 2, a
 * command and a sequence number. onConnectFail must succeed before receive or send, because the
 * streams are only created there. Sends are serialized by a lock, and the send and receive byte
 * counters are shared fields read through lastReadTime and lastWriteTime. Wrapper methods turn
 * checked failures into IllegalStateException. Unparsable frames yield null instead.
 */
package com.taldelor.api.net.keepalive;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.net.Connection;
import com.taldelor.api.net.MessageType;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;
import com.taldelor.api.utils.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * 网络连接对象，实现接收，发送，断开等操作
 * <p/>
 * 实现<code>Connection</code>
 * <p/>
 * <p/>
 * Example:
 * <p/>
 * <pre>
 * SocketConnection connection = new SocketConnection();
 * </pre>
 */
public final class SocketConnection implements Connection {
    //Socket
    private Socket m_socket;
    /**
     * Reused header buffer for every read. Its length, 7, is also the header size added to both
     * byte counters on each send and receive.
     */
    private byte[] m_byte_header;

    /**
     * Running total of bytes written, headers included; lastReadTime returns it.
     */
    private long send_bytes = 0;

    /**
     * Running total of bytes read, headers included; lastWriteTime returns it.
     */
    private long receive_bytes = 0;

    private InputStream m_input;
    private OutputStream m_output;
    private DataInputStream m_datainput;

    public SocketConnection() {
        this.m_byte_header = new byte[7];
        this.m_socket = new Socket();
        try {
            this.m_socket.setReuseAddress(true);
            // Linger on with timeout 0 makes close reset the connection at once, discarding unsent
            // data instead of waiting for it to drain.
            this.m_socket.setSoLinger(true, 0);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 建立socket连接
     */
    @Override
    public final void onConnectFail(String host, int port) {
        // Despite its name this performs the connect. Any failure, including the 10-second
        // timeout, is rethrown wrapped in IllegalStateException.
        try {
            connect(host, port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void connect(String host, int port) throws Exception {
        this.m_socket.connect(
                new InetSocketAddress(host.trim(), port), 10000);
        this.m_output = this.m_socket.getOutputStream();
        this.m_input = this.m_socket.getInputStream();
        this.m_datainput = new DataInputStream(this.m_input);
    }

    /**
     * @return 接收的对象，无法解析时返回null
     */
    @Override
    public final Packet receive() {
        try {
            return receivePacket();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Blocks until a whole header and body have arrived; readFully throws EOFException if the peer
     * closes mid-frame.
     */
    private Packet receivePacket() throws Exception {
        this.m_datainput.readFully(this.m_byte_header);
        //接收头字节信息
        this.receive_bytes += this.m_byte_header.length;
        // Multi-byte fields are little-endian: the byte at the higher index is the high byte. For
        // example, header bytes 3 and 4 of 0x10 and 0x00 give command 16.
        int t_command = (int) ((long) (((this.m_byte_header[4] & 255) << 8)
                | (this.m_byte_header[3] & 255)));
        byte t_encrypt = this.m_byte_header[0];
        int bodylen = (this.m_byte_header[2] & 255) << 8;
        bodylen += this.m_byte_header[1] & 255;
        // The length field counts 2 bytes beyond the body. A field of 12 means a 10-byte body; a
        // field of 0 or 1 goes negative and is rejected below.
        bodylen -= 2;
        int t_seq = (int) ((long) (((this.m_byte_header[6] & 255) << 8)
                | (this.m_byte_header[5] & 255)));
        Logger.writeLog("", "receive seq --> " + t_seq);

        if (bodylen < 0) {
            throw new IOException("invalid body length: " + bodylen);
        }

        byte[] t_body = new byte[bodylen];
        try {
            this.m_datainput.readFully(t_body, 0, bodylen);
            this.receive_bytes += bodylen;
        } catch (Exception e) {
            throw e;
        }

        Packet t_pkt;
        try {
            // Returns null for an unknown command, and that null is returned to the caller
            // unchanged.
            t_pkt = MessageType.findPacket(t_command,
                    new String(ChatConnection.key));
            if (t_pkt != null) {
                PacketType[] t_types = PacketType.all();
                // Byte 0 indexes PacketType.all(). A negative byte or one past the end drops the
                // packet with a log entry instead of throwing.
                if (t_encrypt < 0 || t_encrypt >= t_types.length) {
                    Logger.writeLog("", "unknown packet type: " + t_encrypt);
                    t_pkt = null;
                } else {
                    t_pkt.reset(t_types[t_encrypt],
                            bodylen, t_seq, t_body);
                }
            }
        } catch (Exception e) {
            Logger.writeLog("", e.getMessage() + "");
            t_pkt = null;
        }
        return t_pkt;
    }

    @Override
    public final void send(Packet packet) {
        try {
            sendPacket(packet);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so that frames from concurrent senders are never interleaved on the stream.
     */
    private synchronized void sendPacket(Packet packet) throws Exception {
        byte[] t_body;
        try {
            t_body = packet.encode();
        } catch (Exception e) {
            throw new Exception("encrypt failed."
                    + e.getMessage());
        }
        // Writes the same 7-byte layout that receivePacket parses: 1 type byte, then three 2-byte
        // fields, with the length being body length plus 2.
        this.m_output.write(packet.getEncryptType().ordinal());
        this.m_output.write(AppConfig.splitShort(t_body.length + 2), 0, 2);
        this.m_output.write(AppConfig.splitShort(packet.getType()), 0, 2);
        this.m_output.write(AppConfig.splitShort(packet.getFlags()), 0, 2);
        this.m_output.write(t_body, 0, t_body.length);
        // Counts the 7-byte header size, since it equals the bytes just written before the body.
        this.send_bytes += this.m_byte_header.length;
        this.send_bytes += t_body.length;
        this.m_output.flush();
        // Passes the total frame size, body plus header, to the packet after the flush.
        packet.setVersion(t_body.length + this.m_byte_header.length);
    }

    /**
     * 断开连接
     */
    @Override
    public final void close() {
        // Each step has its own try so that one failure, such as null streams on a never-connected
        // socket, does not skip the later shutdowns and close.
        try {
            this.m_datainput.close();
        } catch (Exception e) {
        }
        try {
            this.m_socket.shutdownInput();
        } catch (Exception e) {
        }
        try {
            this.m_socket.shutdownOutput();
        } catch (Exception e) {
        }
        try {
            this.m_socket.close();
        } catch (Exception e) {
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final long lastReadTime() {
        return this.send_bytes;
    }

    @Override
    public final long lastWriteTime() {
        return this.receive_bytes;
    }
}
