package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * 查看回复附件的图片，铺满客服界面，点击关闭
 */
public class ViewAttachmentLayout extends FrameLayout {

    private ImageView imageView;

    public ViewAttachmentLayout(Context context) {
        super(context);
        // The dark layer takes every touch, so the views under it do not react while it is shown.
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        setClickable(true);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A 10 dp margin on each side. FIT_CENTER keeps the picture's aspect ratio inside that
        // area.
        int margin = DisplayUtil.dipToPx(context, 10.0f);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(margin, margin, margin, margin);
        addView(imageView, params);
    }

    /**
     * Shows the picture; null leaves the layer empty.
     */
    public void setImage(Bitmap image) {
        // This replaces any picture shown before.
        imageView.setImageBitmap(image);
    }
}
