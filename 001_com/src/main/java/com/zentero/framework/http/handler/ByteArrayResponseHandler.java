package com.zentero.framework.http.handler;

import com.zentero.framework.http.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 接收二进制响应信息的回调接口。
 */
public class ByteArrayResponseHandler extends BaseResponseHandler {

    /**
     * 解析二进制响应。
     * 
     * @param headers
     * @param entity 服务端返回的实体
     * @return 响应的字节数组
     */
    public byte[] parseBytes(final Header[] headers, final HttpEntity entity) {
        // The bytes are read once; onSuccess hands them to onBytes.
        final byte[] bytes = getEntityByteArray(entity);
        return bytes;
    }

    /**
     * 原始二进制数据回调。
     * 
     * @param headers HTTP响应头
     * @param bytes 响应正文
     */
    public void onBytes(Header[] headers, byte[] bytes) {

    }

    @Override
    public void onFailed(int failedStatus) {

    }

    @Override
    public Object processResponse(Header[] headers, HttpEntity entity) {
        return parseBytes(headers, entity);
    }

    @Override
    public void onSuccess(Header[] headers, Object data) {
        // The cast assumes data came from processResponse of this class.
        onBytes(headers, (byte[]) data);
    }

}
