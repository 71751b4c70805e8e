package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.model.ChatRoom;

import java.util.List;

/**
 * The adapter of the recent room list. Its rows are plain TextViews built in code.
 */
final class HistoryAdapter extends ArrayAdapter {
    HistoryAdapter(History history, Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Rows look like those of the office list; each shows the room's name and id.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text1;

        // A recycled row is reused as it is, so styling is applied only when a row is first
        // created.
        if (convertView == null) {
            text1 = new TextView(this.getContext());
            convertView = text1;
            convertView.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
            text1.setTextColor(History.colorTextDark);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
            text1.setTextSize(2, 16.0f);
            text1.setTypeface(Typeface.SANS_SERIF);
        }
        else {
            text1 = (TextView) convertView;
        }

        // Every item must be a ChatRoom or this cast throws.
        ChatRoom room = (ChatRoom) this.getItem(position);
        // For example, a room named Lobby with id 1001 shows as "Lobby(1001)".
        text1.setText(room.getName() + "(" + room.getRoomId() + ")");

        return convertView;
    }
}
