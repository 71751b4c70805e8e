/*
 * Sends Request objects synchronously or asynchronously, answering each with a ResultFuture2, and
 * takes a key, an IV and a base URL as settings.
 */
package com.taldelor.api.app;

import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.net.request.Request;

public interface RequestExecutor 
{
    /**
     * 发送请求
     * 
     * @param request 发送请求
     */
    public ResultFuture2 sendRequest(Request request);
    
    public ResultFuture2 sendRequestAsync(Request request);
    
    public void setKey(byte[] data);
    
    public void setBaseUrl(String baseUrl);

    public void setIv(byte[] data);
}
