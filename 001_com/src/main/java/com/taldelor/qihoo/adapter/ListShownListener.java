/*
 * Callback that ChatListAdapter invokes each time it binds the list's top row.
 */
package com.taldelor.qihoo.adapter;

public interface ListShownListener {
   void onListShown();
}
