/*
 * Collects request parameters in three insertion-ordered maps (plain strings, input streams and
 * files) and turns them into a URL query string, a URL-encoded form entity or a multipart entity.
 * The put methods drop entries with an empty key or a missing value before storing them.
 * createEntity builds the form entity only while no stream or file part exists. Otherwise it
 * builds a MultipartEntity fed from all three maps, strings first, then streams, then files. One
 * key may sit in more than one map at once, and remove clears it from all three. The encoding
 * setting reaches only the form entity and the query string.
 */
package com.zentero.framework.http;

import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 封装请求参数的类。
 */
public final class RequestParams {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "RequestParams";

    /**
     * String parameters in insertion order, so the form body and query string follow the order of
     * the put calls; putting an existing key again replaces its value but keeps its first
     * position.
     */
    private LinkedHashMap<String, String> params;

    /**
     * Stream parameters; any entry here forces createEntity to build a multipart entity.
     */
    private LinkedHashMap<String, StreamPart> streamParams;

    private LinkedHashMap<String, FilePart> fileParams;

    /**
     * Charset for the form entity and the query string; setEncoding ignores empty values, so it is
     * never empty.
     */
    private String encoding = "UTF-8";

    /**
     * 构造方法。初始化内部数据结构。
     */
    public RequestParams() {
        // Every constructor calls initMaps first, because all put methods write straight into the
        // maps.
        initMaps();
    }

    /**
     * 用键值对初始化对象。
     * 
     * @param key
     * @param value
     */
    public RequestParams(String key, String value) {
        initMaps();
        // Unlike put, this stores the pair unchecked, so an empty key or null value is kept as
        // given.
        params.put(key, value);
    }

    /**
     * 用一个集合初始化对象。
     * 
     * @param map
     */
    public RequestParams(Map<String, String> map) {
        initMaps();
        // A null map leaves the object empty instead of failing.
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Goes through put, so entries with an empty key or a null value are dropped.
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 用一系列键值对初始化对象。
     * 
     * @param keysAndValues
     * @throws IllegalArgumentException 参数个数必须为偶数。
     */
    public RequestParams(String... keysAndValues) {
        initMaps();
        // Arguments alternate key, value: ("a","1","b","2") gives a=1 and b=2. A call with exactly
        // two strings binds to the (key, value) constructor instead of this one.
        int len = keysAndValues.length;
        // An odd count throws before any pair is stored.
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Supplied arguments must be " + "even");
        }
        for (int i = 0; i < len; i += 2) {
            String key = keysAndValues[i];
            String val = keysAndValues[i + 1];
            put(key, val);
        }
    }

    /**
     * 添加一个字符串参数。如果值为空，会忽略任何操作。
     * 
     * @param key
     * @param value
     */
    public void put(String key, String value) {
        // An empty value string is kept; only a null value or an empty or null key is ignored.
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    /**
     * 添加一个文件类型参数。
     * 
     * @param key
     * @param file
     * @throws FileNotFoundException
     */
    public void putFile(String key, File file) throws FileNotFoundException {
        // Delegates with no name and no type, so the name becomes file.getName() and the type
        // becomes application/octet-stream.
        putFileWithName(key, file, null);
    }

    /**
     * 添加一个包含文件名信息的文件参数。
     * 
     * @param key
     * @param file
     * @param fileName
     * @throws FileNotFoundException
     */
    public void putFileWithName(String key, File file, String fileName) throws FileNotFoundException {
        putFileWithNameAndType(key, file, fileName, null);
    }

    /**
     * 添加一个包含文件名信息和文件类型的文件参数。
     * 
     * @param key
     * @param file
     * @param fileName
     * @param contentType
     * @throws FileNotFoundException
     */
    public void putFileWithNameAndType(String key, File file, String fileName, String contentType)
            throws FileNotFoundException {
        // The existence check runs before the key check, so a missing file throws even when the
        // key is empty.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
        // An empty key is skipped silently, after the file has already been validated.
        if (!TextUtils.isEmpty(key)) {
            fileParams.put(key, new FilePart(file, fileName, contentType));
        }
    }

    /**
     * 添加一个流参数。
     * 
     * @param key
     * @param stream
     */
    public void putStream(String key, InputStream stream) {
        putStreamWithName(key, stream, null);
    }

    /**
     * 添加一个有关联文件名的流参数。
     * 
     * @param key
     * @param stream
     * @param fileName
     */
    public void putStreamWithName(String key, InputStream stream, String fileName) {
        putStreamWithNameAndType(key, stream, fileName, null);
    }

    /**
     * 添加一个包含有关联文件名和文件类型的流参数。
     * 
     * @param key
     * @param stream
     * @param fileName
     * @param contentType
     */
    public void putStreamWithNameAndType(String key, InputStream stream, String fileName,
            String contentType) {
        // The file name may stay null here; toString then omits the name suffix for this part.
        if (!TextUtils.isEmpty(key) && stream != null) {
            streamParams.put(key, new StreamPart(stream, fileName, contentType));
        }
    }

    /**
     * 添加一个集合参数。只支持String, File 和 InputStream类型的值，
     * 其他会被忽略掉。
     * 
     * @param map
     * @throws FileNotFoundException 文件参数不存在时抛出
     */
    @SuppressWarnings("unchecked")
    public void putAll(Map map) throws FileNotFoundException {
        if (map == null) {
            return;
        }
        // Keys are cast to String, so a non-String key throws ClassCastException. Values of other
        // types, and null values, fail every instanceof test and are skipped.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object val = entry.getValue();
            if (val instanceof String) {
                put((String) entry.getKey(), (String) entry.getValue());
            } else if (val instanceof InputStream) {
                putStream((String) entry.getKey(), (InputStream) entry.getValue());
            } else if (val instanceof File) {
                // A missing file throws here midway, and entries handled earlier in the loop stay
                // added.
                putFile((String) entry.getKey(), (File) entry.getValue());
            }
        }
    }

    /**
     * 获得字符串参数。
     * 
     * @return
     */
    public LinkedHashMap<String, String> getParams() {
        // Returns the internal map itself, so changes made by the caller alter this object's
        // parameters.
        return params;
    }

    /**
     * 移除一个参数。
     * 
     * @param key
     */
    public void remove(String key) {
        // Removes the key from all three maps, since one key can be present in several.
        params.remove(key);
        streamParams.remove(key);
        fileParams.remove(key);
    }

    /**
     * 设置参数的编码类型。例如，替换默认的UTF-8为GBK。
     * 
     * @param encoding
     */
    public void setEncoding(String encoding) {
        if (!TextUtils.isEmpty(encoding)) {
            this.encoding = encoding;
        }
    }

    /**
     * 获得字符串参数的编码类型
     * 
     * @return
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * 转换为可识别的字符串。
     */
    @Override
    public String toString() {
        // Produces readable output such as a=1&up=STREAM_NAME_x.jpg&f=FILE_NAME_y.png; values are
        // appended unencoded, and toQueryString gives the encoded form.
        StringBuilder result = new StringBuilder(28);
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(entry.getKey());
            result.append('=');
            result.append(entry.getValue());
        }
        for (Map.Entry<String, StreamPart> entry : this.streamParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(entry.getKey());
            result.append('=');
            result.append("STREAM");
            if (!TextUtils.isEmpty(entry.getValue().fileName)) {
                result.append("_NAME_" + entry.getValue().fileName);
            }
        }
        for (Map.Entry<String, FilePart> entry : this.fileParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(entry.getKey());
            result.append('=');
            // Uses the file's own name, not the file name stored in the part.
            result.append("FILE_NAME_" + entry.getValue().file.getName());
        }

        return result.toString();
    }

    /**
     * 创建用于封装请求内容的实体类。
     * 
     * @param listener 该监听器负责报告上传动作
     */
    HttpEntity createEntity(ProgressCallback listener) {
        // With only string parameters the body is URL-encoded; a single stream or file part
        // switches the whole request to multipart.
        if (streamParams.isEmpty() && fileParams.isEmpty()) {
            return createFormEntity();
        }

        return createMultipartEntity(listener);
    }

    /**
     * 创建一个带有所有参数的URL查询字符串。
     * 
     * @return
     */
    public String toQueryString() {
        // URLEncodedUtils.format encodes a space as '+', and the replace turns it into %20: "a b"
        // becomes a+b, then a%20b. A literal '+' in a value is already %2B, so the replace leaves
        // it alone.
        return URLEncodedUtils.format(buildNameValuePairs(), encoding).replace("+", "%20");
    }

    /**
     * 初始化内部map.
     */
    private void initMaps() {
        params = new LinkedHashMap<String, String>();
        streamParams = new LinkedHashMap<String, StreamPart>();
        fileParams = new LinkedHashMap<String, FilePart>();
    }

    /**
     * 创建表单数据。
     * 
     * @return
     */
    private HttpEntity createFormEntity() {
        try {
            return new UrlEncodedFormEntity(buildNameValuePairs(), this.encoding);
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, "createFormEntity failed", e);
            // An unsupported charset name yields null, which createEntity returns to its caller
            // unchanged.
            return null;
        }
    }

    /**
     * 创建包含多种数据格式的复合实体。
     * 
     * @param listener
     * @return
     */
    private HttpEntity createMultipartEntity(final ProgressCallback listener) {
        // The listener goes to MultipartEntity to report upload progress.
        MultipartEntity entity = new MultipartEntity(listener);

        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            entity.addParam(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, StreamPart> entry : this.streamParams.entrySet()) {
            StreamPart part = entry.getValue();
            if (part.stream != null) {
                entity.addStreamParam(entry.getKey(), part.fileName, part.stream, part.contentType);
            }
        }

        for (Map.Entry<String, FilePart> entry : this.fileParams.entrySet()) {
            FilePart part = entry.getValue();
            // contentType is never empty here, because FilePart substitutes
            // application/octet-stream.
            entity.addFileParam(entry.getKey(), part.file, part.fileName, part.contentType);
        }

        return entity;
    }

    /**
     * 构建一个NameValuePair数组，用于后续查询字符串或表单实体的使用。
     * 
     * @return
     */
    private List<NameValuePair> buildNameValuePairs() {
        // Built only from the string map; stream and file parts never reach a query string or form
        // body.
        List<NameValuePair> result = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            // Only the parameter name is logged; values are left out.
            Logger.info(TAG, entry.getKey());
            result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * 封装文件参数的类。
     */
    private static class FilePart {
        /**
         * Holds one file part; the name is never empty, because putFileWithNameAndType falls back
         * to file.getName().
         */
        File file;
        String fileName;
        String contentType;

        FilePart(File file, String fileName, String contentType) {
            this.file = file;
            this.fileName = fileName;
            // A null or empty type becomes application/octet-stream.
            if (TextUtils.isEmpty(contentType)) {
                this.contentType = "application/octet-stream";
            } else {
                this.contentType = contentType;
            }
        }
    }

    /**
     * 封装流参数的类。
     */
    private static class StreamPart {
        /**
         * Holds one stream part; unlike FilePart, fileName may be null because nothing defaults
         * it.
         */
        InputStream stream;
        String fileName;
        String contentType;

        StreamPart(InputStream stream, String fileName, String contentType) {
            this.stream = stream;
            this.fileName = fileName;
            if (TextUtils.isEmpty(contentType)) {
                this.contentType = "application/octet-stream";
            } else {
                this.contentType = contentType;
            }
        }
    }

}
