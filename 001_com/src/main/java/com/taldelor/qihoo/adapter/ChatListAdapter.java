/*
 * Feeds chat messages to a list view. Messages the session user sent get a right-side row, and all
 * others get a left-side row. Each row receives its message plus the previous message's time, so
 * the row can compare the two. The adapter also listens for playback start and stop to redraw
 * rows.
 */
package com.taldelor.qihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldelor.api.net.http.NameValuePair2;
import com.taldelor.api.utils.Logger;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.layout.Chat;
import com.taldelor.qihoo.layout.ChatLayout;
import com.taldelor.qihoo.layout.ChatLeftLayout;
import com.taldelor.qihoo.layout.ChatRightLayout;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.net.PlaybackListener;
import com.taldelor.qihoo.net.RoomManager;

import java.util.List;

public class ChatListAdapter extends BaseAdapter implements PlaybackListener {
   private Context context;
   /**
    * Held by reference, not copied. Changes to the caller's list show up after
    * notifyDataSetChanged.
    */
   private List messages;
   private ResourceLoader resourceLoader;
   private RoomManager session;
   private Chat chat;
   private ListShownListener listener;

   public ChatListAdapter(Context context, List messages, ResourceLoader resourceLoader, RoomManager session, Chat chat) {
      this.context = context;
      this.messages = messages;
      this.resourceLoader = resourceLoader;
      this.session = session;
      this.chat = chat;
   }

   public int getCount() {
      return this.messages.size();
   }

   public ChatMessage getMessage(int position) {
      return (ChatMessage)this.messages.get(position);
   }

   public long getItemId(int position) {
      return (long)position;
   }

   /**
    * convertView is reused as is, because getItemViewType and getViewTypeCount make the list pass
    * back only a row of the same type. A null view gets a new layout for the matching side.
    */
   public View getView(int position, View convertView, ViewGroup parent) {
      ChatLayout layout = (ChatLayout)convertView;
      switch(this.getItemViewType(position)) {
         case 0:
            if(layout == null) {
               layout = new ChatRightLayout(this.context, this.resourceLoader, this.chat, this.session);
            }
            break;
         case 1:
            if(layout == null) {
               layout = new ChatLeftLayout(this.context, this.resourceLoader, this.chat, this.session);
            }
      }

      ChatMessage message = this.getMessage(position);
      long previousTime;
      // The first row has no predecessor, so 0 is passed as the previous time. For example, row 3
      // compares its time with row 2's.
      if(position == 0) {
         previousTime = 0L;
      } else {
         previousTime = this.getMessage(position - 1).getCreateTime();
      }

      layout.updateTime(message.getCreateTime(), previousTime);
      layout.setMessage(message);
      // Fires every time the top row is bound, which can happen repeatedly while scrolling.
      if(position == 0 && this.listener != null) {
         this.listener.onListShown();
      }

      return layout;
   }

   public int getItemViewType(int position) {
      int viewType;
      // Type 0 (right) when the sender equals the session user's id, otherwise 1 (left). Values
      // must stay within the 0 and 1 range that getViewTypeCount declares.
      if(this.session.getUser().getUserId().equals(this.getMessage(position).getSender())) {
         viewType = 0;
      } else {
         viewType = 1;
      }

      return viewType;
   }

   public int getViewTypeCount() {
      return 2;
   }

   public void onStart(NameValuePair2 item) {
      this.notifyDataSetChanged();
   }

   /**
    * Unlike onStart, the refresh is deferred by posting a NotifyRunnable through chat instead of
    * running it directly.
    */
   public void onStop(NameValuePair2 item) {
      Logger.writeLog("play stop", item.getName() + " " + item.getValue());
      this.chat.post(new NotifyRunnable(this));
   }

   @Override
   public Object getItem(int i) {
      return getMessage(i);
   }
}
