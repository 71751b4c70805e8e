/*
 * Calls the dispatcher's registerMachine, then posts a follow-up to mainHandler. If registration
 * returned true, the follow-up stores true in the given preferences under the key appKey-username.
 * It clears the dispatcher's configChecked flag whether or not registration succeeded.
 */
package com.taldelor.api.dispatch;

import android.content.SharedPreferences;

final class FlagSaver implements Runnable {

  final SharedPreferences preferences;
  final TaldelorApiImpl dispatcher;

  FlagSaver(TaldelorApiImpl dispatcher, SharedPreferences preferences) {
    this.dispatcher = dispatcher;
    this.preferences = preferences;
  }

  @Override
  public final void run() {
    final boolean flagged = dispatcher.registerMachine();
    dispatcher.mainHandler.postAbs(new Runnable() {

      @Override
      public final void run() {
        if (flagged) {
          SharedPreferences.Editor editor = preferences.edit();
          // The key joins the two values with a hyphen, so appKey "k1" and username "bob" give
          // "k1-bob".
          editor.putBoolean(dispatcher.appKey + "-" + dispatcher.username, true);
          editor.commit();
        }
        synchronized (this) {
          dispatcher.configChecked = false;
        }
      }
    });
  }
}
