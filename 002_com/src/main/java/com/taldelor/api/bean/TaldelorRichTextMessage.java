package com.taldelor.api.bean;

/**
 * A message whose content is rich text in the application's own encoding, carried as raw bytes.
 */
public class TaldelorRichTextMessage extends TaldelorMessage {

	private static final long serialVersionUID = 2990162338208339315L;

	/**
	 * Opaque bytes this class never interprets, stored without copying.
	 */
	private byte[] richText;

	public TaldelorRichTextMessage(String messageID, long createTime, TaldelorTargetable target, TaldelorUser sender) {
		super(messageID, createTime, target, sender);
	}

	public final byte[] getRichText() {
		return richText;
	}

	public final void setRichText(byte[] richText) {
		this.richText = richText;
	}
}
