package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;

/**
 * Views of the friend screens, ids 1000xxxx.
 */
public class FriendLayouts {

	/**
	 * The friend rank list.
	 */
	public static class LayoutFactory {

		/**
		 * The title bar addition of the rank screen: the invite button (10000072).
		 */
		public static View createLayout(Activity activity) {
			FrameLayout frame = new FrameLayout(activity);
			// The button is a 48 dp square, and the 14 dp padding on each side leaves a 20 dp plus
			// sign.
			int size = FriendsUtils.dpToPx(activity, 48);
			ImageView invite = new ImageView(activity);
			invite.setId(10000072);
			invite.setImageDrawable(new PlusDrawable(Color.WHITE));
			int pad = FriendsUtils.dpToPx(activity, 14);
			invite.setPadding(pad, pad, pad, pad);
			invite.setContentDescription("邀请好友");
			frame.addView(invite, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
			return frame;
		}

		public static View createFriendList(Context context) {
			return ListItemFactory.createList(context, 10000000, new OnlineLoadingView(context));
		}

		public static View createFriendFooter(Context context) {
			return ListItemFactory.createFooter(context, 10000000);
		}

		/**
		 * The bar under the friend list, with the time left until the list is reset (10000075).
		 */
		public static View createFriendRankBar(Context context) {
			return ListItemFactory.createRankBar(context, 10000075);
		}

		/**
		 * A row of the friend list: as a global row, without the invite views.
		 */
		public static View createFriendItem(Context context) {
			// false leaves out the invite views of the row.
			return ListItemFactory.createRow(context, 10000000, false);
		}
	}

	/**
	 * The contacts invite page.
	 */
	public static class Factory {

		/**
		 * The search row (10000052): input (10000053), clear (10000054) and search (10000058).
		 */
		public static View createSearchBar(Context context) {
			LinearLayout bar = new LinearLayout(context);
			bar.setId(10000052);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			int pad = FriendsUtils.dpToPx(context, 8);
			bar.setPadding(pad, pad, pad, pad);
			bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			FrameLayout inputFrame = new FrameLayout(context);
			EditText input = new EditText(context);
			input.setId(10000053);
			input.setHint("搜索通讯录好友");
			input.setSingleLine(true);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			inputFrame.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
			int clearSize = FriendsUtils.dpToPx(context, 32);
			ImageView clear = new ImageView(context);
			clear.setId(10000054);
			PlusDrawable cross = new PlusDrawable(Color.GRAY);
			// Rotating the plus sign by 45 degrees turns it into the clear cross.
			cross.setRotation(45);
			clear.setImageDrawable(cross);
			clear.setPadding(pad, pad, pad, pad);
			// The clear and search views start hidden and take no space until they are made
			// visible.
			clear.setVisibility(View.GONE);
			inputFrame.addView(clear, new FrameLayout.LayoutParams(clearSize, clearSize,
					Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			// Width 0 with weight 1 gives the input all the width left beside the search button.
			bar.addView(inputFrame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			Button search = new Button(context);
			search.setId(10000058);
			search.setText("搜索");
			search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			search.setVisibility(View.GONE);
			bar.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			return bar;
		}

		/**
		 * The contacts list (10000055) with the section letter shown while scrolling (10000056)
		 * and a placeholder image (10000127).
		 */
		public static View createListFrame(Context context) {
			FrameLayout frame = new FrameLayout(context);
			// Height 0 with weight 1 fills the height left by its siblings in a vertical
			// LinearLayout parent.
			frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			ListView list = new ListView(context);
			list.setId(10000055);
			// A transparent cache color hint keeps the list background from being filled while it
			// scrolls.
			list.setCacheColorHint(Color.TRANSPARENT);
			frame.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			ImageView placeholder = new ImageView(context);
			placeholder.setId(10000127);
			placeholder.setVisibility(View.GONE);
			frame.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			android.widget.TextView letter = new android.widget.TextView(context);
			letter.setId(10000056);
			letter.setTextColor(Color.WHITE);
			letter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
			letter.setGravity(Gravity.CENTER);
			GradientDrawable bg = new GradientDrawable();
			// Alpha 0x99 is about 60% opaque black.
			bg.setColor(0x99000000);
			bg.setCornerRadius(FriendsUtils.dpToPx(context, 8));
			letter.setBackgroundDrawable(bg);
			letter.setVisibility(View.GONE);
			// The letter is a 72 dp square over the centre of the list.
			int size = FriendsUtils.dpToPx(context, 72);
			frame.addView(letter, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
			return frame;
		}

		/**
		 * The state panel of the page (10000021).
		 */
		public static View createLoadingView(Context context) {
			OnlineLoadingView loading = new OnlineLoadingView(context);
			loading.setId(10000021);
			loading.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			return loading;
		}
	}

	/**
	 * A plus sign (or, turned by 45 degrees, a cross) drawn in one color.
	 */
	static class PlusDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float rotation = 0;

		PlusDrawable(int color) {
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
		}

		void setRotation(float degrees) {
			rotation = degrees;
			// invalidateSelf makes the new angle show at the next draw.
			invalidateSelf();
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			// The smaller side keeps the sign inside non-square bounds. The stroke is an eighth of
			// it but at least 2 px: a 40 px side gives 5 px.
			float size = Math.min(b.width(), b.height());
			paint.setStrokeWidth(Math.max(2f, size / 8f));
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			float half = size / 2f;
			// The rotation is undone by restore, so later drawing on the same canvas is not
			// turned.
			canvas.save();
			canvas.rotate(rotation, cx, cy);
			canvas.drawLine(cx - half, cy, cx + half, cy, paint);
			canvas.drawLine(cx, cy - half, cx, cy + half, paint);
			canvas.restore();
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// The lines cover only part of the bounds, so the drawable is never opaque.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
