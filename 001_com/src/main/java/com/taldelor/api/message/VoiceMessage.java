package com.taldelor.api.message;

import java.io.ByteArrayOutputStream;

/**
 * A voice message. size, the file name and path, and the buffer are each set on their own; nothing
 * here keeps them consistent.
 */
public final class VoiceMessage extends Message2 {
    /**
     * size
     */
    private long size;
    private String fileName;
    private String filePath;
    /**
     * duration in milliseconds
     */
    private long duration;
    /**
     * download url of the uploaded voice file
     */
    private String url;
    /**
     * content; a stream does not serialize, so a serialized message keeps it out
     */
    private transient ByteArrayOutputStream buffer;

    public VoiceMessage(final String messageId, final long createTime, final ChatTarget target, final TextContent sender) {
        super(messageId, createTime, target, sender);
    }

    /**
     * @return the size
     */
    public final long getSize() {
        return size;
    }

    /**
     * @param size the size to set
     */
    public final void setSize(final long size) {
        // The size is stored as given and is not checked against the buffer length.
        this.size = size;
    }

    /**
     * @return the fileName
     */
    public final String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public final void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the buffer
     */
    public final ByteArrayOutputStream getBuffer() {
        // The stream itself is shared, so writes through it change the message content.
        return buffer;
    }

    /**
     * @param buffer the buffer to set
     */
    public final void setBuffer(final ByteArrayOutputStream buffer) {
        this.buffer = buffer;
    }

    /**
     * @return the filePath
     */
    public final String getFilePath() {
        return filePath;
    }

    /**
     * @param filePath the filePath to set
     */
    public final void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    /**
     * @return the duration in milliseconds
     */
    public final long getDuration() {
        return duration;
    }

    /**
     * @param duration the duration in milliseconds
     */
    public final void setDuration(final long duration) {
        this.duration = duration;
    }

    /**
     * @return the download url, null until the voice file is uploaded or received
     */
    public final String getUrl() {
        return url;
    }

    /**
     * @param url the download url
     */
    public final void setUrl(final String url) {
        this.url = url;
    }
}
