/*
 * Provides a TextView that carries a caller-supplied string array, which it stores and returns as
 * given.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.widget.TextView;

public class TagTextView extends TextView {

    private String[] tags;

    public TagTextView(Context context) {
        super(context);
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getTags() {
        return this.tags;
    }
}
