/*
 * Takes a room list and its code, runs the inherited deliverResult on them first, and then posts a
 * Runnable to mainHandler. That Runnable passes the rooms to the dispatcher's roomListeners along
 * with the type stored at construction, appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorRoomListener;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.net.command.GetRoomListCommand;

import java.util.List;

final class RoomListNotifier extends GetRoomListCommand {

  final int type;
  final TaldelorApiImpl dispatcher;

  RoomListNotifier(TaldelorApiImpl dispatcher, String ukey, int type) {
    super();
    this.dispatcher = dispatcher;
    this.type = type;
  }

  @Override
  public final void deliverResult(final List<TaldelorRoom> rooms, final int code) {
    super.deliverResult(rooms, code);
    dispatcher.mainHandler.postAbs(new Runnable() {

      @Override
      public final void run() {
        // This reads this command's own future; if it was cancelled before the Runnable ran, no
        // listener is called.
        if (!getFuture().isCancelled()) {
          for (TaldelorRoomListener listener : dispatcher.roomListeners) {
            try {
              listener.onGetRoomList(dispatcher.appKey, dispatcher.username, type, rooms, code);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }
}
