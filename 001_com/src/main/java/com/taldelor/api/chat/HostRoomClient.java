/*
 * Account variant for host rooms. It builds the base account, then replaces its handler with a
 * RoomMessageHandler, and sends enter requests with the host-room packet type in a LongRequest.
 */
package com.taldelor.api.chat;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.app.Callback;
import com.taldelor.api.app.EventQueue;
import com.taldelor.api.app.RequestExecutor;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.net.packet.LongRequest;

public final class HostRoomClient extends AccountInfo {
    public HostRoomClient(final AppConfig context, final String appKey, final String uid, final Callback factory, final EventQueue executor,
            final RequestExecutor taskRunner, final EventQueue localHandler, final boolean releaseMode) {
        super(context, appKey, uid, factory, executor, taskRunner, localHandler, false);
        // The base constructor has already created a MessageDispatcher; this replaces it, and
        // passing the inherited lists keeps registered listeners reachable.
        setPacketHandler(new RoomMessageHandler(context, this, factory, this.parameters, this.statusListeners,
                this.roomListeners, this.messageCallbacks, this.receiveListeners, taskRunner, executor, false));
    }

    @Override
    public final void enterRoom(final RoomId roomId) {
        // Unlike the base method, no id check runs here, so any id, including 0, is sent.
        final LongRequest request = (LongRequest) com.taldelor.api.net.MessageType.C2U_REQ_ENTER_HOST_ROOM_API
                .copyPacket();
        request.setValue(roomId.getRoomId());
        final RoomEntry roomEntry = new RoomEntry();
        roomEntry.room = roomId;
        request.setAttachment(roomEntry);
        requestSender.onSend(request);
    }
}
