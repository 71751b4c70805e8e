/*
 * Sends a POST through HTTPTransporter, with the request body compressed by zip and the reply
 * decompressed by unzip before it is handed to parse. execute records the outcome in rcode: 4007
 * when compression fails, 3000 when post returns false, and otherwise the status the listener
 * receives. A reply that cannot be unzipped replaces that status with 4008.
 */
package com.zalrelor.uac.android.common.http;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class PostAgent extends HTTPAgent {
    private static final String TAG = "PostAgent";

    private String reqb = null;
    
    public PostAgent(Uri uri, String[] hosts, String reqb) {
        super(uri, hosts);

        this.reqb = reqb;
    }

    @Override
    public void execute() {
        HTTPTransporter ht = HTTPTransporter.createTransporter();
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("Accept-Encoding", "gzip");
        map.put("Content-Type", "application/octet-stream");
        map.put("Charset", "UTF-8");

        byte[] reqb2 = null;
        // A null or empty body skips compression and leaves reqb2 null, so post is called with a
        // null body instead of the request failing with 4007.
        if (!TextUtils.isEmpty(reqb)) {
            reqb2 = zip(reqb);
            if (null == reqb2) {
                LOG.e(TAG, "[reqb:" + reqb + "] zip failed");
                // This return comes before reset() and before any post, so no request is sent for
                // a body that cannot be compressed.
                rcode = 4007;
                return;
            }
        }
        
        reset();
        final String url = this.uri.toString();
        if (!ht.post(hosts, url, map, reqb2, new HTTPTransporter.OnRequestListener() {
            @Override
            public void onRequest(int statuscode, byte[] entity) {
                rcode = statuscode;
                // Only a zero status with a non-null entity is unzipped and parsed. Any other
                // status stays in rcode as received, and response is not assigned.
                if (0 == rcode && null != entity) {
                    response = unzip(entity);
                    if (null != response) {
                        LOG.d(TAG, "[url:" + url + "] http(post) body:\n" + response);
                        parse(response);
                    } else {
                        LOG.e(TAG, "[url:" + url + "] http(post) unzip body failed");
                        rcode = 4008;
                    }
                }
            }
        })) {
            rcode = 3000;
        }
    }

}
