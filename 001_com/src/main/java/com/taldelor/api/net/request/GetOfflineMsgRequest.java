/*
 * Fetches stored offline messages. init puts the limit, session and chat-type parameters on the
 * request, and readStream reads the whole response, decrypts it when needed and parses its JSON.
 * On status 200, each msgList entry is Base64-decoded and unpacked into a text, picture, voice or
 * rich-text message according to the case number from getMsgTypeMap. Each message gets a random
 * UUID, and the server id becomes its message id. Entries of unknown or unsupported type, or whose
 * bytes fail to parse, are skipped one by one, and every outcome ends in notifyResult with a
 * result code.
 */
package com.taldelor.api.net.request;

import android.util.Base64;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.app.Callback;
import com.taldelor.api.app.EventQueue;
import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.ChatType;
import com.taldelor.api.message.Message2;
import com.taldelor.api.message.PicMessage;
import com.taldelor.api.message.RichTextMessage;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOfflineMsgRequest extends Request
{
	/**
	 * Kept from init so readStream can pick each message's target: the given user account for user
	 * chats, a room id for room chats, and none otherwise.
	 */
	private ChatType sessionType;
	private String userAccount;

	public GetOfflineMsgRequest()
	{
		super("GetOfflineMsgList");
	}

	public final void init(AppConfig config, ChatType type, Object sessionId, int limitCount, Callback callback, EventQueue queue, String extra, String userAccount)
	{
		this.sessionType = type;
		this.userAccount = userAccount;
		// LimitCount is always sent; with a null type, the session id and Type are left out as
		// well.
		addParam("LimitCount", limitCount);
		if(type == null)
			return;
		if(sessionId != null)
			addParam("SessionID", sessionId.toString());
		// Groups send Type 2, rooms 1 and users 0; any other chat type sends no Type parameter.
		if(type == ChatType.TALDELOR_GROUP)
			addParam("Type", 2);
		else if(type == ChatType.TALDELOR_ROOM)
			addParam("Type", 1);
		else if(type == ChatType.TALDELOR_USER)
			addParam("Type", 0);
	}

	@Override
	public final boolean readStream(InputStream stream, long length)
	{
		try
		{
			BufferedInputStream input = new BufferedInputStream(stream);
			byte[] chunk = new byte[1024];
			int read = 0;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The stream is drained in 1 KB chunks until read returns -1, so the whole body is
			// held in memory before it is decrypted.
			while((read = input.read(chunk)) != -1)
			{
				output.write(chunk, 0, read);
			}

			byte[] raw = output.toByteArray();
			String text = StringUtil.decode(this.decryptIfNeeded(raw));
			JSONObject response = new JSONObject(text);
			int status = response.getInt("status");
			if(status == 200)
			{
				JSONArray msgList = response.getJSONArray("msgList");
				ArrayList messages = new ArrayList();
				for(int index = 0; index < msgList.length(); index++)
				{
					JSONObject item = (JSONObject)msgList.get(index);
					String encoded = item.getString("msgContent");
					byte[] content = Base64.decode(encoded, Base64.DEFAULT);
					byte[] contentCopy = new byte[content.length];
					System.arraycopy(content, 0, contentCopy, 0, contentCopy.length);
					long sendDate = item.getLong("sendDate");
					long msgId = item.getLong("msgID");
					StringBuilder idBuilder = new StringBuilder("n");
					// Server ids get an "n" prefix, so msgID 42 becomes message id "n42", which is
					// set on the message only after it is built.
					String messageId = idBuilder.append(msgId).toString();
					MessageType messageType;
					try
					{
						// msgType is used as an index into MessageType.values(); a value outside
						// the enum throws here, and the entry is skipped.
						messageType = MessageType.values()[item.getInt("msgType")];
					}
					catch(Exception e)
					{
						continue;
					}

					ChatTarget target = null;
					String sessionId = item.getString("sessionID");
					// target stays null for group sessions and for any type other than user or
					// room; for user sessions it is the account passed to init, not the sender.
					if(this.sessionType == ChatType.TALDELOR_USER)
					{
						target = new TextContent(this.userAccount);
					}
					else if(this.sessionType == ChatType.TALDELOR_ROOM)
					{
						target = new RoomId(Long.valueOf(sessionId));
					}

					TextContent sender = new TextContent(item.getString("sendAccount"));
					Message2 message;
					// The map turns the enum into a case number; for example, EMT_TEXT gives 1 and
					// builds a text message. Types mapped to 0 or to the listed no-op cases fall
					// through to continue, so message is read only after a case has assigned it.
					switch(getMsgTypeMap()[messageType.ordinal()])
					{
						case 1:
							// Each case catches its own failure, so one malformed entry drops only
							// that message.
							try
							{
								TextMessage textMessage = new TextMessage(UUID.randomUUID().toString(), sendDate, target, sender);
								textMessage.setText(StringUtil.decode(contentCopy));
								message = textMessage;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								continue;
							}
							break;
						case 4:
							try
							{
								PicMessage picMessage = new PicMessage(UUID.randomUUID().toString(), sendDate, target, sender);
								// one length byte and the string, then a two-byte length and the image bytes
								int urlLength = contentCopy[0] & 255;
								String url = StringUtil.decodeRange(contentCopy, 1, urlLength);
								// For a url length byte of 5, the url is bytes 1 to 5, the image
								// length comes from bytes 6 and 7, and the image starts at byte 8.
								int offset = urlLength + 1;
								int imageLength = AppConfig.combineBytes(contentCopy[offset++], contentCopy[offset++]);
								ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
								imageStream.write(content, offset, imageLength);
								picMessage.setImageData(imageStream.toByteArray());
								picMessage.setDownloadUrl(url);
								message = picMessage;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								continue;
							}
							break;
						case 5:
						case 7:
							try
							{
								VoiceMessage voiceMessage = new VoiceMessage(UUID.randomUUID().toString(), sendDate, target, sender);
								// The first two bytes hold a count that is multiplied by 20, so a
								// stored 10 gives 200; the bytes from offset 2 to the end are the
								// url.
								voiceMessage.setDuration(AppConfig.combineBytes(content[0], contentCopy[1]) * 20);
								voiceMessage.setUrl(StringUtil.decodeRange(content, 2, contentCopy.length - 2));
								message = voiceMessage;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								continue;
							}
							break;
						case 9:
							try
							{
								RichTextMessage richTextMessage = new RichTextMessage(UUID.randomUUID().toString(), sendDate, target, sender);
								richTextMessage.setRichText(contentCopy);
								message = richTextMessage;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								continue;
							}
							break;
						case 10:
							try
							{
								// little-endian, each field prefixed with a two-byte length
								ByteBuffer textBuffer = ByteBuffer.wrap(content, 0, content.length);
								textBuffer.order(ByteOrder.LITTLE_ENDIAN);
								// A length pair of 03 00 reads as 3 in little-endian order, so the
								// next three bytes are the text; a buffer too short for a length
								// throws, and the entry is skipped.
								short textLength = textBuffer.getShort();
								byte[] textBytes = new byte[textLength];
								textBuffer.get(textBytes, 0, textLength);
								short extraLength = textBuffer.getShort();
								byte[] extraBytes = new byte[extraLength];
								textBuffer.get(extraBytes, 0, extraLength);
								TextMessage mixTextMessage = new TextMessage(UUID.randomUUID().toString(), sendDate, target, sender);
								mixTextMessage.setText(StringUtil.decode(textBytes));
								mixTextMessage.setData(extraBytes);
								message = mixTextMessage;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								continue;
							}
							break;
						case 11:
							try
							{
								PicMessage mixPicMessage = new PicMessage(UUID.randomUUID().toString(), sendDate, target, sender);
								ByteBuffer picBuffer = ByteBuffer.wrap(content, 0, content.length);
								picBuffer.order(ByteOrder.LITTLE_ENDIAN);
								// The leading two-byte value is read only to move past it and is
								// not used.
								picBuffer.getShort();
								// An unsigned byte, so a url may be up to 255 bytes long.
								int urlLength = picBuffer.get() & 255;
								byte[] urlBytes = new byte[urlLength];
								picBuffer.get(urlBytes, 0, urlLength);
								// Lengths are signed shorts, so a stored value above 32767 comes
								// out negative, the array allocation throws, and the entry is
								// skipped.
								short imageLength = picBuffer.getShort();
								byte[] imageBytes = new byte[imageLength];
								picBuffer.get(imageBytes, 0, imageLength);
								short extraLength = picBuffer.getShort();
								byte[] extraBytes = new byte[extraLength];
								picBuffer.get(extraBytes, 0, extraLength);
								mixPicMessage.setImageData(imageBytes);
								mixPicMessage.setDownloadUrl(StringUtil.decode(urlBytes));
								mixPicMessage.setData(extraBytes);
								message = mixPicMessage;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								continue;
							}
							break;
						case 12:
							try
							{
								VoiceMessage mixVoiceMessage = new VoiceMessage(UUID.randomUUID().toString(), sendDate, target, sender);
								ByteBuffer voiceBuffer = ByteBuffer.wrap(content, 0, content.length);
								voiceBuffer.order(ByteOrder.LITTLE_ENDIAN);
								// the first length also counts the two-byte duration that follows it
								short blockLength = voiceBuffer.getShort();
								short duration = voiceBuffer.getShort();
								// With a block length of 12, two bytes go to the duration and the
								// remaining 10 are the url.
								byte[] urlBytes = new byte[blockLength - 2];
								voiceBuffer.get(urlBytes, 0, blockLength - 2);
								short extraLength = voiceBuffer.getShort();
								byte[] extraBytes = new byte[extraLength];
								voiceBuffer.get(extraBytes, 0, extraLength);
								// The duration is scaled by 20, as in the plain voice case.
								mixVoiceMessage.setDuration(duration * 20);
								mixVoiceMessage.setUrl(StringUtil.decode(urlBytes));
								mixVoiceMessage.setData(extraBytes);
								message = mixVoiceMessage;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								continue;
							}
							break;
						case 13:
							try
							{
								RichTextMessage mixRichTextMessage = new RichTextMessage(UUID.randomUUID().toString(), sendDate, target, sender);
								ByteBuffer richBuffer = ByteBuffer.wrap(content, 0, content.length);
								richBuffer.order(ByteOrder.LITTLE_ENDIAN);
								// The rich-text content and the extra data each carry a
								// little-endian two-byte length and are read in that order.
								short contentLength = richBuffer.getShort();
								byte[] contentBytes = new byte[contentLength];
								richBuffer.get(contentBytes, 0, contentLength);
								short extraLength = richBuffer.getShort();
								byte[] extraBytes = new byte[extraLength];
								richBuffer.get(extraBytes, 0, extraLength);
								mixRichTextMessage.setRichText(contentBytes);
								mixRichTextMessage.setData(extraBytes);
								message = mixRichTextMessage;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								continue;
							}
							break;
						case 2:
						case 3:
						case 6:
						case 8:
						case 14:
						default:
							continue;
					}

					message.setMessageId(messageId);
					messages.add(message);
				}

				// Status 200 reports code 0 even when msgList is empty or every entry was skipped.
				notifyResult(messages, 0);
			}
			else
			{
				// Other statuses map to fixed result codes, for example 401 to 306 and 500 to 800,
				// and any unlisted status such as 502 gives 9999.
				if(status == 401)
					this.notifyResult(new ArrayList(), 306);
				else if(status == 404)
					this.notifyResult(new ArrayList(), 501);
				else if(status == 403)
					this.notifyResult(new ArrayList(), 420);
				else if(status == 402)
					this.notifyResult(new ArrayList(), 421);
				else if(status == 310)
					this.notifyResult(new ArrayList(), 700);
				else if(status == 500)
					this.notifyResult(new ArrayList(), 800);
				else if(status == 300)
					this.notifyResult(new ArrayList(), 301);
				else
					this.notifyResult(new ArrayList(), 9999);
			}

			return true;
		}
		catch(Exception e)
		{
			// An unreadable body, bad JSON, or a missing status or msgList ends here with code
			// 304, and the method still returns true.
			e.printStackTrace();
			this.notifyResult(new ArrayList(), 304);
			return true;
		}
		finally
		{
			// The caller's stream is closed on every path, including after errors.
			if(stream != null)
			{
				try
				{
					stream.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void notifyResult(ArrayList messages, int resCode)
	{
		synchronized(this)
		{
			// Only resCode is passed to the task's ping, while this object's lock is held.
			getTask().ping(resCode);
		}
	}

	@Override
	public final void onFinished(int code)
	{
		// After the base handling, it always reports code 304 with an empty list.
		super.onFinished(code);
		notifyResult(new ArrayList(), 304);
	}

	private static int[] msgTypeMap;
	/**
	 * Built on first call and cached in the static field. Each slot starts at 0, and each
	 * assignment is guarded so that a constant missing from MessageType leaves its slot at 0,
	 * which readStream skips as the default case. The stored numbers are case labels for
	 * readStream's switch, not enum ordinals.
	 */
	private static int[] getMsgTypeMap()
	{
		int[] map;
		if (msgTypeMap != null) {
			return msgTypeMap;
		}
		map = new int[MessageType.values().length];
		int[] result = map;
		try {
			result[MessageType.EMT_MIX_PICEX.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_MIX_RICH_TEXT.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_MIX_TEXT.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_MIX_VOICEFILE_EX.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_MULTI_MEDIA.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_NOTIFY.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_PIC.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_PICEX.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_RESURL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_RICH_TEXT.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_TEXT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_VOICEFILE.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.EMT_VOICEFILE_EX.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}

		try {
			result[MessageType.UNKOWN.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}

		msgTypeMap = map;
		return result;
	}

}
