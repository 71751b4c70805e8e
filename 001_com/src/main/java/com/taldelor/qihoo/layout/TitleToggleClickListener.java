/*
 * Toggles the title's search field. A GONE field becomes visible and is brought to the front, and
 * any other state makes it GONE.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class TitleToggleClickListener implements View.OnClickListener {
    private Title title;

    TitleToggleClickListener(Title title) {
        super();
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        if (this.title.searchInput.getVisibility() == View.GONE) {
            this.title.searchInput.setVisibility(View.VISIBLE);
            this.title.searchInput.bringToFront();
        } else {
            this.title.searchInput.setVisibility(View.GONE);
        }
    }
}
