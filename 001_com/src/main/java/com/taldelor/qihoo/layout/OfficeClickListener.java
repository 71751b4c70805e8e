/*
 * On click, leaves the current room of the office page.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class OfficeClickListener implements View.OnClickListener {
    private Office office;

    OfficeClickListener(Office office) {
        super();
        this.office = office;
    }

    @Override
    public void onClick(View v) {
        this.office.leaveRoom();
    }
}
