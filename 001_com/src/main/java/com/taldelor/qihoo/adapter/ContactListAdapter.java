/*
 * Lists contact ids as rows showing an avatar, a display name and an unread-message badge. Rows
 * are built in code on first use, and their child views are kept in a ContactViewHolder tag, so
 * recycled rows are only rebound. Binding pulls the profile from InfoStore and the unread count
 * from RecordStore, using the session's app key and user. clear and addContacts edit the held list
 * and refresh the view.
 */
package com.taldelor.qihoo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.utils.AsyncImageView;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.api.utils.StringUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.model.UserProfile;
import com.taldelor.qihoo.net.InfoStore;
import com.taldelor.qihoo.net.RecordStore;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;

import java.util.List;

public class ContactListAdapter extends BaseAdapter implements ChatStyle {
   private Context context;
   /**
    * Contact id strings, held by reference; clear and addContacts edit this same list.
    */
   private List contacts;
   private ResourceLoader resourceLoader;
   private InfoStore profileStore;
   private RecordStore unreadCounter;
   private RoomManager session;

   public ContactListAdapter(Context context, List contacts, RoomManager session) {
      this.resourceLoader = new ResourceLoader();
      this.profileStore = new InfoStore();
      this.unreadCounter = new RecordStore();
      this.context = context;
      this.contacts = contacts;
      this.session = session;
   }

   public int getCount() {
      return this.contacts.size();
   }

   public String getContact(int position) {
      return (String)this.contacts.get(position);
   }

   public long getItemId(int position) {
      return (long)position;
   }

   /**
    * Builds the row once per new view, then binds data on every call, recycled views included.
    */
   public View getView(int position, View convertView, ViewGroup parent) {
      ContactViewHolder holder;
      if(convertView == null) {
         RelativeLayout layout = new RelativeLayout(this.context);
         // Right padding is 0, so the full-width name can reach the row's right edge.
         layout.setPadding(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(10.0F), 0, DensityUtil.dp2px(10.0F));
         convertView = layout;
         holder = new ContactViewHolder((byte)0);
         AsyncImageView avatar = new AsyncImageView(this.context);
         holder.avatar = avatar;
         // Each child gets a generated id before being added, because the name's layout rule
         // refers to the avatar by id.
         avatar.setId(ViewHelper.nextId());
         avatar.setBitmap(this.resourceLoader.loadBitmap(this.context, "default.png"));
         TextView nameView = new TextView(this.context);
         holder.nameView = nameView;
         nameView.setId(ViewHelper.nextId());
         nameView.setTextColor(colorTextDark);
         nameView.setTextSize(2, 16.0F);
         nameView.setTypeface(Typeface.SANS_SERIF);
         TextView unreadView = new TextView(this.context);
         holder.unreadView = unreadView;
         unreadView.setId(ViewHelper.nextId());
         unreadView.setTextColor(-1);
         unreadView.setTextSize(2, 12.0F);
         unreadView.setTypeface(Typeface.SANS_SERIF);
         unreadView.setGravity(17);
         ViewHelper.setBackgroundCompat(this.context, unreadView, this.resourceLoader.loadDrawable(this.context, "unread.png"));
         RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(40.0F), DensityUtil.dp2px(40.0F));
         avatarParams.addRule(15);
         layout.addView(avatar, avatarParams);
         RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-1, -2);
         nameParams.addRule(1, holder.avatar.getId());
         nameParams.addRule(15);
         nameParams.leftMargin = DensityUtil.dp2px(10.0F);
         layout.addView(holder.nameView, nameParams);
         // The 15dp badge has no rules, so it sits at the top left of the padded area, shifted
         // 27dp right. That places it over the upper right part of the 40dp-wide avatar.
         RelativeLayout.LayoutParams unreadParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(15.0F));
         unreadParams.leftMargin = DensityUtil.dp2px(27.0F);
         layout.addView(holder.unreadView, unreadParams);
         // The holder stored in the tag lets recycled views skip this whole build.
         convertView.setTag(holder);
      } else {
         holder = (ContactViewHolder)convertView.getTag();
      }

      String contact = this.getContact(position);
      UserProfile profile = this.profileStore.loadInfo(contact, false, this.session);
      // Falls back to the raw contact id when the nickname is blank.
      if(StringUtil.isBlank(profile.getNickname())) {
         holder.nameView.setText(contact);
      } else {
         holder.nameView.setText(profile.getNickname());
      }

      holder.avatar.setUrl(profile.getAvatar());
      // The avatar is cached on disk under the image directory, named by the MD5 hex of its URL,
      // so equal URLs share one file.
      holder.avatar.setPath(FileUtil.getImageDir() + "/" + AppConfig.md5Hex(profile.getAvatar()));
      holder.avatar.load();
      int unreadCount;
      // Badge rules: a count of 0 hides it; 1 to 99 shows the number, for example 7 shows "7"; 100
      // or more shows "99+".
      if((unreadCount = this.unreadCounter.countRecords(this.session.getAppKey(), this.session.getUserId(), contact)) == 0) {
         holder.unreadView.setVisibility(8);
      } else if(unreadCount >= 100) {
         holder.unreadView.setText("99+");
         holder.unreadView.setVisibility(0);
      } else {
         holder.unreadView.setText(String.valueOf(unreadCount));
         holder.unreadView.setVisibility(0);
      }

      return convertView;
   }

   public void clear() {
      this.contacts.clear();
      this.notifyDataSetChanged();
   }

   /**
    * Appends to the existing rows; call clear first to replace the list.
    */
   public void addContacts(List contacts) {
      this.contacts.addAll(contacts);
      this.notifyDataSetChanged();
   }

   @Override
   public Object getItem(int i) {
      return getContact(i);
   }
}
