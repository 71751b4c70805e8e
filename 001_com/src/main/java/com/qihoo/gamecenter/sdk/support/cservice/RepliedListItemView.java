/*
 * Renders one message of a thread: a centered time line above a bubble that holds a badge image,
 * the text and an optional thumbnail decoded from a file path. bind picks the bubble side,
 * background and padding by reply type, and reapplies them only when the type differs from the
 * last one bound. It also adds or removes the thumbnail according to hasImage. The thumbnail
 * decodes through its own AsyncTask, and loadThumbnail starts a decode only while the current
 * thumbnail has not finished loading.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

public class RepliedListItemView extends LinearLayout {
    private Context context;
    private LinearLayout bubble;
    private FrameLayout bubbleContainer;
    private ImageView badgeView;
    private TextView titleView;
    private TextView contentView;
    private ThumbnailImageView thumbnail;
    /**
     * The Reply bound last; loadThumbnail reads its hasImage flag and imageUrl.
     */
    private Reply question;
    private SkinManager resourceHelper;

    /**
     * Starting at -1 means the first bind applies a type layout, unless the reply's type is itself
     * -1.
     */
    private int currentType = -1; // 当前气泡显示的类型

    public RepliedListItemView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        resourceHelper = SkinManager.getInstance(context);

        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFFCCCCCC);
        addView(titleView, generateDefaultLayoutParams());

        bubbleContainer = new FrameLayout(context);
        addView(bubbleContainer, generateDefaultLayoutParams());

        bubble = new LinearLayout(context);
        // The bubble wraps its content inside a FrameLayout, so the gravity set in bind can place
        // it left or right.
        bubbleContainer.addView(bubble, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        badgeView = new ImageView(context);
        badgeView.setScaleType(ImageView.ScaleType.FIT_XY);
        badgeView.setImageDrawable(resourceHelper.getDrawable(1073741850));
        bubble.addView(badgeView, new LinearLayout.LayoutParams(DisplayUtil.dp(context, 30),
                DisplayUtil.dp(context, 30)));

        contentView = new TextView(context);
        contentView.setTextColor(0xFF000000);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 13.3f));
        bubble.setOrientation(LinearLayout.HORIZONTAL);
        bubble.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public RepliedListItemView bind(Reply reply) {
        question = reply;
        titleView.setText(reply.time);
        contentView.setText(reply.content);
        // The bubble was added with FrameLayout.LayoutParams, so this cast holds, and gravity is
        // changed on that same object in place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubble.getLayoutParams();
        if (currentType != reply.type) {
            // Type 1 puts the bubble on the right with the badge hidden and the wider 17 dp text
            // padding on the right. Every other type puts it on the left with the badge shown and
            // the wider padding on the left.
            if (reply.type == 1) {
                bubbleContainer.setPadding(DisplayUtil.dp(context, 20), 0, DisplayUtil.dp(context, 20), 0);
                contentView.setBackgroundDrawable(resourceHelper.getDrawable(-1073741824));
                params.gravity = Gravity.RIGHT;
                contentView.setPadding(DisplayUtil.dp(context, 10), DisplayUtil.dp(context, 5), DisplayUtil.dp(context, 17),
                        DisplayUtil.dp(context, 5));
                badgeView.setVisibility(View.GONE);
            } else {
                bubbleContainer.setPadding(DisplayUtil.dp(context, 20), 0, DisplayUtil.dp(context, 20), 0);
                contentView.setBackgroundDrawable(resourceHelper.getDrawable(-1073741823));
                params.gravity = Gravity.LEFT;
                contentView.setPadding(DisplayUtil.dp(context, 17), DisplayUtil.dp(context, 5), DisplayUtil.dp(context, 10),
                        DisplayUtil.dp(context, 5));
                badgeView.setVisibility(View.VISIBLE);
            }
            currentType = reply.type;
        }
        if (reply.hasImage) {
            // Each row creates one thumbnail and reuses it afterwards. A reused thumbnail is reset
            // and detached before it is added again.
            if (thumbnail == null) {
                thumbnail = new ThumbnailImageView(context);
                resourceHelper.loadBackground(thumbnail, -1073741776);
                thumbnail.setPadding(3, 2, 3, 4);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                thumbnail.reset();
                ViewParent parent = thumbnail.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(thumbnail);
                }
            }
            // The thumbnail is re-added on every bind so it always follows the text, sized 60 by
            // 60 dp.
            bubble.addView(thumbnail, new LinearLayout.LayoutParams(DisplayUtil.dp(context, 60),
                    DisplayUtil.dp(context, 60)));
            loadThumbnail();
        } else if (thumbnail != null) {
            // Without an image the thumbnail is removed from the bubble but kept for a later bind.
            bubble.removeView(thumbnail);
            thumbnail.reset();
        }
        return this;
    }

    public void loadThumbnail() {
        // Skips when the reply has no image or the thumbnail has already loaded. reset clears
        // loaded, so each rebind with an image decodes again.
        if (thumbnail != null && question.hasImage && !thumbnail.loaded) {
            thumbnail.loadImage(question.imageUrl);
        }
    }

    /**
     * Holds the decoded bitmap and its own decode task; loaded becomes true only once a decode has
     * completed and been shown.
     */
    private class ThumbnailImageView extends ImageView {
        private Bitmap bitmap;
        private AsyncTask loadTask;
        private boolean loaded = false;

        public ThumbnailImageView(Context context) {
            super(context);
        }

        public void loadImage(String filePath) {
            // Any decode still in flight is cancelled, so its onPostExecute never runs and cannot
            // overwrite the newer image.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // The first pass reads only the image bounds, without allocating pixels, in
                    // order to choose a sample size.
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(params[0], opt);
                    // The target height is 80 dp in pixels. For example, with h at 160 px, a
                    // 1200x1600 file gives w 120 and inSampleSize 10, which the decoder rounds
                    // down to a power of two, here 8. A sample size below 1 is treated as 1.
                    int h = DisplayUtil.dp(mContext, 80);
                    int w = opt.outWidth * h / opt.outHeight;
                    opt.inSampleSize = opt.outHeight / h;
                    opt.outWidth = w;
                    opt.outHeight = h;
                    opt.inJustDecodeBounds = false;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    return BitmapFactory.decodeFile(params[0], opt);
                }

                @Override
                protected void onPostExecute(Bitmap b) {
                    setImageBitmap(b);
                    setVisibility(View.VISIBLE);
                    loaded = true;

                    // This runs after setImageBitmap, so the view no longer draws the old bitmap
                    // when it is recycled.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    bitmap = b;
                }
            };
            loadTask.execute(new String[]{filePath});
        }

        public void reset() {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            // The thumbnail stays hidden until the next decode completes and makes it visible
            // again.
            setVisibility(View.INVISIBLE);
            loaded = false;
            if (bitmap != null) {
                bitmap = null;
            }
        }
    }

}
