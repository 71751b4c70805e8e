/*
 * On click, leaves the private chat of the page.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class PrivateClickListener implements View.OnClickListener {
    private Private page;

    PrivateClickListener(Private page) {
        super();
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.leaveChat();
    }
}
