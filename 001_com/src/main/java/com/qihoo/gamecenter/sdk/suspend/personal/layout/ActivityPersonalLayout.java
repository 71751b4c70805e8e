/*
 * Builds the personal-center panel in code: a full-screen frame with a translucent dark backdrop
 * holding one content frame that stays hidden until showContent is called. The content frame
 * stacks, in the order added and so in drawing order, a background image, the item list, a close
 * button at the top right, a loading spinner, a tap-to-refresh prompt that starts gone, and an
 * empty-welfare hint. Each of these carries a ViewIds id so it can be found with findViewById. The
 * background and close images come from app assets when loadAssetImage accepts the file, and
 * otherwise from DrawableManager drawables.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ActivityPersonalLayout extends FrameLayout {
	/**
	 * These are asset paths opened through AssetManager; a missing file is not an error and just
	 * selects the built-in drawable.
	 */
	String bgImagePath = "360sdk_res/360_personal_bg.png";
	String closeImagePath = "360sdk_res/360_personal_close.png";

	private FrameLayout contentLayout;
	Context context;

	public ActivityPersonalLayout(Context context) {
		this(context, null);
	}

	public ActivityPersonalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (null == context) {
			return;
		}
		this.context = context;

		// -1 is MATCH_PARENT for both width and height.
		LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		setLayoutParams(params);

		// 1073741824 is 0x40000000 in ARGB, black at alpha 0x40, so the screen underneath shows
		// through darkened.
		setBackgroundColor(1073741824);

		initViews();
	}

	public void initViews() {
		FrameLayout contentView = new FrameLayout(this.context);
		contentView.setId(ViewIds.PERSONAL_CONTENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		// 48 is Gravity.TOP.
		params.gravity = 48;
		contentView.setLayoutParams(params);

		contentView.addView(createBackgroundView());
		contentView.addView(createListView());
		contentView.addView(createCloseButton());
		contentView.addView(createLoadingView());
		contentView.addView(createRefreshView());
		// createWelfarePlaceholder returns null only when context is null, and in that case the
		// hint is skipped.
		View welfarePlaceholder = createWelfarePlaceholder();
		if (welfarePlaceholder != null) {
			contentView.addView(welfarePlaceholder);
		}

		this.contentLayout = contentView;
		// The content stays hidden until showContent is called, so at first only the translucent
		// backdrop is visible.
		this.contentLayout.setVisibility(View.GONE);
		addView(contentView);
	}

	/**
	 * Decodes only the bounds, so no bitmap is allocated, but it reads from the stream, which is
	 * why the caller reopens it afterwards. The limit is on pixel count: 960 x 960 = 921600
	 * passes, while 961 x 960 = 922560 fails with a toast giving both sides. A decode error also
	 * returns false after a toast.
	 */
	private boolean isSizeWithinLimit(Context context, InputStream inputStream) {
		try {
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, decodeOptions);
			if (decodeOptions.outHeight * decodeOptions.outWidth <= 921600L) {
				return true;
			}
			ToastUtil.showToast(context, "Assest中指定的背景图片尺寸过大 width = " + decodeOptions.outWidth + " height = " + decodeOptions.outHeight);

			return false;
		} catch (Throwable local) {
			ToastUtil.showToast(context, "解析Assest中指定的背景图片宽高失败");
			local.printStackTrace(); }
		return false;
	}

	public View createBackgroundView()
	{
		ImageView bgView = new ImageView(this.context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.leftMargin = DisplayUtil.dipToPx(this.context, 10.0F);
		params.rightMargin = DisplayUtil.dipToPx(this.context, 10.0F);
		params.gravity = 48;
		bgView.setLayoutParams(params);

		// The 11 dp top padding matches the list's top padding.
		bgView.setPadding(0, DisplayUtil.dipToPx(this.context, 11.0F), 0, 0);

		// Falls back to a DrawableManager drawable when the asset is missing or is rejected by the
		// size checks.
		boolean ret = loadAssetImage(bgImagePath, bgView);
		if (!ret) {
			bgView.setImageDrawable(DrawableManager.getInstance(this.context).getDrawable(67108981));
		}

		// FIT_XY stretches the image to fill the view's bounds, ignoring its aspect ratio.
		bgView.setScaleType(ImageView.ScaleType.FIT_XY);
		return bgView;
	}

	public View createCloseButton() {
		FrameLayout closeBtnLayout = new FrameLayout(context);
		closeBtnLayout.setId(ViewIds.PERSONAL_CLOSE);
		// The button is a 28 dp square anchored at the top right; the background image fills it,
		// and a 27 dp icon sits centred on top.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context,28),
				DisplayUtil.dipToPx(context,28), Gravity.TOP|Gravity.RIGHT);
		closeBtnLayout.setLayoutParams(params);

		ImageView closebgView = new ImageView(context);
		FrameLayout.LayoutParams closWrapParams = new FrameLayout.LayoutParams(-1,-1);
		closebgView.setLayoutParams(closWrapParams);

		boolean ret = loadAssetImage(closeImagePath, closebgView);
		if (!ret) {
			Drawable stateDraw = DrawableManager.getInstance(context).getDrawable(67108948);
			closebgView.setImageDrawable(stateDraw);
		}

		ImageView closeView = new ImageView(context);
		FrameLayout.LayoutParams closeVisivitParams = new FrameLayout.LayoutParams(
				DisplayUtil.dipToPx(context, 27), DisplayUtil.dipToPx(context, 27), Gravity.CENTER);
		closeView.setLayoutParams(closeVisivitParams);

		DrawableManager.getInstance(context).setStateBackground(
				closeView,
				67108947,
				67108949,
				67108947
		);
		closeBtnLayout.addView(closebgView);
		closeBtnLayout.addView(closeView);
		return closeBtnLayout;
	}

	public View createListView() {
		ListView listView = new ListView(this.context);
		listView.setId(ViewIds.PERSONAL_LIST);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.leftMargin = DisplayUtil.dipToPx(this.context, 10.0F);
		params.rightMargin = DisplayUtil.dipToPx(this.context, 10.0F);
		params.bottomMargin = DisplayUtil.dipToPx(this.context, 4.0F);
		params.topMargin = DisplayUtil.dipToPx(this.context, 3.0F);
		params.gravity = 48;
		listView.setLayoutParams(params);

		listView.setPadding(0, DisplayUtil.dipToPx(this.context, 11.0F), 0, 0);

		// A zero divider height plus a transparent divider, selector and cache colour hint remove
		// the dividers and the pressed highlight, so rows draw only their own content over the
		// background image.
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));

		listView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));

		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFooterDividersEnabled(false);
		return listView;
	}

	public View createLoadingView() {
		FrameLayout loadingLayout = new FrameLayout(this.context);
		loadingLayout.setId(ViewIds.PERSONAL_LOADING);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
		// 17 is Gravity.CENTER.
		params.gravity = 17;
		loadingLayout.setLayoutParams(params);

		ProgressBar loadingProgressBar = new ProgressBar(this.context);
		loadingProgressBar.setId(ViewIds.PERSONAL_LOADING_PROGRESS);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(this.context, 45.0F), DisplayUtil.dipToPx(this.context, 45.0F));

		loadingProgressBar.setLayoutParams(progressParams);

		loadingProgressBar.setIndeterminate(true);

		loadingProgressBar.setIndeterminateDrawable(DrawableManager.getInstance(this.context).getDrawable(67108975));

		loadingLayout.addView(loadingProgressBar);

		// 1 is Animation.RELATIVE_TO_SELF, so the bar spins about its own centre, from 360 to 0
		// degrees (counter-clockwise), once every 500 ms.
		RotateAnimation anim = new RotateAnimation(360.0F, 0.0F, 1, 0.5F, 1, 0.5F);

		anim.setDuration(500L);
		// -1 is Animation.INFINITE, so the spin repeats until the animation is cleared.
		anim.setRepeatCount(-1);
		anim.setRepeatMode(Animation.RESTART);
		anim.setFillAfter(true);
		anim.setInterpolator(new LinearInterpolator());
		loadingProgressBar.startAnimation(anim);

		return loadingLayout;
	}

	public View createRefreshView()
	{
		FrameLayout refreshLayout = new FrameLayout(this.context);
		refreshLayout.setId(ViewIds.PERSONAL_REFRESH);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
		params.gravity = 17;
		refreshLayout.setLayoutParams(params);

		LinearLayout contentLayout = new LinearLayout(this.context);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));

		contentLayout.setOrientation(LinearLayout.VERTICAL);

		ImageView refreshImage = new ImageView(this.context);
		refreshImage.setId(ViewIds.PERSONAL_REFRESH_IMAGE);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(this.context, 45.0F), DisplayUtil.dipToPx(this.context, 45.0F), 17.0F);

		refreshImage.setLayoutParams(imageParams);

		refreshImage.setScaleType(ImageView.ScaleType.FIT_XY);

		refreshImage.setImageDrawable(DrawableManager.getInstance(this.context).getDrawable(67108989));

		TextView refreshText = new TextView(this.context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
		refreshText.setLayoutParams(textParams);
		// #90ffffff is white with alpha 0x90, which gives a semi-transparent label.
		refreshText.setTextColor(Color.parseColor("#90ffffff"));
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP; the 12 dp size first passes through
		// DisplayUtil.getScaledTextSize.
		refreshText.setTextSize(1, DisplayUtil.getScaledTextSize(this.context, 12.0F));
		refreshText.setText("点击刷新");
		contentLayout.addView(refreshImage);
		contentLayout.addView(refreshText);

		refreshLayout.addView(contentLayout);
		// 8 is View.GONE, so the prompt starts hidden.
		refreshLayout.setVisibility(8);
		return refreshLayout;
	}

	public View createWelfarePlaceholder() {
		if (this.context == null) {
			return null;
		}
		FrameLayout contentLayout = new FrameLayout(this.context);
		contentLayout.setId(ViewIds.PERSONAL_EMPTY_HINT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
		// 1 is Gravity.CENTER_HORIZONTAL, so the hint sits at the top centre with 20 dp side
		// margins.
		params.gravity = 1;
		params.leftMargin = DisplayUtil.dipToPx(this.context, 20.0F);
		params.rightMargin = DisplayUtil.dipToPx(this.context, 20.0F);
		contentLayout.setLayoutParams(params);

		FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-2, -2);
		TextView urlView = new TextView(this.context);
		urlView.setLayoutParams(labelParams);
		// -1 is opaque white. The text says the game's welfare is still being prepared.
		urlView.setTextColor(-1);
		urlView.setTextSize(1, DisplayUtil.getScaledTextSize(this.context, 12.0F));
		urlView.setText("该游戏的福利正在筹备中，敬请期待~");

		contentLayout.addView(urlView);
		return contentLayout;
	}

	/**
	 * Returns true only after the image passes both size checks and is set as the view's
	 * background; a missing asset returns false with no toast. For example, a file whose stream
	 * reports more than 5242880 available bytes is rejected with a toast before any decoding.
	 */
	private boolean loadAssetImage(String name, ImageView imageView) {
		boolean ret = false;
		InputStream imageInputStream = null;
		AssetManager am = null;
		try {
			am = this.context.getAssets();
			try {
				imageInputStream = am.open(name);
			} catch (FileNotFoundException local) {
				return ret;
			} catch (Throwable local2) {
				local2.printStackTrace();
			}
			if (imageInputStream.available() > 5242880L) {
				ToastUtil.showToast(this.context, "Assets中指定的图片[" + name + "]文件过大");
				return false;
			}

			if (!isSizeWithinLimit(this.context, imageInputStream)) {
				return false;
			}
			// The bounds check read from this stream, so it is closed and the asset opened again
			// to decode the full bitmap from the start.
			imageInputStream.close();
			imageInputStream = am.open(name);
			Object opts = null;

			BitmapDrawable bmd = null;
			bmd = new BitmapDrawable(imageInputStream);
			if (bmd != null) {
				imageView.setBackgroundDrawable(bmd);
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace(); } catch (Throwable t) {
		}
		return ret;
	}

	public void showContent()
	{
		// 0 is View.VISIBLE.
		this.contentLayout.setVisibility(0);
	}
}
