/*
 * Builds a multipart/form-data request body with a random UUID boundary and writes it out through
 * the HttpEntity contract. Text and stream parts are encoded into an in-memory buffer as they are
 * added. File parts keep only their header and are read from disk during writeTo, so on the wire
 * every buffered part precedes every file part, whatever the order of the add calls.
 * getContentLength and writeTo walk the same layout, and writeTo reports running byte counts to
 * the optional ProgressCallback.
 */
package com.zentero.framework.http;

import com.zentero.framework.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

class MultipartEntity implements HttpEntity {
    private static final String TAG = "HttpMultipartEntity";
    private static final byte[] CRLF = "\r\n".getBytes();
    static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
    private static final byte[] CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding: 8bit\r\n"
            .getBytes();

    /**
     * Holds the fully encoded text and stream parts, each opened by a boundary line and closed by
     * CRLF; it is never cleared, which lets writeTo run again.
     */
    private ByteArrayOutputStream paramBuffer = new ByteArrayOutputStream();
    private List<FileParam> fileParams = new ArrayList<FileParam>();

    /**
     * Running count of bytes written and the expected total, both set afresh at the start of each
     * writeTo.
     */
    private int uploadedBytes;
    private int totalBytes;

    private String boundary;
    private byte[] boundaryBytes;
    private byte[] endBoundaryBytes;

    private ProgressCallback listener;

    MultipartEntity(ProgressCallback callback) {
        boundary = UUID.randomUUID().toString();
        boundaryBytes = new StringBuilder("--").append(boundary).append("\r\n")
                .toString().getBytes();
        // Closing delimiter; with the 36-character UUID it is 2 + 36 + 4 = 42 bytes, counted once
        // in getContentLength.
        endBoundaryBytes = new StringBuilder("--").append(boundary)
                .append("--\r\n").toString().getBytes();
        this.listener = callback;
    }

    void addParam(String key, String value) {
        addParamWithType(key, value, "text/plain; charset=UTF-8");
    }

    void addParamWithType(String key, String value, String contentType) {
        try {
            paramBuffer.write(boundaryBytes);
            paramBuffer.write(buildDispositionHeader(key));
            paramBuffer.write(buildContentTypeHeader(contentType));
            paramBuffer.write(CRLF);
            paramBuffer.write(value.getBytes());
            paramBuffer.write(CRLF);
        } catch (IOException exception) {
            Logger.error(TAG, "addParam to RequestParamBufferStream exception",
                    exception);
        }
    }

    void addFileParam(String key, File file, String fileName, String mime) {
        fileParams.add(new FileParam(key, file, fileName, mime));
    }

    /**
     * Unlike addFileParam, this copies the entire stream into the buffer now, in 4096-byte reads,
     * and closes it, so the caller gives up the stream; failures propagate as their original
     * exception without being declared.
     */
    void addStreamParam(String key, String fileName, InputStream inputStream,
            String mime) {
        try {
            paramBuffer.write(boundaryBytes);
            paramBuffer.write(buildFileDispositionHeader(key, fileName));
            paramBuffer.write(buildContentTypeHeader(mime));
            paramBuffer.write(CONTENT_TRANSFER_ENCODING);
            paramBuffer.write(CRLF);
            byte[] bytes = new byte[4 << 10];
            int read;
            while ((read = inputStream.read(bytes)) != -1) {
                paramBuffer.write(bytes, 0, read);
            }
            paramBuffer.write(CRLF);
            paramBuffer.flush();
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.warn(TAG, "Cannot close input stream", e);
            }
        } catch (Throwable t) {
            throw MultipartEntity.<RuntimeException>rethrow(t);
        }
    }

    private byte[] buildContentTypeHeader(String mime) {
        return new StringBuilder("Content-Type: ").append(mime).append("\r\n")
                .toString().getBytes();
    }

    private byte[] buildDispositionHeader(String key) {
        return new StringBuilder(
                "Content-Disposition: form-data; name=\"")
                .append(key).append("\"\r\n").toString().getBytes();
    }

    private byte[] buildFileDispositionHeader(String key, String fileName) {
        return new StringBuilder(
                "Content-Disposition: form-data; name=\"").append(key)
                .append("\"; filename=\"").append(fileName).append("\"\r\n")
                .toString().getBytes();
    }

    private void updateProgress(int count) {
        uploadedBytes += count;
        if (listener != null) {
            listener.sendRequestProgressMessage(uploadedBytes, totalBytes);
        }
    }

    /* 下面是HttpEntity的方法实现 */
    @Override
    public long getContentLength() {
        // Sums the buffer size, each file part's header plus file length plus trailing CRLF, and
        // the end boundary; 300 buffered bytes, a 120-byte file header and a 1000-byte file give
        // 300 + 1122 + 42 = 1464. A negative part length makes the whole result -1, meaning
        // unknown.
        long l = paramBuffer.size();
        for (FileParam file : fileParams) {
            long len = file.getLength();
            if (len < 0) {
                Logger.error(TAG, "get FileParam length failed.");
                return -1;
            }
            l += len;
        }
        return l + endBoundaryBytes.length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type",
                "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        // Repeatable because the buffer is retained and files are reopened on every writeTo.
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void consumeContent() {
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(this.toString().getBytes());
    }

    @Override
    public void writeTo(OutputStream outstream) {
        try {
            // Progress restarts at zero on each call; in the 1464-byte example it reports 300,
            // then 420 after the file header, rises per chunk to 1420, reaches 1422 after the CRLF
            // and 1464 after the end boundary.
            uploadedBytes = 0;
            totalBytes = (int) getContentLength();
            paramBuffer.writeTo(outstream);
            updateProgress(paramBuffer.size());
            for (FileParam file : fileParams) {
                file.writeTo2(outstream);
            }
            outstream.write(endBoundaryBytes);
            updateProgress(endBoundaryBytes.length);
        } catch (Throwable t) {
            throw MultipartEntity.<RuntimeException>rethrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic casts are erased, so this cast is never checked at runtime and the original
        // checked exception escapes; callers write throw rethrow(t) so the compiler sees the
        // branch end.
        throw (T) thrown;
    }

    /**
     * Inner rather than static, so it uses the outer boundary bytes and progress counters; the
     * header is fixed when the part is added, while file content and size are read from disk each
     * time they are needed.
     */
    private class FileParam {
        private byte[] headerBytes;
        private File file;

        public FileParam(String key, File file, String fileName, String mime) {
            headerBytes = buildHeader(key, fileName, mime);
            this.file = file;
        }

        private byte[] buildHeader(String key, String fileName, String mime) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try {
                bo.write(boundaryBytes);
                bo.write(buildFileDispositionHeader(key, fileName));
                bo.write(buildContentTypeHeader(mime));
                bo.write(CONTENT_TRANSFER_ENCODING);
                bo.write(CRLF);
            } catch (IOException exception) {
                Logger.error(TAG,
                        "FileParam createHeader to RequestParamBufferStream exception",
                        exception);
            }
            return bo.toByteArray();
        }

        public long getLength() {
            // Header bytes plus the file's current size plus the closing CRLF; the size is read
            // from disk on every call.
            long l = file.length() + CRLF.length;
            return headerBytes.length + l;
        }

        public void writeTo2(OutputStream outstream) throws IOException {
            outstream.write(headerBytes);
            updateProgress(headerBytes.length);
            // Opened fresh on every write, so repeated writeTo calls resend the file; progress is
            // reported after each chunk rather than once at the end.
            InputStream inputStream = new FileInputStream(file);
            byte[] bytes = new byte[4 << 10];
            int read;
            while ((read = inputStream.read(bytes)) != -1) {
                outstream.write(bytes, 0, read);
                updateProgress(read);
            }
            outstream.write(CRLF);
            updateProgress(CRLF.length);
            outstream.flush();
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.warn(TAG, "Cannot close input stream", e);
            }
        }
    }
}
