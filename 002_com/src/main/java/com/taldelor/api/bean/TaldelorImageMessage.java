package com.taldelor.api.bean;

/**
 * An image message: the full image is uploaded and sent as a url, the thumbnail travels in the
 * message itself.
 */
public class TaldelorImageMessage extends TaldelorMessage {

	private static final long serialVersionUID = 6167232826316651717L;

	/**
	 * imageData is the full image to upload, and downloadUrl is where receivers fetch it once
	 * uploaded.
	 */
	private byte[] imageData;
	private byte[] thumbnailData;
	private String downloadUrl;

	public TaldelorImageMessage(String messageID, long createTime, TaldelorTargetable target, TaldelorUser sender) {
		super(messageID, createTime, target, sender);
	}

	public final byte[] getImageData() {
		return imageData;
	}

	/**
	 * Keeps the caller's array itself, so later writes to that array change the message.
	 */
	public final void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public final byte[] getThumbnailData() {
		return thumbnailData;
	}

	public final void setThumbnailData(byte[] thumbnailData) {
		this.thumbnailData = thumbnailData;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
