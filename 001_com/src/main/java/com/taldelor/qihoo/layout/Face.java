/*
 * Shows a full-size smiley overlay over the chat window with a six-column grid of faces in its
 * lower right. Picking a face is handled by FaceItemClickListener with the input field passed in,
 * and any touch that reaches the overlay outside the grid asks the owning ChatRoomLayout to remove
 * it.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.adapter.SmileyAdapter;
import com.taldelor.qihoo.ui.ViewHelper;

public class Face extends RelativeLayout implements ChatStyle {

    private ResourceLoader resources = new ResourceLoader();
    private ChatRoomLayout owner;

    public Face(Context context, ChatRoomLayout chat, EditText inputView) {
        super(context);

        owner = chat;
        
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(layout, layoutParams);

        
        // Bottom and right gravity keep the grid in the lower right corner; the margins below set
        // the exact offset.
        layout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
        
        
        GridView emotion = new GridView(getContext());
        emotion.setNumColumns(6);
        emotion.setAdapter(new SmileyAdapter(getContext(), resources));
        emotion.setOnItemClickListener(new FaceItemClickListener(this, inputView));
        emotion.setGravity(Gravity.CENTER);
        ViewHelper.setBackgroundCompat(getContext(), emotion, resources.loadDrawable(getContext(), "bg_face.9.png"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(150), DensityUtil.dp2px(160));

        // The right margin depends on orientation: 50dp in landscape, 120dp in portrait.
        if(chat.getContainer().isLandscape()) {
        	params.rightMargin = DensityUtil.dp2px(50);
        } else {        
        	params.rightMargin = DensityUtil.dp2px(120);
        }
        
        params.bottomMargin = DensityUtil.dp2px(50);
        layout.addView(emotion, params);
    }
    
    public void show() {}
    public void hide() {}

    /**
     * Touches the grid doesn't consume land here; the owner removes this view, and returning true
     * keeps the touch from reaching views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent main) {
    	owner.hideFace();
    	
        return true;
    }
}
