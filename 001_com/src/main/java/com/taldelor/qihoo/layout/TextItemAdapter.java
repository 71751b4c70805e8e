/*
 * List adapter that shows room names for the office page. It builds each row as a plain TextView
 * in code and fills it with the name of the RoomInfo at that position.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.model.RoomInfo;

import java.util.List;

final class TextItemAdapter extends ArrayAdapter {
    TextItemAdapter(Office office, Context context, int resource, int textViewResourceId, List objects) {
        // The office, resource and text-view id arguments are ignored. The built-in simple list
        // item ids are passed instead, and getView never inflates them.
        super(context,android.R.layout.simple_list_item_1, android.R.id.text1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text1;
    
        // Only a new row is styled. A recycled row keeps the padding, color, size and typeface it
        // was given when created, so only its text changes.
        if (convertView == null) {
            text1 = new TextView(this.getContext());
            convertView = text1;
            convertView.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
            text1.setTextColor(Office.colorTextDark);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size is 16sp.
            text1.setTextSize(2, 16.0f);
            text1.setTypeface(Typeface.SANS_SERIF);
        }
        else {
            text1 = (TextView) convertView;
        }
        
        text1.setText(((RoomInfo)this.getItem(position)).getName());
        
        return convertView;
    }
}
