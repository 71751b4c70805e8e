/*
 * Builds and shows the advertisement banner at the top of the chat. A null ad only removes the
 * existing tip. Otherwise any old tip view is removed and replaced by a new image view whose
 * picture is fetched from the ad's avatar URL. The picture is cached in the image directory under
 * the md5 hex of that URL, and an AdClickListener opens the ad link when tapped.
 */
package com.taldelor.qihoo.layout;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.utils.AsyncImageView;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.qihoo.model.SessionInfo;

final class AdShowRunnable implements Runnable {
    Chat chat;
    private final SessionInfo ad;
    
    AdShowRunnable(Chat chat, SessionInfo ad) {
        super();
        this.chat = chat;
        this.ad = ad;
    }

    @Override
    public void run() {
        // A null ad hides the banner, so posting this runnable with null works as a remove call.
        if (ad == null) {
            Chat.removeTip(this.chat);
            return;
        }

        if (this.chat.tipView != null) {
            Chat.removeTip(chat);
        }

        this.chat.tipView = new AsyncImageView(this.chat.getContext());
        this.chat.tipView.setAnimated(false);
        // A 1x1 bitmap is set before load, so the view has a bitmap while the real image is still
        // loading.
        this.chat.tipView.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        this.chat.tipView.setUrl(ad.getAvatar());
        this.chat.tipView.setPath(FileUtil.getImageDir() + "/" + AppConfig.md5Hex(ad.getAvatar()));

        this.chat.tipView.load();

        this.chat.tipView.setOnClickListener(new AdClickListener(this, ad));

        this.chat.tipView.setVisibility(View.VISIBLE);

        // Index 0 places the banner before every other child of the root layout, full width and
        // 55dp high.
        this.chat.rootLayout.addView(this.chat.tipView, 0,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(55.0f)));
    }
}
