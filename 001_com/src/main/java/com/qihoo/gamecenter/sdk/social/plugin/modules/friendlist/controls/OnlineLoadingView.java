package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The state panel over a list that loads from the server: a spinner while loading, a message for
 * no network, errors and empty results. A tap on an error or offline message asks the listener
 * to retry.
 */
public class OnlineLoadingView extends FrameLayout {

	public interface LoadingListener {
		void onRetry();
	}

	private final ProgressBar spinner;
	private final TextView message;
	private LoadingListener listener;
	private boolean retryable = false;

	public OnlineLoadingView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);
		spinner = new ProgressBar(context);
		column.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		message = new TextView(context);
		message.setTextColor(Color.parseColor("#FF666666"));
		message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		message.setGravity(Gravity.CENTER);
		column.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(column, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		// Goes to super, because this class's own setOnClickListener only stores a
		// LoadingListener. A plain click listener set from outside would replace this retry
		// handler.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing while loading or when empty. On a retry the spinner is shown
				// before onRetry, so an error reported at once replaces it.
				if (retryable && null != listener) {
					startLoading();
					listener.onRetry();
				}
			}
		});
	}

	/**
	 * An overload that takes a LoadingListener. It does not touch the view's click handler.
	 */
	public void setOnClickListener(LoadingListener listener) {
		this.listener = listener;
	}

	/**
	 * Back to the first state: shown, loading.
	 */
	public void reset() {
		startLoading();
	}

	public void startLoading() {
		show(true, "正在加载...", false);
	}

	public void showLoading() {
		startLoading();
	}

	public void hideLoading() {
		hide();
	}

	public void hide() {
		// GONE, so the list beneath gets the taps again.
		setVisibility(View.GONE);
	}

	public void showOffline() {
		show(false, "网络不给力，点击重试", true);
	}

	public void showError(String text) {
		// A null text shows as "null" before the retry line.
		show(false, text + "\n点击重试", true);
	}

	public void showEmpty() {
		show(false, "暂无数据", false);
	}

	private void show(boolean loading, String text, boolean canRetry) {
		// Every state shows the panel again, even after hide.
		retryable = canRetry;
		spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
		message.setText(text);
		setVisibility(View.VISIBLE);
	}
}
