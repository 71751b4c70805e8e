/*
 * On item tap, takes the contact key at that position, loads its profile from the contact store
 * for the current session and enters a chat with it.
 */
package com.taldelor.qihoo.layout;

import android.view.View;
import android.widget.AdapterView;

import com.taldelor.qihoo.model.UserProfile;

final class PrivateItemClickListener implements AdapterView.OnItemClickListener {
    private Private page;

    PrivateItemClickListener(Private page) {
        super();
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String item = this.page.adapter.getContact(position);
        UserProfile contact = this.page.contactStore.loadInfo(item, true, page.session);
        this.page.enterChat(contact, true);
    }
}
