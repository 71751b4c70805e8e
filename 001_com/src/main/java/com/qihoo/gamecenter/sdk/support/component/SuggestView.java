/*
 * Shows a hidden-by-default panel of suggested names under a hint row. Tapping a suggestion copies
 * its text into the TextView given to the constructor and hides the panel. The ListView is backed
 * by the suggestions list handed to SuggestAdapter, and item text is read back through the
 * adapter's getItemText.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.adapter.SuggestAdapter;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class SuggestView extends LinearLayout {

    private TextView titleView;
    /**
     * List given to SuggestAdapter as its data. The click handler reads item text from the
     * adapter, not from this list.
     */
    private List suggestions;
    private SuggestAdapter adapter;
    private SkinManager resources;

    public SuggestView(Context context, TextView txtView) {
        super(context);
        bind(txtView);
    }

    /**
     * txtView may be null; a tap then only hides the panel.
     */
    private void bind(TextView txtView) {
        titleView = txtView;
        resources = SkinManager.getInstance(mContext);
        buildContent();
    }

    private void buildContent() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(resources.getDrawable(-1073741768));
        setVisibility(View.GONE);
        // An empty click listener makes the panel clickable, so touches on its hint row and
        // divider are consumed instead of reaching views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Fixed 25dp hint row whose text is inset 15dp from the left and vertically centered.
        TextView mTitleView = new TextView(mContext);
        mTitleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(mContext, 25)));
        mTitleView.setText(StringResolver.resolve(StringResolver.StringKey.suggest_name_tips));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(mContext, 13.7f));
        mTitleView.setPadding(DisplayUtil.dpToPx(mContext, 15), 0, 0, 0);
        mTitleView.setBackgroundColor(0xffffffe8);
        mTitleView.setTextColor(0xffe46052);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTitleView);
        View mDivider = new View(mContext);
        mDivider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mDivider.setBackgroundColor(0xffb7b7b7);
        addView(mDivider);
        // 1px dividers between items only, since header and footer dividers are turned off below.
        ListView listView = new ListView(mContext);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        suggestions = new ArrayList();
        adapter = new SuggestAdapter(mContext, suggestions);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(0xffb7b7b7));
        listView.setDividerHeight(1);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // Copies the tapped item's text into the bound TextView, then hides the whole panel until
        // it is made visible again.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                String str = adapter.getItemText(position);
                if (titleView != null) {
                    titleView.setText(str);
                }
                setVisibility(View.GONE);
            }
        });
        addView(listView);
    }
}
