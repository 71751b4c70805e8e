/*
 * Downloads a response body into a temporary file (the target path plus ".tmp") and renames it to
 * the target once all expected bytes have arrived. For a known length, the temp file is sized to
 * the total plus 4 bytes. When the thread is interrupted during a resumable download, the
 * written-byte count is stored as an int in those last 4 bytes, and a later constructor reads it
 * back into client.setResumePosition. Before writing, writeEntity checks the length and the free
 * space, deleting the temp file and throwing typed IOExceptions. The static block registers those
 * exceptions with ClassRegistry as non-retryable with error codes. processResponse rethrows them
 * unchecked, and onSuccess passes the resulting File to onFile.
 */
package com.zentero.framework.http.handler;

import android.os.Environment;

import com.zentero.framework.Logger;
import com.zentero.framework.http.ClassRegistry;
import com.zentero.framework.http.BaseResponseHandler;
import com.zentero.framework.http.HttpClient2;
import com.zentero.framework.util.BitmapScaler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 处理文件下载。
 */
public class FileResponseHandler extends BaseResponseHandler {

    /**
     * Thrown by the constructor when the target lies under external storage and that storage is
     * unavailable.
     */
    public static class ExternalStorageException extends IOException {

        private static final long serialVersionUID = 4500387650301028238L;

    }

    private static class InsufficientSpaceException extends IOException {

        private static final long serialVersionUID = 8003819574154303043L;

        public InsufficientSpaceException(String message) {
            super(message);
        }
    }

    /**
     * Thrown when a partial temp file's data size differs from the total length the server now
     * reports.
     */
    private static class ContentMismatchException extends IOException {

        private static final long serialVersionUID = -625128459854923234L;

    }

    private static final String TAG = "FileResponseHandler";

    private static final String TEMP_SUFFIX = ".tmp";

    static {
        // Runs once on class load, so these exceptions are registered before any download of this
        // handler runs.
        ClassRegistry.addNonRetryableException(InsufficientSpaceException.class);
        ClassRegistry.addNonRetryableException(ContentMismatchException.class);
        ClassRegistry.putErrorCode(InsufficientSpaceException.class, 10);
        ClassRegistry.putErrorCode(ContentMismatchException.class, 5);
    }

    /**
     * Partial download; after the rename in writeEntity this File points to a path that no longer
     * exists.
     */
    private File tempFile;

    /**
     * Cleared by writeEntity when the response length is unknown.
     */
    private boolean resumable;

    public FileResponseHandler(File file) throws IOException {
        this(file, false, null);
    }

    /**
     * client is used only when resuming from an existing temp file of at least 4 bytes, so it may
     * be null otherwise.
     */
    public FileResponseHandler(File file, boolean resumable, HttpClient2 client) throws IOException {
        if (isExternalPath(file.getAbsolutePath()) && !BitmapScaler.isExternalStorageAvailable()) {
            throw new ExternalStorageException();
        }

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // Any existing target is removed up front, even if this download later fails.
        if (file.exists()) {
            file.delete();
        }

        File tempFile = new File(file.getAbsolutePath() + TEMP_SUFFIX);
        // Reads the marker in the trailing 4 bytes: for a 1004-byte temp file it seeks to 1000 and
        // reads a big-endian int, such as 500, as the resume position.
        if (resumable && tempFile.exists() && (tempFile.length() >= 4)) {
            RandomAccessFile tempRAF = new RandomAccessFile(tempFile, "rw");
            tempRAF.seek(tempRAF.length() - 4);
            client.setResumePosition(tempRAF.readInt());
            tempRAF.close();
        } else {
            // Otherwise starts from a fresh empty file, so writeEntity treats it as new (length
            // 0).
            tempFile.delete();
            tempFile.createNewFile();
        }

        this.tempFile = tempFile;
        this.resumable = resumable;
    }

    /**
     * 删除临时文件
     */
    public boolean deleteTempFile() {
        // Returns true only when an existing temp file was actually deleted.
        if (tempFile != null && tempFile.exists()) {
            return tempFile.delete();
        } else {
            return false;
        }
    }

    /**
     * 获得临时文件。临时文件不存在时返回null。
     * 
     * @return
     */
    public File getFile() {
        if (tempFile != null && tempFile.exists()) {
            return tempFile;
        } else {
            return null;
        }
    }

    /**
     * 接收服务器数据
     * 
     * @param headers
     * @param httpEntity
     * @return
     * @throws IOException
     */
    public File writeEntity(Header[] headers, HttpEntity httpEntity) throws IOException {
        // A null content stream skips all writing and returns the temp file as it is.
        InputStream inputStream = httpEntity.getContent();
        if (inputStream != null) {
            RandomAccessFile out = new RandomAccessFile(tempFile, "rw");

            boolean done = false;

            try {
                // -1 means neither Content-Range nor Content-Length yielded a number.
                int totalLength = parseTotalLength(headers);
                boolean isDataUnavailale = (totalLength == -1);
                boolean isFileEmpty = (tempFile.length() == 0) ? true : false;

                // 当content的长度未知的情况下不能续传
                if (isDataUnavailale) {
                    resumable = false;
                    // With no Content-Range, the range start is 0, so the file is truncated and
                    // rewritten from the beginning.
                    out.setLength(parseRangeStart(headers));
                    out.seek(parseRangeStart(headers));
                }

                // 当文件长度不一致不能续传
                if (!isFileEmpty && resumable && (tempFile.length() - 4) != totalLength) {
                    tempFile.delete();
                    throw new ContentMismatchException();
                }

                // 检查外部存储空间是否足够
                if (isFileEmpty && !isDataUnavailale && isExternalPath(tempFile.getAbsolutePath())
                        && (BitmapScaler.getExternalAvailableSize() < totalLength)) {
                    tempFile.delete();
                    throw new InsufficientSpaceException("external space not enough. request for "
                            + totalLength + " bytes , current available size is "
                            + BitmapScaler.getExternalAvailableSize());
                }

                // 检查内部存储空间是否足够
                if (isFileEmpty && !isDataUnavailale && isInternalPath(tempFile.getAbsolutePath())
                        && (BitmapScaler.getInternalAvailableSize() < totalLength)) {
                    tempFile.delete();
                    throw new InsufficientSpaceException("internal space not enough. request for "
                            + totalLength + " bytes , current available size is "
                            + BitmapScaler.getInternalAvailableSize());
                }

                // 保留4位用于标识下载位置
                if (isFileEmpty && !isDataUnavailale) {
                    // Example: a total of 1000 gives a 1004-byte file; the extra 4 bytes hold the
                    // resume marker.
                    out.setLength(totalLength + 4L);
                }

                if (resumable) {
                    // For "bytes 500-999/1000" this seeks to 500. When not resumable and the
                    // length is known, writing starts at offset 0.
                    out.seek(parseRangeStart(headers));
                }

                byte[] tmp = new byte[1024];
                int l;
                // The count starts at the range start, so progress and the final check cover the
                // whole file: start 500 plus 500 bytes read gives 1000.
                int writtenBytes = parseRangeStart(headers);
                while ((l = inputStream.read(tmp)) != -1) {
                    writtenBytes += l;
                    out.write(tmp, 0, l);
                    // Progress is reported after each buffer of up to 1024 bytes.
                    sendResponseProgressMessage(writtenBytes, totalLength);

                    // 下载被中断，退出，如果支持续传，保留下载进度
                    if (Thread.currentThread().isInterrupted()) {
                        if (!resumable) {
                            deleteTempFile();
                        } else {
                            // The marker goes at offset totalLength, into the 4 bytes reserved
                            // above; this branch needs a known length, since an unknown one
                            // already cleared resumable.
                            out.seek(totalLength);
                            out.writeInt(writtenBytes);
                        }
                        break;
                    }
                }

                // Complete means not interrupted and, when the length is known, exactly
                // totalLength bytes counted.
                done = !Thread.currentThread().isInterrupted()
                        && (isDataUnavailale || (!isDataUnavailale && writtenBytes == totalLength));

                // 文件已经完整下载，截取到文件长度，去除尾部的4位标示下载位置的标志
                if (done && !isDataUnavailale) {
                    out.setLength(totalLength);
                }

            } finally {
                // Both streams are closed on every path, including when a check above throws.
                inputStream.close();
                out.close();
                if (done) {
                    String tempFilePath = tempFile.getAbsolutePath();
                    // The target path is the temp path with ".tmp" removed.
                    String filePath = tempFilePath.substring(0,
                            tempFilePath.length() - TEMP_SUFFIX.length());
                    File newFile = new File(filePath);
                    tempFile.renameTo(newFile);
                    // 文件下载完成
                    return newFile;
                }
            }
        }
        // Reached on an interrupted or short download, returning the partial temp file instead of
        // the target.
        return tempFile;
    }

    /**
     * 下载文件后的回调。
     * 
     * @param headers HTTP响应头
     * @param file 下载下来的文件
     */
    public void onFile(Header[] headers, File file) {

    }

    @Override
    public void onFailed(int failedStatus) {

    }

    /**
     * 解析HTTP的总长度
     * 
     * @param headers
     * @return
     */
    private int parseTotalLength(Header[] headers) {
        // For "bytes 500-999/1000" the total is 1000. A total that does not parse, such as '*',
        // lands in the catch and returns -1 without trying Content-Length; null headers also end
        // as -1.
        try {
            // 优先使用Content-Range中的总长度，没有时再使用Content-Length
            for (Header header : headers) {
                // Names are matched by lowercase substring, so header case does not matter.
                String lowercaseName = header.getName().toLowerCase(Locale.US);
                if (lowercaseName.contains("content-range")) {
                    String contentRange = header.getValue();
                    return Integer.valueOf(contentRange.substring(
                            contentRange.indexOf('/') + 1, contentRange.length()));
                }
            }

            for (Header header : headers) {
                String lowercaseName = header.getName().toLowerCase(Locale.US);
                if (lowercaseName.contains("content-length")) {
                    return Integer.valueOf(header.getValue());
                }
            }
        } catch (Exception e) {
            Logger.info(TAG, "number format error");
        }
        return -1;
    }

    /**
     * 解析HTTP的起始位置
     * 
     * @param headers
     * @return
     */
    private int parseRangeStart(Header[] headers) {
        // Takes the text between the first space and the first '-': "bytes 500-999/1000" gives
        // 500. Without a Content-Range header, or if parsing fails, the start is 0.
        try {
            for (Header header : headers) {
                String lowercaseName = header.getName().toLowerCase(Locale.US);
                if (lowercaseName.contains("content-range")) {
                    String contentRange = header.getValue();
                    return Integer.valueOf(contentRange.substring(
                            contentRange.indexOf(' ') + 1, contentRange.indexOf('-')));
                }
            }
        } catch (Exception e) {
            Logger.info(TAG, "number format error");
        }
        return 0;
    }

    /**
     * 判断路径是否位于外部存储空间
     */
    private boolean isExternalPath(String path) {
        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A plain prefix test on the absolute path against the external storage root.
        return path.startsWith(externalStorageDirectory);
    }

    /**
     * 判断路径是否位于内部存储空间
     */
    private boolean isInternalPath(String path) {
        String internalStorageDirectory = "/data/data";
        // A fixed path prefix, tested the same way as the external one.
        return path.startsWith(internalStorageDirectory);
    }

    @Override
    public Object processResponse(Header[] headers, HttpEntity entity) {
        try {
            return writeEntity(headers, entity);
        } catch (IOException e) {
            // 不声明受检异常，原样向上抛出
            throw FileResponseHandler.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public void onSuccess(Header[] headers, Object data) {
        // data is the File returned by writeEntity: the renamed target when complete, the temp
        // file otherwise.
        onFile(headers, (File) data);
    }

    /**
     * The cast to the type variable T is erased at runtime, so the checked IOException is thrown
     * as it is without being declared; the RuntimeException return type only lets callers write
     * throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
