package com.taldelor.api.bean;

public class TaldelorTextMessage extends TaldelorMessage {

	private static final long serialVersionUID = -7419634310525093322L;

	/**
	 * Null until setText is called; the constructor does not take the text.
	 */
	private String text;

	public TaldelorTextMessage(String messageID, long createTime, TaldelorTargetable target, TaldelorUser sender) {
		super(messageID, createTime, target, sender);
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}
}
