package com.taldelor.qihoo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.utils.AsyncImageView;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.ui.SmileyParser;

import org.json.JSONException;
import org.json.JSONObject;

//富文本消息：标题、正文和一张图片，点击打开消息中的链接
// The text content is the JSON that RoomManager accepted (its "code" is 1); "title", "content",
// "picUrl" and "url" are each optional, and a missing one hides its part.
public class MediaView extends LinearLayout implements ChatStyle, View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private AsyncImageView imageView;
    private String link;

    public MediaView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(colorTextDark);
        titleView.setTextSize(15);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        contentView = new TextView(context);
        contentView.setTextColor(colorTextDark);
        contentView.setTextSize(14);
        addView(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        imageView = new AsyncImageView(context);
        imageView.setAnimated(false);
        // The frame is 160 by 90 dp, a 16:9 shape for the picture.
        LayoutParams imageParams = new LayoutParams(DensityUtil.dp2px(160), DensityUtil.dp2px(90));
        imageParams.topMargin = DensityUtil.dp2px(5);
        addView(imageView, imageParams);

        setOnClickListener(this);
    }

    /**
     * Shows the rich text of the message. Text that is not JSON is shown as it is.
     */
    public void showMedia(ChatMessage msg) {
        String title = null;
        String content = msg.getTextContent();
        String picUrl = null;
        // The link is reset first, so a reused view never opens the previous message's link.
        link = null;
        if (content != null) {
            try {
                JSONObject json = new JSONObject(content);
                // optString with a null fallback gives null for a missing key, and that null hides
                // the part below.
                title = json.optString("title", null);
                // content is overwritten, so JSON without a "content" key shows no body text.
                content = json.optString("content", null);
                picUrl = json.optString("picUrl", null);
                link = json.optString("url", null);
            } catch (JSONException e) {
                // On a parse failure, the raw text stays in content and the other parts stay null,
                // so plain text shows as the body only.
                e.printStackTrace();
            }
        }

        titleView.setText(title);
        // An empty string hides the title the same way a missing one does.
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        contentView.setText(content == null ? null : SmileyParser.parseSmileys(getContext(), content));
        contentView.setVisibility(content == null || content.length() == 0 ? GONE : VISIBLE);
        if (picUrl == null || picUrl.length() == 0) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            // A 1x1 bitmap stands in until the picture has loaded.
            imageView.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            imageView.setUrl(picUrl);
            // The cache file is named by the MD5 hex of the url, so each url maps to one file.
            imageView.setPath(FileUtil.getImageDir() + "/" + AppConfig.md5Hex(picUrl));
            imageView.load();
        }
    }

    /**
     * Opens the message's link, if it has one; a link no activity can open is ignored.
     */
    @Override
    public void onClick(View v) {
        if (link == null || link.length() == 0) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // The context need not be an activity, and starting an activity from a non-activity
            // context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
