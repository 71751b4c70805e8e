/*
 * Calls deleteUserRoom off the UI thread and posts the outcome; if the call throws, the exception
 * is printed and the outcome is reported as false.
 */
package com.taldelor.qihoo.layout;

final class DisbandTask
  implements Runnable
{
  final DisbandConfirmListener parent;

  DisbandTask(DisbandConfirmListener parent)
  {
    this.parent = parent;
  }

  @Override
public final void run()
  {
    boolean success = false;
    try
    {
      success = parent.parent.room.session.deleteUserRoom();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    parent.parent.room.chatRoomLayout.post(new DisbandResultRunnable(this, success));
  }
}
