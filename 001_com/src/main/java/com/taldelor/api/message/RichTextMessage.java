/*
 * A message carrying rich text as raw bytes.
 */
package com.taldelor.api.message;

import java.util.Arrays;

public final class RichTextMessage extends Message2 {
    private byte[] richText;

    public RichTextMessage(final String messageId, final long createTime, final ChatTarget target,
            final TextContent sender) {
        super(messageId, createTime, target, sender);
    }

    /**
     * @return rich text
     */
    public final byte[] getRichText() {
        // Returns the stored array itself, so a caller's edits to it change the message.
        return richText;
    }

    /**
     * @param rich
     *            rich text, copied; null is stored as empty
     */
    public final void setRichText(byte[] rich) {
        // Null is stored as a zero-length array, so getRichText returns null only if the setter
        // was never called.
        if (rich == null) {
            rich = new byte[0];
        }
        // Copies the bytes, so later changes to the caller's array do not affect the message.
        this.richText = new byte[rich.length];
        System.arraycopy(rich, 0, this.richText, 0, rich.length);
    }

    @Override
    public final String toString() {
        return "TaldelorRichTextMessage [richText=" + Arrays.toString(richText) + "]";
    }
}
