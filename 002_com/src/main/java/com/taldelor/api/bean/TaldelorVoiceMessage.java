package com.taldelor.api.bean;

import java.io.ByteArrayOutputStream;

/**
 * A recorded voice message. While recording, the encoded audio collects in voiceData and the
 * duration in milliseconds grows; once uploaded, the download url is set.
 */
public class TaldelorVoiceMessage extends TaldelorMessage {

	private static final long serialVersionUID = -1342700539233716271L;

	/**
	 * Not serialized, so a deserialized message has null voiceData; only duration and downloadUrl
	 * survive.
	 */
	private transient ByteArrayOutputStream voiceData;
	private long duration;
	private String downloadUrl;

	public TaldelorVoiceMessage(String messageID, long createTime, TaldelorTargetable target, TaldelorUser sender) {
		super(messageID, createTime, target, sender);
	}

	public final ByteArrayOutputStream getVoiceData() {
		return voiceData;
	}

	public final void setVoiceData(ByteArrayOutputStream voiceData) {
		this.voiceData = voiceData;
	}

	public final long getDuration() {
		return duration;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
