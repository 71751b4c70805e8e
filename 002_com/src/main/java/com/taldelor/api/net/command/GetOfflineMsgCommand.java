/*
 * Builds the GetOfflineMsgList request for one target type and turns the server's JSON reply into
 * TaldelorMessage objects. setup must run before the request is sent, because it stores the
 * context, bundle, handler, listeners and account names that handleResponse later reads, and it
 * adds the request parameters. handleResponse reads the whole stream and checks the status field.
 * For status 200 it decodes each msgList entry's Base64 content according to its msgType. Notify
 * entries are posted to the group listeners through the handler instead of being returned. Every
 * outcome, including a thrown exception or onError, ends in deliverResult, which sets a code on
 * the command's future.
 */
package com.taldelor.api.net.command;

import android.util.Base64;

import com.taldelor.api.Taldelor;
import com.taldelor.api.TaldelorGroupListener;
import com.taldelor.api.absl.AbsBundle;
import com.taldelor.api.absl.AbsContext;
import com.taldelor.api.absl.AbsHandler;
import com.taldelor.api.bean.TaldelorDecoder;
import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorImageMessage;
import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorRichTextMessage;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorTargetType;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorTextMessage;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.net.message.MessageType;
import com.taldelor.api.net.message.NotifyType;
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
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches offline messages for one target type and parses each "msgList" entry into a
 * TaldelorMessage. Notify entries go to the group listeners on the handler and are never added to the
 * list.
 */
public class GetOfflineMsgCommand extends BaseCommand implements CommandCallback {
	/**
	 * Receives the Runnables that call the group listeners for notify entries, so listeners run
	 * when the handler runs them rather than during parsing.
	 */
	private AbsHandler handler;
	private String appKey;
	private String userName;
	/**
	 * Each posted callback holds the lock on this list while iterating it, so any code that
	 * changes the list needs the same lock.
	 */
	private List<TaldelorGroupListener> listeners;
	/**
	 * Read only for its multi_message_class entry, which EMT_MULTI_MEDIA entries need.
	 */
	private AbsBundle bundle;
	private AbsContext context;
	private static String commandName = "GetOfflineMsgList";
	/**
	 * Chooses both the Type request parameter and how each entry's target is built in
	 * handleResponse.
	 */
	private TaldelorTargetType targetType;

	public GetOfflineMsgCommand() {
		super(commandName);
	}

	/**
	 * LimitCount is always added. When targetType is null, nothing else is added. SessionID is
	 * added, as its toString value, only when sessionID is not null. Type is 2 for groups, 1 for
	 * rooms and 0 for users, and any other target type adds no Type.
	 */
	public final void setup(AbsContext context, TaldelorTargetType targetType, Object sessionID, int limitCount, AbsBundle datas,
			AbsHandler handler, List<TaldelorGroupListener> listeners, String appKey, String userName) {
		this.context = context;
		this.targetType = targetType;
		this.bundle = datas;
		this.handler= handler;
		this.listeners = listeners;
		this.appKey = appKey;
		this.userName =userName;
		addParam("LimitCount", limitCount);
		// The fields are stored before this check, so a null type still leaves handleResponse with
		// the handler, listeners and names; only the target of each entry stays null.
		if (targetType == null) {
			return;
		}
		if (sessionID != null) {
			addParam("SessionID", sessionID.toString());
		}
		if (targetType == TaldelorTargetType.TALDELOR_GROUP) {
			addParam("Type", 2);
		} else if (targetType == TaldelorTargetType.TALDELOR_ROOM) {
			addParam("Type", 1);
		} else if (targetType == TaldelorTargetType.TALDELOR_USER) {
			addParam("Type", 0);
		}
	}

	@Override
	public boolean handleResponse(InputStream inputStream, long responseLength) {
		try {
			BufferedInputStream in = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream copyStream = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				copyStream.write(buffer, 0, len);
			}
			// The body goes through encrypt and is decoded to text before JSON parsing; a body
			// that is not JSON or has no status throws and ends in code 304.
			JSONObject checkOjb = new JSONObject(StringUtil.decode(encrypt(copyStream.toByteArray())));
			int status = checkOjb.getInt("status");
			if (status == 200) {
				JSONArray messageArray = checkOjb.getJSONArray("msgList");
				ArrayList<TaldelorMessage> msgList = new ArrayList<TaldelorMessage>();
				for (int i = 0; i < messageArray.length(); i++) {
					JSONObject dh = (JSONObject) messageArray.get(i);
					// A missing msgContent, sendDate, msgID, sessionID or sendAccount throws out
					// of the loop, so the whole reply ends in code 304 and every message already
					// parsed is dropped.
					String b64Str = dh.getString("msgContent");
					byte[] rawContent = Base64.decode(b64Str, Base64.DEFAULT);
					// content holds the same bytes as rawContent, and the cases below read from
					// either one.
					byte[] content = new byte[rawContent.length];
					System.arraycopy(rawContent, 0, content, 0,
							content.length);

					long time = dh.getLong("sendDate");
					long msgID = dh.getLong("msgID");
					// The record ID is the server msgID with an n in front, so msgID 42 gives n42.
					// Each message also gets a random UUID as its own ID.
					String recordID = "n" + msgID;
					int msgType;
					MessageType type;
					// A missing msgType, or one outside MessageType.values() (negative, or at
					// least the number of constants), skips only this entry.
					try {
						msgType = dh.getInt("msgType");
						type = MessageType.values()[msgType];
					} catch (Exception ex) {
						continue;
					}
					TaldelorTargetable target = null;
					String pid = dh.getString("sessionID");
					// Groups and rooms use the sessionID as their target, but a user target is
					// always the current userName. A room sessionID that is not a number throws
					// and fails the whole reply with 304.
					if (targetType == TaldelorTargetType.TALDELOR_GROUP) {
						target = new TaldelorGroup(pid);
					} else if (targetType == TaldelorTargetType.TALDELOR_USER) {
						target = new TaldelorUser(userName);
					} else if (targetType == TaldelorTargetType.TALDELOR_ROOM) {
						target = new TaldelorRoom(Long.valueOf(pid));
					}

					TaldelorUser sender = new TaldelorUser(dh.getString("sendAccount"));
					TaldelorMessage message = null;
					switch (type) {
					case EMT_NOTIFY:
						// The first content byte picks the notify kind by NotifyType ordinal.
						// Empty content throws here, outside any inner try, and fails the whole
						// reply.
						byte b = content[0];
						if (b == NotifyType.ENT_GROUP_INVITE.ordinal()) {
							// The layout after the kind byte is little-endian: an 8-byte group ID,
							// a 1-byte name length, the name bytes, a 2-byte message length, then
							// the message bytes. The & 0xFF mask makes a length byte of 0xC8 read
							// as 200 rather than -56.
							ByteBuffer dbuf = ByteBuffer
									.allocate(content.length);
							dbuf.order(ByteOrder.LITTLE_ENDIAN); // 转换为小端
							// Everything after the kind byte is copied, and flip then limits
							// reading to those bytes, starting at the group ID.
							dbuf.put(content, 1, content.length - 1);
							dbuf.flip();
							dbuf.position(0);
							final TaldelorGroup group = new TaldelorGroup(dbuf.getLong() + "");
							int nameLen = (int) (dbuf.get() & 0xFF);
							byte[] groupNameAry = new byte[nameLen];
							dbuf.get(groupNameAry);
							group.setGroupName(StringUtil
									.decode(groupNameAry));
							int messageLen = (int) (dbuf.getShort() & 0xFFFF);
							byte[] messageAry = new byte[messageLen];
							dbuf.get(messageAry);
							final String inviteMessage = StringUtil
									.decode(messageAry);
							// group, sender and the invite text are captured as final values for
							// the later callback, and each listener has its own try so one that
							// throws does not stop the rest.
							handler.postAbs( new Runnable() {

										@Override
										public void run() {
											synchronized (listeners) {
												for (TaldelorGroupListener listener : listeners) {
													try {
														listener.onReceiveGroupInvite(
																appKey,userName, group,
																sender,
																inviteMessage);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											}
										}
									});
							// Notify entries never reach msgList.
							continue;
						} else if (b == NotifyType.APPLY_JOIN_GROUP.ordinal()) {
							int fromIndex = 1;
							ByteBuffer dbuf = ByteBuffer
									.allocate(rawContent.length);
							dbuf.order(ByteOrder.LITTLE_ENDIAN); // 转换为小端
							dbuf.put(rawContent, fromIndex, rawContent.length
									- fromIndex);
							dbuf.flip();
							dbuf.position(0);
							final TaldelorGroup group = new TaldelorGroup(dbuf.getLong() + "");
							int nameLen = (int) (dbuf.get() & 0xFF);
							byte[] groupNameAry = new byte[nameLen];
							dbuf.get(groupNameAry);
							group.setGroupName(StringUtil
									.decode(groupNameAry));

							int messageLen = (int) (dbuf.getShort() & 0xFFFF);
							byte[] messageAry = new byte[messageLen];
							dbuf.get(messageAry);
							final String applyMessage = StringUtil
									.decode(messageAry);

							handler.postAbs(new Runnable() {

										@Override
										public void run() {
											synchronized (listeners) {
												for (TaldelorGroupListener listener : listeners) {
													try {
														listener.onApplyJoinGroup(
																appKey, userName,group,
																sender,
																applyMessage);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											}
										}
									});
							continue;
						} else if (b == NotifyType.RESP_APPLY_JOIN_GROUP
								.ordinal()) {

							int fromIndex = 1;
							ByteBuffer dbuf = ByteBuffer
									.allocate(rawContent.length);
							dbuf.order(ByteOrder.LITTLE_ENDIAN); // 转换为小端
							dbuf.put(rawContent, fromIndex, rawContent.length
									- fromIndex);
							dbuf.flip();
							dbuf.position(0);
							// A response has one extra leading byte, and any non-zero value counts
							// as accepted.
							final boolean isAccept = dbuf.get() != 0;
							final TaldelorGroup group = new TaldelorGroup(dbuf.getLong()+"");
							int nameLen = (int) (dbuf.get() & 0xFF);
							byte[] groupNameAry = new byte[nameLen];
							dbuf.get(groupNameAry);
							group.setGroupName(StringUtil
									.decode(groupNameAry));
							int messageLen = (int) (dbuf.getShort() & 0xFFFF);
							byte[] messageAry = new byte[messageLen];
							dbuf.get(messageAry);
							final String respMessage = StringUtil
									.decode(messageAry);

							handler.postAbs(new Runnable() {

										@Override
										public void run() {
											synchronized (listeners) {
												for (TaldelorGroupListener listener : listeners) {
													try {
														listener.onRespApplyJoinGroup(
																appKey, userName,
																group, sender,
																isAccept,
																respMessage);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
												// Once every listener has been called, an accepted
												// application also makes the current user join the
												// group, still while holding the lock on listeners.
												if (isAccept) {
													Taldelor.getInstance()
															.makeTaldelorAPIForUser(
																	userName)
															.joinGroup(group);
												}
											}
										}
									});
						}

						// Notify kinds other than these three are skipped too.
						continue;
					case EMT_TEXT: {
						try {
							TaldelorTextMessage txtMessage = new TaldelorTextMessage(
									UUID.randomUUID().toString(), time,
									target, sender);
							// Plain text is the whole content decoded as one string.
							txtMessage.setText(StringUtil.decode(content));
							message = txtMessage;
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					}
					// The layout is little-endian: a 2-byte text length, the text, a 2-byte
					// extra-data length, then the extra data. There is no inner try, so a buffer
					// too short for these lengths fails the whole reply with 304.
					case EMT_MIX_TEXT: {
						TaldelorTextMessage txtMessage = new TaldelorTextMessage(
								UUID.randomUUID().toString(), time, target,
								sender);
						int fromIndex = 0;
						ByteBuffer dbuf = ByteBuffer.wrap(rawContent,
								fromIndex, rawContent.length - fromIndex);
						dbuf.order(ByteOrder.LITTLE_ENDIAN);
						short txtLen = dbuf.getShort();
						byte[] txtAry = new byte[txtLen];
						dbuf.get(txtAry, 0, txtAry.length);
						short extraDataLen = dbuf.getShort();
						byte[] extraData = new byte[extraDataLen];
						dbuf.get(extraData, 0, extraData.length);
						txtMessage.setText(StringUtil.decode(txtAry));
						txtMessage.setExtraData(extraData);
						message = txtMessage;
						break;

					}
					case EMT_RICH_TEXT: {
						try {
							TaldelorRichTextMessage richMessage = new TaldelorRichTextMessage(
									UUID.randomUUID().toString(), time, target,
									sender);
							// Rich text keeps the raw bytes, with no string decoding.
							richMessage.setRichText(content);
							message = richMessage;
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					}
					// This uses the same length-prefixed layout as EMT_MIX_TEXT, but the first
					// block stays as bytes, and a malformed buffer only skips this entry.
					case EMT_MIX_RICH_TEXT: {
						try {

							TaldelorRichTextMessage richMessage = new TaldelorRichTextMessage(
									UUID.randomUUID().toString(), time, target,
									sender);
							int fromIndex = 0;
							ByteBuffer dbuf = ByteBuffer.wrap(rawContent,
									fromIndex, rawContent.length - fromIndex);
							dbuf.order(ByteOrder.LITTLE_ENDIAN);
							short xmlLen = dbuf.getShort();
							byte[] xmlAry = new byte[xmlLen];
							dbuf.get(xmlAry, 0, xmlAry.length);
							short extraDataLen = dbuf.getShort();
							byte[] extraData = new byte[extraDataLen];
							dbuf.get(extraData, 0, extraData.length);
							richMessage.setRichText(xmlAry);
							richMessage.setExtraData(extraData);
							message = richMessage;
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					}

					case EMT_VOICEFILE_EX:
					case EMT_VOICEFILE: {

						try {
							TaldelorVoiceMessage voiceMessage = new TaldelorVoiceMessage(
									UUID.randomUUID().toString(), time, target,
									sender);
							// The first two bytes are joined into the duration, which is stored
							// times 20, so a joined value of 50 gives 1000. The remaining bytes
							// are the download URL.
							int duration = BinaryUtils.joinBytes(rawContent[0],
									content[1]);
							voiceMessage.setDuration(duration * 20);
							String downloadURL = StringUtil.decodeRange(
									rawContent, 2, content.length - 2);
							voiceMessage.setDownloadUrl(downloadURL);
							message = voiceMessage;
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					}

					// The layout is little-endian: a 2-byte length covering both the duration and
					// the file name, a 2-byte duration, the file name, a 2-byte extra length, then
					// the extra data. For example, a first short of 30 leaves 28 name bytes. There
					// is no inner try, so bad data here fails the whole reply.
					case EMT_MIX_VOICEFILE_EX: {

						TaldelorVoiceMessage voiceMessage = new TaldelorVoiceMessage(
								UUID.randomUUID().toString(), time, target,
								sender);
						ByteBuffer dbuf = ByteBuffer.wrap(rawContent, 0,
								rawContent.length);
						dbuf.order(ByteOrder.LITTLE_ENDIAN); // 转换为小端
						int voiceFileLen = dbuf.getShort();
						int voiceLen = dbuf.getShort();// 注意 voiceTime 不是一步获取
						byte[] voiceFileAry = new byte[voiceFileLen - 2];// 之所以-2，因为已经取剩余数据时仅仅取了2个字节
						dbuf.get(voiceFileAry, 0, voiceFileAry.length);
						short extraDataLen = dbuf.getShort();
						byte[] extraData = new byte[extraDataLen];
						dbuf.get(extraData, 0, extraData.length);

						voiceMessage.setDuration( voiceLen * 20);
						voiceMessage.setDownloadUrl(StringUtil
								.decode(voiceFileAry));
						voiceMessage.setExtraData(extraData);
						message = voiceMessage;
						break;
					}

					// The layout is a 1-byte key length, the key (used as the download URL), two
					// bytes joined into the thumbnail size, then the thumbnail bytes. With a key
					// length of 5, the size bytes sit at indexes 6 and 7 and the thumbnail starts
					// at 8.
					case EMT_PICEX: {
						try {
							TaldelorImageMessage picMessage = new TaldelorImageMessage(
									UUID.randomUUID().toString(), time, target,
									sender);
							int indx = 0;
							int nameSize = (int) (content[indx++] & 0xFF);
							String imageKey = StringUtil.decodeRange(content,
									indx, nameSize);
							indx += nameSize;
							int highByte = (int) (content[indx++]);
							int lowByte = (int) (content[indx++]);
							int picContentSize = BinaryUtils.joinBytes((byte) highByte,
									(byte) lowByte);
							ByteArrayOutputStream picTemp = new ByteArrayOutputStream();
							// If the size runs past the end of rawContent, write throws, and only
							// this entry is skipped.
							picTemp.write(rawContent, indx, picContentSize);
							picMessage.setThumbnailData(picTemp.toByteArray());
							picMessage.setDownloadUrl(imageKey);
							message = picMessage;
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					}

					// The layout is little-endian: a 2-byte size that is read and dropped, a
					// 1-byte key length, the key, a 2-byte thumbnail length, the thumbnail, a
					// 2-byte extra length, then the extra data.
					case EMT_MIX_PICEX: {
						try {
							TaldelorImageMessage picMessage = new TaldelorImageMessage(
									UUID.randomUUID().toString(), time, target,
									sender);
							int fromIndex = 0;
							ByteBuffer dbuf = ByteBuffer.wrap(rawContent,
									fromIndex, rawContent.length - fromIndex);
							dbuf.order(ByteOrder.LITTLE_ENDIAN);
							dbuf.getShort(); // 图片数据大小，取完图片数据后后面一个short才是图片key大小
							int imageKeyLen = dbuf.get() & 0xff;
							byte[] imageKeyAry = new byte[imageKeyLen];
							dbuf.get(imageKeyAry, 0, imageKeyAry.length);
							short thumbnailLen = dbuf.getShort();
							byte[] thumbnailData = new byte[thumbnailLen];
							dbuf.get(thumbnailData, 0, thumbnailData.length);
							short extraDataLen = dbuf.getShort();
							byte[] extraData = new byte[extraDataLen];
							dbuf.get(extraData, 0, extraData.length);
							picMessage.setThumbnailData(thumbnailData);
							picMessage.setDownloadUrl(StringUtil
									.decode(imageKeyAry));
							picMessage.setExtraData(extraData);
							message = picMessage;
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					}

					case EMT_MULTI_MEDIA: {
						try {
							// The class must be a TaldelorMessage with a (String, long,
							// TaldelorTargetable, TaldelorUser) constructor. When no class is in the
							// bundle, the entry is skipped.
							Class<? extends TaldelorDecoder> cls = (Class<? extends TaldelorDecoder>) bundle
									.getSerializable("multi_message_class");
							if (cls == null) {
								continue;
							}
							Constructor<? extends TaldelorDecoder> conCtor = cls
									.getDeclaredConstructor(String.class, long.class,
											TaldelorTargetable.class, TaldelorUser.class);
							// The decoder fills itself from content using the stored context. A
							// missing constructor, or a class that cannot be cast to
							// TaldelorMessage, is caught and skips only this entry.
							TaldelorDecoder msg = conCtor.newInstance(UUID
									.randomUUID().toString(), time, target,
									sender);
							msg.decode(context, content);
							message = (TaldelorMessage) msg;
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					}

					}
					// Message types with no case above leave message null and are dropped.
					if (message != null) {
						message.setRecordID(recordID);
						msgList.add(message);
					}
				}
				// The list keeps msgList order, minus the skipped and notify entries.
				deliverResult(msgList, 0);
			} else if (status == 310) {
				// Each known non-200 status maps to a fixed code with an empty list, and any other
				// status gives 9999.
				deliverResult(new ArrayList<TaldelorMessage>(), 700);
			} else if (status == 300) {
				deliverResult(new ArrayList<TaldelorMessage>(), 301);
			} else if (status == 500) {
				deliverResult(new ArrayList<TaldelorMessage>(), 800);
			} else if (status == 402) {
				deliverResult(new ArrayList<TaldelorMessage>(), 421);
			} else if (status == 403) {
				deliverResult(new ArrayList<TaldelorMessage>(), 420);
			} else if (status == 401) {
				deliverResult(new ArrayList<TaldelorMessage>(), 306);
			} else if (status == 404) {
				deliverResult(new ArrayList<TaldelorMessage>(), 501);
			} else {
				deliverResult(new ArrayList<TaldelorMessage>(), 9999);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			deliverResult(new ArrayList<TaldelorMessage>(), 304);
			return true;
		} finally {
			// The stream passed in is closed on every path.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports the outcome by setting the code on the future from getFuture, under this command's
	 * lock; code 0 comes only from status 200.
	 */
	public void deliverResult(ArrayList<TaldelorMessage> list, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}


	@Override
	public void onFinish() {

	}

	/**
	 * The base class handles the error first, and the result is then 304 whatever error value was
	 * passed.
	 */
	@Override
	public final void onError(int error) {
		super.onError(error);
		deliverResult(new ArrayList<TaldelorMessage>(), 304);
	}
}
