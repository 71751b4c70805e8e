package com.taldelor.qihoo.layout;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.taldelor.qihoo.ui.SmileyParser;

final class FaceItemClickListener implements AdapterView.OnItemClickListener {
    private Face face;
    private final EditText input;

    FaceItemClickListener(Face face, EditText input) {
        super();
        this.face = face;
        this.input = input;
    }

    /**
     * Inserts the smiley's marker, "[s" plus its number and "]", at the cursor, shown as its image.
     * Grid position 0 is smiley 1, as in SmileyAdapter. The picker stays open for more.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // For example, grid position 4 builds "[s5]".
        CharSequence smiley = SmileyParser.parseSmileys(this.face.getContext(), "[s" + (position + 1) + "]");
        Editable text = this.input.getEditableText();
        int start = this.input.getSelectionStart();
        // A selection start of -1 means the field has no cursor, so the marker is appended at the
        // end instead of throwing.
        if (start < 0 || start > text.length()) {
            text.append(smiley);
        } else {
            text.insert(start, smiley);
        }
    }
}
