/*
 * Holds one contact row's avatar, name and unread-badge views, so a recycled row can be rebound
 * without being rebuilt.
 */
package com.taldelor.qihoo.adapter;

import android.widget.TextView;

import com.taldelor.api.utils.AsyncImageView;

final class ContactViewHolder {
    AsyncImageView avatar;
    TextView nameView;
    TextView unreadView;

    private ContactViewHolder() {
    }

    ContactViewHolder(byte unused) {
        this();
    }
}
