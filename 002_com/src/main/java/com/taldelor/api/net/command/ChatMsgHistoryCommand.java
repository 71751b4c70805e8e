/*
 * Builds a paged chat-history query for a room, user or group and turns the server's JSON reply
 * into message objects. setQuery must run before the reply arrives: it adds the request parameters
 * and stores the target, context and bundle that handleResponse later gives to the messages it
 * builds. handleResponse reads the whole stream, decodes it to JSON, maps each entry's numeric
 * type to a MessageType and parses its Base64 payload by type, dropping entries that fail. The
 * result code, 0 on success or 304 otherwise, is set on the request future through deliver.
 */
package com.taldelor.api.net.command;

import android.util.Base64;
import android.util.Log;

import com.taldelor.api.absl.AbsBundle;
import com.taldelor.api.absl.AbsContext;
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
import com.taldelor.api.net.message.MessageType;
import com.taldelor.api.utils.BinaryUtils;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own CommandCallback, so the same object both builds the request and handles its
 * reply or error.
 */
public class ChatMsgHistoryCommand extends BaseCommand implements CommandCallback {
    private static String commandName = "GetChatMsgHistory";
    /**
     * Set by setQuery and passed as the target of every message built from the reply.
     */
    private TaldelorTargetable target;
    /**
     * Set by setQuery and handed to custom decoders for multi-media entries.
     */
    private AbsContext context;
    /**
     * Holds the optional decoder class for multi-media entries under the key multi_message_class.
     */
    private AbsBundle bundle;

    public ChatMsgHistoryCommand() {
        super(commandName);
    }
    
    /**
     * pageCount is sent as count and up as IsInclude, 1 or 0. recordId is a one-letter prefix
     * followed by a decimal number, the same form handleResponse gives each message, and a null
     * recordId starts from index 0.
     */
    public final void setQuery(AbsContext context, TaldelorTargetable target, String recordId, int pageCount, boolean up,
            AbsBundle bundle) {
        this.target = target;
        this.context = context;
        this.bundle = bundle;

        addParam("count", pageCount);
        addParam("IsInclude", up ? 1 : 0);
        if (recordId == null) {
            recordId = "n0";
        }
        // Drops the prefix letter, so both "n42" and "o42" give 42 and only the prefix picks the
        // parameter below; a remainder that is not a decimal long throws NumberFormatException.
        long r = Long.valueOf(recordId.substring(1));
        
        // "n" prefixed ids are message indexes, others are message ids
        if (recordId.startsWith("n")) {
            addParam("MessageIndex", r);
        }
        else{
            addParam("LastMsgID", r);
        }

        // ReceiverType is 1 for a room, 0 for a user and 2 for a group; any other target adds
        // neither receiver parameter.
        if (target instanceof TaldelorRoom) {
            TaldelorRoom room = (TaldelorRoom) target;
            addParam("ReceiverID", room.getRoomID());
            addParam("ReceiverType", 1);

        } else if (target instanceof TaldelorUser) {
            TaldelorUser user = (TaldelorUser) this.target;
            addParam("ReceiverID", user.getUsername());
            addParam("ReceiverType", 0);
        } else if (target instanceof TaldelorGroup) {
            TaldelorGroup group = (TaldelorGroup) this.target;
            addParam("ReceiverID", group.getGroupId());
            addParam("ReceiverType", 2);
        }
    }

    /**
     * Reads the body to the end of the stream, whatever length says, and always returns true after
     * closing the stream.
     */
    @Override
    public final boolean handleResponse(InputStream responseStream, long length) {
        try {
            BufferedInputStream in = new BufferedInputStream(responseStream);
            byte[] b = new byte[1024];
            int t = 0;
            ByteArrayOutputStream co = new ByteArrayOutputStream();
            while ((t = in.read(b)) != -1) {
                co.write(b, 0, t);
            }

            // The raw bytes go through the base class's encrypt before being decoded to a string;
            // text that is not valid JSON throws and ends in the 304 path below.
            String msgStr = StringUtil.decode(encrypt(co.toByteArray()));
            JSONObject json = new JSONObject(msgStr);

            // Any status other than 200 gives an empty list with code 304.
            if (json.getInt("status") == 200) {
                JSONArray msgList = json.getJSONArray("msgList");
                ArrayList<TaldelorMessage> messages = new ArrayList<TaldelorMessage>();
                for (int i = 0; i < msgList.length(); i++) {
                    JSONObject messageJson = (JSONObject) msgList.get(i);
                    // msgContent carries the type-specific payload in Base64; newBytes is a
                    // same-length copy, and the parsers below read from one or the other.
                    byte[] encoded = Base64.decode(messageJson.getString("msgContent"), Base64.DEFAULT);
                    byte[] newBytes = new byte[encoded.length];
                    System.arraycopy(encoded, 0, newBytes, 0, newBytes.length);

                    long senderDate = messageJson.getLong("senderDate");
                    long msgIndex = messageJson.getLong("msgIndex");
                    long msgID = 0;
                    
                    String recordId = "";
                    // Entries with msgIndex 0 are keyed by msgID with an "o" prefix and the rest
                    // by index with "n", e.g. msgIndex 17 gives "n17"; these are the strings
                    // setQuery accepts back as recordId.
                    if(msgIndex == 0){
                        msgID = messageJson.getLong("msgID"); 
                        recordId = "o" + msgID;
                    }
                    else{
                        recordId = "n" + msgIndex;
                    }
                    
                    TaldelorMessage message = null;
                    MessageType type = null;
                    try {
                        // msgType is an ordinal into MessageType; a missing field or a value
                        // outside the enum's range throws, and the entry is skipped.
                        type = MessageType.values()[messageJson.getInt("msgType")];
                    } catch (Exception e) {
                        continue;
                    }
                    Log.d("taldelor", type.toString() + "-------------onreceive----------------");
                    TaldelorUser sender = new TaldelorUser(messageJson.getString("senderID"));

                    // Each case builds one message with a fresh random UUID as its id. A failure
                    // inside a case continues the outer loop so that entry is dropped, and a type
                    // with no case leaves message null so nothing is added.
                    switch (type) {
                    case EMT_TEXT:
                        try {
                            message = new TaldelorTextMessage(UUID.randomUUID().toString(), senderDate, target, sender);
                            ((TaldelorTextMessage) message).setText(StringUtil.decode(newBytes));
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                        
                    // Payload: two bytes joined by BinaryUtils.joinBytes give a duration count
                    // that is multiplied by 20, then everything from offset 2 is decoded as the
                    // download URL.
                    case EMT_VOICEFILE:
                    case EMT_VOICEFILE_EX:
                    
                        try {

                            message = new TaldelorVoiceMessage(UUID.randomUUID().toString(), senderDate, target, sender);
                            ((TaldelorVoiceMessage) message).setDuration(BinaryUtils.joinBytes(encoded[0], newBytes[1]) * 20);

                            ((TaldelorVoiceMessage) message).setDownloadUrl(StringUtil.decodeRange(encoded, 2, newBytes.length - 2));

                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;

                        
                    // Payload: one unsigned URL length byte, that many URL bytes, two bytes joined
                    // as the thumbnail size, then the thumbnail bytes.
                    case EMT_PICEX: {
                        try {

                            message = new TaldelorImageMessage(UUID.randomUUID().toString(), senderDate, target, sender);
                            // index starts at the first byte, which masked with 0x00ff gives a URL
                            // length of 0 to 255 rather than a negative value.
                            int index = 0;
                            // 1.1:URL长度
                            short urlLen = (short) (newBytes[index++] & 0x00ff);

                            String url = StringUtil.decodeRange(newBytes, 1, urlLen);

                            // Example: urlLen 10 puts the URL at offsets 1 to 10, the size bytes
                            // at 11 and 12, and the thumbnail from offset 13.
                            index += urlLen;

                            // 2.压缩图片内容
                            int size = BinaryUtils.joinBytes(newBytes[index++], newBytes[index++]);

                            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                            // A size that runs past the end of the payload throws
                            // IndexOutOfBoundsException and the entry is dropped.
                            byteBuffer.write(encoded, index, size);

                            ((TaldelorImageMessage) message).setThumbnailData(byteBuffer.toByteArray());
                            
                            ((TaldelorImageMessage) message).setDownloadUrl(url);

                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                    case EMT_MULTI_MEDIA: {
                        try {

                            @SuppressWarnings("unchecked")
                            Class<? extends TaldelorDecoder> clazz = (Class<? extends TaldelorDecoder>) bundle
                                    .getSerializable("multi_message_class");
                            
                            // Without a decoder class in the bundle, multi-media entries are
                            // skipped.
                            if(clazz == null){
                                continue;
                            }

                            // The class needs a constructor taking (String, long, TaldelorTargetable,
                            // TaldelorUser), the same arguments the other message types get.
                            Constructor<? extends TaldelorDecoder> c = clazz.getDeclaredConstructor(String.class, long.class,
                                    TaldelorTargetable.class, TaldelorUser.class);

                            TaldelorDecoder decoder = c.newInstance(UUID.randomUUID().toString(), senderDate, target, sender);
                            // The decoder class must also extend TaldelorMessage, or this cast
                            // throws and the entry is dropped.
                            message = (TaldelorMessage) decoder;

                            // decode fills the message from the raw payload, using the context
                            // stored by setQuery.
                            decoder.decode(context, newBytes);

                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                    case EMT_RICH_TEXT:
                        try {
                            message = new TaldelorRichTextMessage(UUID.randomUUID().toString(), senderDate, target, sender);
                            ((TaldelorRichTextMessage) message).setRichText(newBytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    // Payload, little-endian: a signed 16-bit text length, the text, a signed
                    // 16-bit extra length, then the extra bytes. Example: 03 00 'a' 'b' 'c' 00 00
                    // gives text "abc" and empty extra data.
                    case EMT_MIX_TEXT: {
                        try {
                            ByteBuffer buffer = ByteBuffer.wrap(newBytes, 0, newBytes.length);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            
                            short textLen = buffer.getShort();
                            // A negative length, which any value above 32767 reads as, or one
                            // beyond the remaining bytes drops the entry.
                            if (textLen < 0 || textLen > buffer.remaining()) {
                                continue;
                            }
                            byte[] text = new byte[textLen];
                            buffer.get(text, 0, textLen);
                            
                            short extraLen = buffer.getShort();
                            if (extraLen < 0 || extraLen > buffer.remaining()) {
                                continue;
                            }
                            byte[] extra = new byte[extraLen];
                            buffer.get(extra, 0, extraLen);
                            
                            message = new TaldelorTextMessage(UUID.randomUUID().toString(), senderDate, target, sender);
                            ((TaldelorTextMessage)message).setText(StringUtil.decode(text));
                           
                            ((TaldelorTextMessage)message).setExtraData(extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                    // Payload, little-endian: a 16-bit field that is read and discarded, an
                    // unsigned byte URL length, the URL, an unsigned 16-bit thumbnail size, the
                    // thumbnail, an unsigned 16-bit extra length and the extra bytes.
                    case EMT_MIX_PICEX:
                        try {

                            message = new TaldelorImageMessage(UUID.randomUUID().toString(), senderDate, target, sender);
                            ByteBuffer buffer = ByteBuffer.wrap(newBytes, 0, newBytes.length);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            
                            buffer.getShort();
                            
                            short urlLen = (short)(buffer.get() & 0xff);
                            byte[] url = new byte[urlLen];
                            // These reads are not checked against the remaining bytes; a length
                            // past the end throws BufferUnderflowException and the entry is
                            // dropped.
                            buffer.get(url, 0, urlLen);
                            
                            // Masking with 0xffff gives sizes from 0 to 65535 instead of negative
                            // values.
                            int size = (int)(buffer.getShort() & 0xffff);
                            byte[] body = new byte[size];
                            buffer.get(body, 0, size);
                       
                            int extraLen = (int)(buffer.getShort() & 0xffff); 
                            byte[] extra = new byte[extraLen];
                            buffer.get(extra, 0, extraLen);
                                 
                            ((TaldelorImageMessage)message).setThumbnailData(body);
                            ((TaldelorImageMessage)message).setDownloadUrl(StringUtil.decode(url));
                            ((TaldelorImageMessage)message).setExtraData(extra);

                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    // Payload, little-endian: a 16-bit length whose value minus 2 is the URL byte
                    // count, a 16-bit duration that is multiplied by 20, the URL, a signed 16-bit
                    // extra length and the extra bytes.
                    case EMT_MIX_VOICEFILE_EX: {
                        try {

                            message = new TaldelorVoiceMessage(UUID.randomUUID().toString(), senderDate, target, sender);
                            
                            ByteBuffer buffer = ByteBuffer.wrap(newBytes, 0, newBytes.length);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            
                            short urlLen = buffer.getShort();
                            short duration = buffer.getShort();
                            // Example: urlLen 12 gives a 10-byte URL; a urlLen below 2, or a URL
                            // longer than what remains, drops the entry.
                            if (urlLen - 2 < 0 || urlLen - 2 > buffer.remaining()) {
                                message = null;
                                continue;
                            }
                            byte[] url = new byte[urlLen - 2];
                            buffer.get(url, 0, urlLen - 2);
                            
                            int extraLen = (int)(buffer.getShort()); 
                            if (extraLen < 0 || extraLen > buffer.remaining()) {
                                message = null;
                                continue;
                            }
                            byte[] extra = new byte[extraLen];
                            buffer.get(extra, 0, extraLen);
                            
                            ((TaldelorVoiceMessage) message).setDuration(duration * 20);
                            ((TaldelorVoiceMessage) message).setDownloadUrl(StringUtil.decode(url));
                            ((TaldelorVoiceMessage) message).setExtraData(extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                    // Same layout as EMT_MIX_TEXT, signed 16-bit content length, content, signed
                    // 16-bit extra length, extra, but the content is kept as raw rich-text bytes.
                    case EMT_MIX_RICH_TEXT:
                        try {
                            message = new TaldelorRichTextMessage(UUID.randomUUID().toString(), senderDate, target, sender);
                            
                            ByteBuffer buffer = ByteBuffer.wrap(newBytes, 0, newBytes.length);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            
                            short contentLen = buffer.getShort();
                            if (contentLen < 0 || contentLen > buffer.remaining()) {
                                continue;
                            }
                            byte[] content = new byte[contentLen];
                            buffer.get(content, 0, contentLen);
                            
                            short extraLen = buffer.getShort();
                            if (extraLen < 0 || extraLen > buffer.remaining()) {
                                continue;
                            }
                            byte[] extra = new byte[extraLen];
                            buffer.get(extra, 0, extraLen);
                            
                            ((TaldelorRichTextMessage) message).setRichText(content);
                            ((TaldelorRichTextMessage) message).setExtraData(extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                    
                    // Only messages that were built get their record id and are added, in the
                    // order of msgList.
                    if (message != null) {
                        message.setRecordID(recordId);
                        messages.add(message);
                    }
                }

                // Code 0 is set even when some entries were dropped or the list came back empty.
                this.deliver(messages, 0);

            } else {
                this.deliver(new ArrayList<TaldelorMessage>(), 304);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Read, decode and JSON errors, such as a missing status or msgList field, all end
            // here with code 304.
            this.deliver(new ArrayList<TaldelorMessage>(), 304);
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Sets the code on the future from getFuture while holding this object's monitor.
     */
    public void deliver(ArrayList<TaldelorMessage> messages, int code) {
        synchronized(this)
        {
            getFuture().setCode(code);
        }

        return;
    }

    /**
     * Lets the base class handle the error first, then sets code 304 as for a failed reply.
     */
    @Override
    public final void onError(int code) {
        super.onError(code);
        this.deliver(new ArrayList<TaldelorMessage>(), 304);
    }

    private void reportStatus(int code) {
        synchronized(this)
        {
            getFuture().setCode(code);
        }
    }

    @Override
    public final void onFinish() {
        
    }

}
