/*
 * Serialises a text message with an attachment. setText stores the text, media and optional extra,
 * and swaps in the mixed type when extra is non-empty. encode writes them into the inherited
 * buffer before the superclass encode. Unlike the media packet, no message id is written. setText
 * must run first so that media and msgType are set.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.net.model.PacketType;
import com.taldelor.api.utils.StringUtil;

/**
 * Body: length-prefixed text, message type, then the media data with optional extra data.
 */
public final class SendTextMsg extends Packet 
{
	private byte[] extra;
	private byte[] media;
	private MessageType msgType;
	private String text;

	public SendTextMsg() {
	}
	
	public SendTextMsg(int connectToken, PacketType packetType, boolean isFragmentation, byte[] fragment) {
		super(0x3b60, packetType, true, fragment);
	}
	
	public final void setText(String text, MessageType msgType, byte[] media, byte[] extra) {
		this.text = text;
		this.extra = extra;
		if (null == extra ) {
			extra = new byte[0];
			this.extra = extra;
		}
		if (extra != null && extra.length > 0) {
			// with extra data the type is switched to its mixed variant
			switch(msgType) {
				case EMT_TEXT:
					this.msgType = MessageType.EMT_MIX_TEXT;
					break;
				case EMT_RICH_TEXT:
					this.msgType = MessageType.EMT_MIX_RICH_TEXT;
					break;
				case EMT_PIC:
				case EMT_PICEX:
					this.msgType = MessageType.EMT_MIX_PICEX;
					break;
				case EMT_VOICEFILE:
				case EMT_VOICEFILE_EX:
					this.msgType = MessageType.EMT_MIX_VOICEFILE_EX;
					break;
				default:
					this.msgType = msgType;
					break;
			}
		} else {
			this.msgType = msgType;
		}
		this.media = media;
	}
	
	@Override
	public final byte[] encode() {
		final byte[] msgTxt;
		msgTxt = StringUtil.encode(this.text);
		// The text is UTF-8 and its length is one byte, so only the low 8 bits survive: 300 bytes
		// of text would be announced as 44. A null text encodes as length 0.
		getBuffer().put((byte)msgTxt.length);
		getBuffer().put(msgTxt);
		getBuffer().put((byte)msgType.ordinal());
		if (extra != null && extra.length > 0) {
			// The outer length adds 4 for the two inner 2-byte length fields.
			this.getBuffer().putShort((short)(media.length+extra.length+4));
			/** media and extra data, each with its own length */
			this.getBuffer().putShort((short)media.length);
			this.getBuffer().put(media);
			this.getBuffer().putShort((short)extra.length);
			this.getBuffer().put(extra);
		} else {
			this.getBuffer().putShort((short)media.length);
			this.getBuffer().put(media);
		}
		return super.encode();
	}
}
