/*
 * Streams a download body to a local file and reports progress to a listener. The constructor
 * makes sure the destination file exists. readStream writes an optional prefix, then each chunk
 * read, passing every chunk and the running byte total to the listener. Completion and failure
 * both go through notifyStatus: it pings the request's task with a code, then tells the listener,
 * using 0 for success and 304 for failure. With a null destination nothing is written to disk, but
 * the listener still receives every chunk.
 */
package com.taldelor.api.net.request;

import com.taldelor.api.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloadRequest extends Request {
    private File file;
    private DownloadListener listener;
    private String filePath;
    private String requestKey;
    private String requestTag;
    private byte[] prefix;

    /**
     * 构造方法
     *
     * @param key         请求key
     * @param tag         请求Tag
     * @param url         请求url
     * @param destination 下载文件保存路径
     * @param listener    监听对象
     * @param prefix      写在文件开头的数据
     */
    public FileDownloadRequest(String key, String tag, String url, String destination, DownloadListener listener, byte[] prefix) {
        super(url);
        this.prefix = prefix;
        this.filePath = destination;
        this.listener = listener;
        // A null destination turns the request into listener-only streaming; file stays null.
        if (this.filePath != null) {
            this.file = new File(destination);
            if (!this.file.exists()) {
                try {
                    this.file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        try {
                            // Reports 304 right away when the file cannot be created; the request
                            // object is still constructed.
                            listener.onMediaReceived(key, tag, this.getName(), this.filePath, 304);
                        } catch (Exception e0) {
                            e0.printStackTrace();
                        }
                    }
                }
            }
        }
        this.requestKey = key;
        this.requestTag = tag;
    }

    @Override
    public final boolean readStream(InputStream stream, long total) {
        FileOutputStream t_fos = null;
        try {
            int c = 0;
            byte[] t_bytes = new byte[1024];
            int t_count = 0;
            int t_read = 0;
            if (this.filePath != null) {
                // Opening without append truncates the file, so a retry starts from the prefix
                // again.
                t_fos = new FileOutputStream(file);
                t_fos.write(prefix);
            }
            while ((t_count = stream.read(t_bytes)) != -1) {
                if (this.filePath != null) {
                    t_fos.write(t_bytes, 0, t_count);
                }
                t_read += t_count;
                if (this.listener != null) {
                    try {
                        // The same 1024-byte buffer is reused on the next read, so the listener
                        // must copy any bytes it keeps. The offset is always 0, t_count is this
                        // chunk's length and t_read is the cumulative total.
                        this.listener.onMediaChunk(this.requestKey, this.requestTag, this.getName(), this.filePath, total, t_read, t_bytes, c, t_count);
                    } catch (Exception e0) {
                        e0.printStackTrace();
                    }
                }
            }
            if (this.filePath != null) {
                t_fos.flush();
            }
            // Reached only after the stream ends, with read returning -1. Any exception instead
            // jumps to the 304 report.
            notifyStatus(0);
        } catch (Exception e) {
            e.printStackTrace();
            notifyStatus(304);
        } finally {
            if (t_fos != null) {
                try {
                    t_fos.close();
                } catch (IOException e1) {
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                }
            }
        }
        // Returns true on success and on failure alike; the outcome travels only through
        // notifyStatus.
        return true;
    }

    private void notifyStatus(int status) {
        // Takes the request's own lock around the ping, matching code elsewhere that holds that
        // lock while setting the task.
        synchronized (this) {
            this.getTask().ping(status);
        }
        if (this.listener != null) {
            try {
                listener.onMediaReceived(this.requestKey, this.requestTag, this.getName(), this.filePath, status);
            } catch (Exception e0) {
                e0.printStackTrace();
            }
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFinished(int code) {
        // Completion without a successful stream read is reported as failure code 304.
        notifyStatus(304);
    }

    @Override
    public final boolean isEnabled() {
        // False makes decryptIfNeeded in Request return response bytes unchanged.
        return false;
    }
}
