/*
 * Plain-text message whose text is never returned as null.
 */
package com.taldelor.api.message;

public final class TextMessage extends Message2 {
    private String text = "";

    public TextMessage(final String messageId, final long createTime, final ChatTarget target, final TextContent sender) {
        super(messageId, createTime, target, sender);
    }

    public final String getText() {
        // Guards against null even though setText already maps null to "".
        return text == null ? "" : text;
    }

    public final void setText(final String text) {
        this.text = text;
        // Null becomes "", so getText and toString show an empty text.
        this.text = text == null ? "" : text;
    }

    @Override
    public final String toString() {
        return "TaldelorTextMessage [text=" + text + ", toString()=" + super.toString() + "]";
    }
}
