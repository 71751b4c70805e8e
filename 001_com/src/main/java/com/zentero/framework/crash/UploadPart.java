package com.zentero.framework.crash;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 随崩溃日志上传的一项：键与文本内容，可另带内容的流
 */
public class UploadPart {

    private final String key;
    private final String value;
    private final InputStream inStream;

    public UploadPart(String key, String value) {
        this(key, value, null);
    }

    public UploadPart(String key, String value, InputStream inStream) {
        this.key = key;
        // A null value is stored as "", so getValue and getBytes never return null. Only inStream
        // may be null.
        this.value = value == null ? "" : value;
        this.inStream = inStream;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public InputStream getInStream() {
        return inStream;
    }

    /**
     * Encodes again on every call; the text is sent as UTF-8.
     */
    public byte[] getBytes() {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
