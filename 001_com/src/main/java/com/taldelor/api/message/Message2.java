package com.taldelor.api.message;

import java.io.Serializable;

/**
 * Base of every message kind. It is Serializable, so each stored value, including extra, has to be
 * serializable for the whole message to serialize.
 */
public abstract class Message2 implements Serializable {
    private String messageId;
    private long createTime;
    private ChatTarget target;
    private TextContent sender;
    private byte[] data;
    private Object extra;

    public Message2(final String messageId, final long createTime, final ChatTarget target, final TextContent sender) {
        super();
        this.messageId = messageId;
        this.createTime = createTime;
        this.target = target;
        this.sender = sender;
    }

    /**
     * Ignored; the messageId is only set by the constructor.
     */
    public final void setMessageId(final String messageId) {
    }

    /**
     * @return the createTime
     */
    public final long getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime the createTime to set
     */
    public final void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    /**
     * @return the chatTarget
     */
    public final ChatTarget getTarget() {
        return target;
    }

    /**
     * @return the sender
     */
    public final TextContent getSender() {
        return sender;
    }

    /**
     * @return the data
     */
    public final byte[] getData() {
        // The array is returned as is, so changes made through it show up in the message.
        return data;
    }

    /**
     * @param data the data to set
     */
    public final void setData(final byte[] data) {
        // The caller's array is stored, not copied.
        this.data = data;
    }

    @Override
    public String toString() {
        // data and extra are not printed.
        return "TaldelorMessage [messageID=" + messageId + ", createTime=" + createTime + ", target=" + target
                + ", sender=" + sender + "]";
    }

    /**
     * @param extra the extra to set
     */
    public final void setExtra(final Object extra) {
        // Any object is accepted; it must be serializable if the message is going to be
        // serialized.
        this.extra = extra;
    }

    /**
     * @return the extra
     */
    public final Object getExtra() {
        return extra;
    }
}
