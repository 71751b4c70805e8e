/*
 * A media request submitted by AccountInfo.sendMedia; it passes everything except the account to
 * FileDownloadRequest, and the account is not stored.
 */
package com.taldelor.api.chat;

import com.taldelor.api.DownloadListener;
import com.taldelor.api.net.request.FileDownloadRequest;

final class ClientRequest extends FileDownloadRequest {

    ClientRequest(final AccountInfo client, final String appKey, final String uid, final String nick, final String file, final DownloadListener listener,
            final byte[] data) {
        super(appKey, uid, nick, file, listener, data);
    }
}
