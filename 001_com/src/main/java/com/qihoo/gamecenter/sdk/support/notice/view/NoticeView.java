/*
 * Builds a notice dialog in code: a full-window translucent backdrop that centers a fixed-size
 * card with a title bar, a scrolling content area and a confirm button. The view starts hidden,
 * and showNotice fills in the texts and makes it visible. The confirm button and the backdrop
 * share one click listener, which hides the view and then calls the registered
 * NoticeClosedListener, if there is one.
 */
package com.qihoo.gamecenter.sdk.support.notice.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

public class NoticeView extends LinearLayout {
	private TextView titleText, contentText;
	private Button confirmButton;
	private ScrollView scrollView;
	private LinearLayout noticeLayout;
	private NoticeClosedListener closedListener;
	/**
	 * One listener instance serves both the backdrop and the confirm button, so both ways of
	 * closing behave the same.
	 */
	private CloseClickListener clickListener = new CloseClickListener();
	private SkinManager styleHelper;
	private Context context;

	public NoticeView(Context context) {
		super(context);
		this.context = context;
		styleHelper = SkinManager.getInstance(this.context);
		initViews();
	}

	private void initViews() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		// A semi-transparent black backdrop that dims whatever lies behind the window.
		setBackgroundColor(0xa0000000);
		setGravity(Gravity.CENTER);
		// Stays hidden until setContent runs, so attaching the view to a window shows nothing by
		// itself.
		setVisibility(View.GONE);
		setOnClickListener(clickListener);

		noticeLayout = new LinearLayout(context);
		noticeLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil
				.dipToPx(context, 310), DisplayUtil.dipToPx(context, 260)));
		noticeLayout.setOrientation(LinearLayout.VERTICAL);
		// The clickable card consumes taps inside it; without this they would reach the backdrop
		// listener and close the notice.
		noticeLayout.setClickable(true);
		styleHelper.loadBackground(noticeLayout, -1073741773);

		noticeLayout.addView(createTitleBar());
		noticeLayout.addView(createContentView());
		addView(noticeLayout);
	}

	private View createTitleBar() {
		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 36)));
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		styleHelper.loadBackground(titleBar, -1073741772);
		titleBar.setPadding(DisplayUtil.dipToPx(context, 15), 0,
				DisplayUtil.dipToPx(context, 15), 0);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);

		titleText = new TextView(context);
		titleText.setSingleLine();
		// Long titles stay on one line and are cut in the middle with an ellipsis.
		titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 16));
		titleText.setTextColor(0xffeb6e09);
		titleText.setGravity(Gravity.CENTER);

		titleBar.addView(titleText);
		return titleBar;
	}

	private View createContentView() {
		int contentMargin = DisplayUtil.dipToPx(context, 18);
		LinearLayout contentLayout = new LinearLayout(context);
		// Zero height with weight 1 makes this area take all card height left after the 36 dp
		// title bar.
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(contentMargin,
				DisplayUtil.dipToPx(context, 11), contentMargin,
				DisplayUtil.dipToPx(context, 3));

		LinearLayout.LayoutParams scrollViewParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);
		scrollViewParam.bottomMargin = DisplayUtil.dipToPx(context, 7);
		scrollView = new ScrollView(context);
		scrollView.setLayoutParams(scrollViewParam);
		contentLayout.addView(scrollView);

		contentText = new TextView(context);
		contentText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Placeholder text that is shown only until setContent replaces it.
		contentText.setText(StringResolver.getString(StringResolver.StringKey.retry_for_recharge));
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, (float) 13.3));
		contentText.setTextColor(0xff4b4b47);
		// Adds 3.4 px to each line and multiplies the line height by 1.2.
		contentText.setLineSpacing((float) 3.4, (float) 1.2);
		contentText.setGravity(Gravity.CENTER);

		scrollView.addView(contentText);

		LinearLayout.LayoutParams buttonParam = new LayoutParams(
				DisplayUtil.dipToPx(context, 200), DisplayUtil.dipToPx(context,
						40));
		buttonParam.topMargin = DisplayUtil.dipToPx(context, 7);
		buttonParam.bottomMargin = DisplayUtil.dipToPx(context, 15);
		buttonParam.gravity = Gravity.CENTER;
		confirmButton = new Button(context);
		confirmButton.setLayoutParams(buttonParam);
		confirmButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
		confirmButton.setTextColor(0xff857468);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, (float) 14.7));
		confirmButton.setText(StringResolver
				.getString(StringResolver.StringKey.confirm));
		confirmButton.setOnClickListener(clickListener);
		styleHelper
				.setStateBackground(
						confirmButton,
						-1073741778,
						-1073741777,
						-1073741777);
		contentLayout.addView(confirmButton);
		return contentLayout;
	}

	/**
	 * Only changes visibility; the view stays attached to its window until the listener's owner
	 * removes it.
	 */
	private void hide() {
		this.setVisibility(View.GONE);
	}

	private void setContent(String title, String content) {
		titleText.setText(title);
		contentText.setText(content);

		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the card's 310 by 260 dp default with a width and height given in pixels.
	 */
	public void setNoticeParams(int width, int height) {
		noticeLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				height));
	}

	public void setNoticeGravity(int gravity) {
		// Applies to the content text only, not to the card or the title.
		contentText.setGravity(gravity);
	}

	public void showNotice(String title, String content) {
		// Nothing in this class hides the button, so this only reasserts its default visibility.
		confirmButton.setVisibility(View.VISIBLE);
		setContent(title, content);
	}

	public void setNoticeClosedListener(NoticeClosedListener listener) {
		this.closedListener = listener;
	}

	public interface NoticeClosedListener {
		void onClosed();
	}

	private class CloseClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Hides first and then notifies, so the listener finds the view already gone.
			hide();
			if (closedListener != null) {
				closedListener.onClosed();
			}
		}

	}
}
