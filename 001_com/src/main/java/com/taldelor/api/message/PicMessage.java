package com.taldelor.api.message;

/**
 * An image message that keeps its image bytes and download URL apart from the inherited data
 * field.
 */
public final class PicMessage extends Message2 {
    private byte[] imageData;
    private String downloadUrl;

    public PicMessage(final String messageId, final long createTime, final ChatTarget target, final TextContent sender) {
        super(messageId, createTime, target, sender);
    }


    /**
     * @param downloadUrl the downloadUrl to set
     */
    public final void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * @return always null
     */
    public final byte[] getThumbnail() {
        // No thumbnail is ever kept, so callers must handle a null return.
        return null;
    }

    /**
     * Thumbnails are not kept (see getThumbnail), so the bytes are dropped.
     */
    public final void setThumbnail(final byte[] thumbnail) {
    }

    /**
     * @return image data
     */
    public final byte[] getImageData() {
        return imageData;
    }

    /**
     * @param imageData image data
     */
    public final void setImageData(final byte[] imageData) {
        this.imageData = imageData;
    }

    @Override
    public final String toString() {
        // Only the download URL is printed; the image bytes and the inherited fields are left out.
        return "TaldelorImageMessage [" + ", downloadUrl=" + downloadUrl + "]";
    }
}
