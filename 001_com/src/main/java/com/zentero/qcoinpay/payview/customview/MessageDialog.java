/*
 * Shows a title-less Dialog and a builder that fills a shared layout with an optional title, a
 * message or custom view, and up to two buttons. create() removes the window title, makes the
 * window background transparent, and hides each part that was not supplied. It also switches
 * backgrounds so that what remains still fits together. The button handlers pass the dialog with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to the caller's listener and do not dismiss the dialog
 * themselves. The content is 310 dp wide and wraps in height.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class MessageDialog extends Dialog {

	public MessageDialog(Context context) {
		super(context);
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class MessageDialogBuilder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View customView;

		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public MessageDialogBuilder(Context context) {
			this.context = context;
		}

		public MessageDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public MessageDialogBuilder setMessage(int messgaeId) {
			this.message = (String) context.getText(messgaeId);
			return this;
		}

		public MessageDialogBuilder setTitle(int titleId) {
			this.title = (String) context.getText(titleId);
			return this;
		}

		public MessageDialogBuilder setTitle(String titleContent) {
			this.title = titleContent;
			return this;
		}

		public MessageDialogBuilder setCustomView(View view) {
			this.customView = view;
			return this;
		}
		
		public MessageDialogBuilder setPositiveButton(int textId,
				final DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(textId);
			this.positiveListener = listener;
			return this;
		}

		public MessageDialogBuilder setPositiveButton(String text,
				final DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public MessageDialogBuilder setNegativeButton(int textId,
				final DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(textId);
			this.negativeListener = listener;
			return this;
		}

		public MessageDialogBuilder setNegativeButton(String text,
				final DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public MessageDialog create() {
			final MessageDialog dialog = new MessageDialog(context);
			// requestWindowFeature has to come before setContentView, which is called at the end
			// of create().
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			QihooPayDialogLayout contentView = new QihooPayDialogLayout(context);
			contentView.initLayout();

			if (title != null) {
				contentView.titleView.setText(title);
			} else {
				// Without a title, the message container gets the background that
				// createMessageBackground builds for false in place of its default.
				contentView.titleView.setVisibility(View.GONE);
				contentView.messageContainer.setBackgroundDrawable(contentView
						.createMessageBackground(false));
			}

			// These flags track which buttons stay visible, so the two-button look can be undone
			// further down.
			boolean hasPositiveButton = true;
			boolean hasNegativeButton = true;
			if (positiveText != null) {
				// Positive text goes on the left button and negative text on the right. A button
				// given text but no listener is shown and does nothing when tapped.
				contentView.leftButton.setText(positiveText);
				if (positiveListener != null) {
					contentView.leftButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				contentView.leftButton.setVisibility(View.GONE);
				hasPositiveButton = false;
			}
			if (negativeText != null) {
				contentView.rightButton.setText(negativeText);
				if (negativeListener != null) {
					contentView.rightButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				contentView.rightButton.setVisibility(View.GONE);
				hasNegativeButton = false;
			}

			// a single remaining button takes the full-width background
			if (hasPositiveButton == false) {
				contentView.rightButton
						.setBackgroundDrawable(contentView
								.createBottomButtonBackground());
				contentView.divider.setVisibility(View.GONE);
			} else if (hasNegativeButton == false) {
				contentView.leftButton
						.setBackgroundDrawable(contentView
								.createBottomButtonBackground());
				contentView.divider.setVisibility(View.GONE);
			}

			// A message takes precedence over a custom view. A custom view replaces every child of
			// the message container, including the message view.
			if (message != null) {
				contentView.messageView.setText(message);
			} else if (customView != null) {
				contentView.messageContainer.removeAllViews();
				contentView.messageContainer.addView(customView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// The width of 310 dp is converted through the layout's own dpToPx.
			dialog.setContentView(contentView, new ViewGroup.LayoutParams(
					contentView.dpToPx(310),
					ViewGroup.LayoutParams.WRAP_CONTENT));

			return dialog;
		}
	}
}
