/*
 * Builds the exit panel shown inside an Activity: a banner area with a close X above a footer of
 * two equal buttons. During construction the SupportChecker settings pick the banner content and
 * the second button's label and action: content types "activity", "bbs", "share" and "notice" use
 * a downloaded image or notice text. A failed image load, an unknown or disabled type, or a thrown
 * exception falls back to a skin banner. Every click that closes the panel calls finishWithResult
 * and then finishes the activity. finishWithResult sends a small JSON result to the host, which
 * must implement ActivityControlHost. The result's which value is 0 for the close X, 1 after
 * opening forum, web or share content, and 2 for quitting.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.session.SessionManager;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

/**
 * 退出框
 */

public class QuitView extends LinearLayout {
	/**
	 * Second footer button; buildLayout may replace its label and click handler depending on the
	 * content type.
	 */
	private Button bbsButton;
	private Activity activity;
	private ImageView bannerView;
	private RelativeLayout noticeLayout;
	private TextView noticeTitle, noticeContent, footerText;
	private ImageView noticeImage;
	private SkinManager skin;

	/**
	 * Reached only through this(activity) from the public constructor.
	 */
	@SuppressWarnings("unused")
	private QuitView(Context context) {
		super(context);
	}

	/**
	 * The activity is later cast to ActivityControlHost in finishWithResult, so it must implement
	 * that interface.
	 */
	public QuitView(final Activity activity, Intent intent) {
		this(activity);

		this.activity = activity;
		skin = SkinManager.getInstance(activity);

		buildLayout();
	}

	/**
	 * Each successful content branch returns early; the default-banner block at the end runs only
	 * when no branch completed or an exception was caught.
	 */
	private void buildLayout() {
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setLayoutParams(new LayoutParams(
				DisplayUtil.dp(activity, 260), ViewGroup.LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(VERTICAL);
		addView(mainLayout);

		RelativeLayout banner = new RelativeLayout(activity);
		// This params variable is reassigned further down for the close button.
		RelativeLayout.LayoutParams folderLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp(activity, 110));
		skin.loadBackground(banner,-1073741821);
		banner.setLayoutParams(folderLayoutParams);
		mainLayout.addView(banner);

		bannerView = new ImageView(activity);
        bannerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp(activity, 110)));
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Default banner click: with no quit URL it opens the forum, otherwise that URL. The
        // Runnable passed in reports which=1 and finishes the activity.
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick();
                if (TextUtils.isEmpty(SupportChecker.getQuitUrl())) {
                	BBSHelper.openForum(activity,new Runnable() {
						@Override
						public void run() {
							finishWithResult(activity, 1, "");
							activity.finish();
						}
					});
                } else {
                    String quitUrl = SupportChecker.getQuitUrl();
					BBSHelper.openWebPage(activity,quitUrl,new Runnable() {
						@Override
						public void run() {
							finishWithResult(activity, 1, "");
							activity.finish();
						}
					});
                }
            }
        });
        banner.addView(bannerView);

        // Hidden unless the "notice" branch finds at least one notice string.
        noticeLayout = new RelativeLayout(activity);
        skin.loadBackground(banner,-1073741821);
        noticeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp(activity, 110)));
        noticeLayout.setVisibility(View.GONE);
        // Same routing as the banner click, but it always logs the notice click event instead of
        // going through reportClick.
        noticeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_quit_notice_click",null);
                if (TextUtils.isEmpty(SupportChecker.getQuitUrl())) {
                	BBSHelper.openForum(activity,new Runnable() {
						@Override
						public void run() {
							finishWithResult(activity, 1, "");
							activity.finish();
						}
					});
                } else {
                    String quitUrl = SupportChecker.getQuitUrl();
					BBSHelper.openWebPage(activity,quitUrl,new Runnable() {
						@Override
						public void run() {
							finishWithResult(activity, 1, "");
							activity.finish();
						}
					});
                }
            }
        });
        banner.addView(noticeLayout);

        noticeImage = new ImageView(activity);
        noticeImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.dp(activity, 46)));
        noticeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Default notice image; the notice branch replaces it when the downloaded image decodes.
        noticeImage.setImageDrawable(skin.getDrawable(1073741828));
        noticeLayout.addView(noticeImage);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.dp(activity, 40));
		textParams.topMargin = DisplayUtil.dp(activity, 30);
		noticeTitle = createTextView(activity);
		noticeTitle.setLayoutParams(textParams);
		// Ids are needed so the RelativeLayout BELOW rules can refer to these text views.
		noticeTitle.setId(10001);
		noticeLayout.addView(noticeTitle);

		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp(activity, 1));
		// The content view is also placed below the title, so this 1 dp line sits on the content's
		// top edge.
		lineParams.addRule(RelativeLayout.BELOW, noticeTitle.getId());
		View lineView = new View(activity);
		lineView.setBackgroundColor(0xffe9e9e9);
		lineParams.leftMargin = DisplayUtil.dp(activity, 5);
		lineParams.rightMargin = DisplayUtil.dp(activity, 5);
		lineView.setLayoutParams(lineParams);
		noticeLayout.addView(lineView);

		textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp(activity, 40));
		textParams.addRule(RelativeLayout.BELOW, noticeTitle.getId());
		noticeContent = createTextView(activity);
		noticeContent.setLayoutParams(textParams);
		noticeContent.setId(1002);
		noticeLayout.addView(noticeContent);

		// the second separator and the footer text are built but not attached
		lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp(activity, 1));
		lineParams.addRule(RelativeLayout.BELOW, noticeContent.getId());
		View lineView2 = new View(activity);
		lineView2.setBackgroundColor(0xffe9e9e9);
		lineParams.leftMargin = DisplayUtil.dp(activity, 5);
		lineParams.rightMargin = DisplayUtil.dp(activity, 5);
		lineView2.setLayoutParams(lineParams);

		textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp(activity, 40));
		textParams.addRule(RelativeLayout.BELOW, noticeContent.getId());
		footerText = createTextView(activity);
		footerText.setLayoutParams(textParams);

		folderLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dp(activity, 37),
                DisplayUtil.dp(activity, 37));
		// In RelativeLayout, -1 is the TRUE value for a rule, pinning the close button to the
		// banner's right edge.
		folderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		ImageView clearBtn = new ImageView(activity);
		clearBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final int padding = DisplayUtil.dp(activity, 10);
		clearBtn.setPadding(padding, padding, padding, padding);
		clearBtn.setLayoutParams(folderLayoutParams);
		clearBtn.setImageDrawable(skin.getDrawable(1073741851));
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// which=0 only logs a cancel event; the session stays active and no exit stat is
				// sent.
				finishWithResult(activity,0, "返回键/X关闭");
				activity.finish();
			}
		});
		banner.addView(clearBtn);

		LinearLayout footer = new LinearLayout(activity);
		footer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(activity, 40)));
		footer.setOrientation(HORIZONTAL);
		mainLayout.addView(footer);

		// Width 0 with weight 1 on both buttons splits the footer evenly.
		LayoutParams buttonParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
		buttonParams.weight = 1f;
		Button quitButton = new Button(activity);
		quitButton.setLayoutParams(buttonParams);
		quitButton.setGravity(Gravity.CENTER);
		quitButton.setPadding(0, 0, 0, 0);
		quitButton.setTextColor(0xFF000000);
		quitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DisplayUtil.sp(activity, 14.7f));
		quitButton.setText(StringResolver.resolve(StringResolver.StringKey.quit_btn));
		quitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the other click targets so they no longer start forum or web flows
				// while the activity is finishing.
				bbsButton.setEnabled(false);
				bannerView.setEnabled(false);
				// The stored quit state is cleared only when quit content was enabled, but the
				// enabled flag is turned off in every case.
				if (SupportChecker.isQuitEnabled()) {
					SupportChecker.clearQuitState(mContext);
				}
				SupportChecker.setQuitEnabled(false);
				finishWithResult(activity, 2, "退出游戏");
				activity.finish();
			}
		});
        quitButton.setBackgroundDrawable(createStateDrawable(0xFFF2F2F2,0xFFE8E8E8));

          footer.addView(quitButton);
		buttonParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
		buttonParams.weight = 1f;
		bbsButton = new Button(activity);
		bbsButton.setLayoutParams(buttonParams);
		bbsButton.setGravity(Gravity.CENTER);
		bbsButton.setPadding(0, 0, 0, 0);
		bbsButton.setTextColor(0xFFFFFFFF);
		bbsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DisplayUtil.sp(activity, 14.7f));
		bbsButton.setText(StringResolver.resolve(StringResolver.StringKey.to_bbs_btn));
		bbsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick();
				// This default handler always opens the forum, ignoring any quit URL, and disables
				// quit content before reporting which=1.
				BBSHelper.openForum(activity,new Runnable() {
					@Override
					public void run() {
						SupportChecker.setQuitEnabled(false);
						finishWithResult(activity, 1, "");
						activity.finish();
					}
				});
			}
		});
        bbsButton.setBackgroundDrawable(createStateDrawable(0xFF45BE45,0xFF3CB53C));
     
          footer.addView(bbsButton);

		SupportLogger.info("QuitView", "SupportConfig.getQuitContentType():"
                + SupportChecker.getQuitContentType());
        // Any Throwable here, for example from decoding the image file or reading the notice
        // array, is logged, and the panel falls back to the default banner.
        try {
            if (SupportChecker.isQuitEnabled()) {
                if ("activity".equals(SupportChecker.getQuitContentType())) {
                	bbsButton.setText("进入活动");
                    // createFromPath returns null when the file is missing or can't be decoded.
                    // The code then falls through to the default banner, keeping the label and
                    // handler already replaced above.
                    Drawable drawable = BitmapDrawable.createFromPath(SupportChecker.getQuitImagePath());
                    bannerView.setVisibility(View.VISIBLE);
                    noticeLayout.setVisibility(View.GONE);
                    bbsButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QHStatDo.event("360sdk_quit_activity_click",null);
                            String quitUrl = SupportChecker.getQuitUrl();
							BBSHelper.openWebPage(activity,quitUrl,new Runnable() {
								@Override
								public void run() {
									finishWithResult(activity, 1, "");
									activity.finish();
								}
							});
                        }
                    });
                    if (drawable != null) {
                        QHStatDo.event("360sdk_quit_activity_show",null);
                        bannerView.setImageDrawable(drawable);
                        // Returning skips the default-banner block below.
                        return;
                    }
                } else if ("bbs".equals(SupportChecker.getQuitContentType())) {
                	bbsButton.setText("进入论坛");
                    Drawable drawable = BitmapDrawable.createFromPath(SupportChecker.getQuitImagePath());
                    bannerView.setVisibility(View.VISIBLE);
                    noticeLayout.setVisibility(View.GONE);
                    bbsButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QHStatDo.event("360sdk_quit_bbs_click",null);
                            String quitUrl = SupportChecker.getQuitUrl();
							BBSHelper.openWebPage(activity,quitUrl,new Runnable() {
								@Override
								public void run() {
									finishWithResult(activity, 1, "");
									activity.finish();
								}
							});
                        }
                    });
                    if (drawable != null) {
                        QHStatDo.event("360sdk_quit_bbs_show",null);
                        bannerView.setImageDrawable(drawable);
                        return;
                    }
                } else if ("share".equals(SupportChecker.getQuitContentType())) {
                	bbsButton.setText("分享");
                    Drawable drawable = BitmapDrawable.createFromPath(SupportChecker.getQuitImagePath());
                    bannerView.setVisibility(View.VISIBLE);
                    noticeLayout.setVisibility(View.GONE);
                    // Both the banner and the button finish the activity first and only then start
                    // sharing, using the kept activity reference.
                    bannerView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							QHStatDo.event("360sdk_quit_share_click",null);
							finishWithResult(activity, 1, "");
							activity.finish();
							shareContent();
						}
					});
                    bbsButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							QHStatDo.event("360sdk_quit_share_click",null);
							finishWithResult(activity, 1, "");
							activity.finish();
							shareContent();
						}
					});
                    if (drawable != null) {
                        QHStatDo.event("360sdk_quit_share_show",null);
                        bannerView.setImageDrawable(drawable);
                        return;
                    }
                } else if ("notice".equals(SupportChecker.getQuitContentType())) {
                	bbsButton.setText("进入论坛");
                    // With a null or empty notice array nothing is shown here and the default
                    // banner is used, although the button label was already changed.
                    if (SupportChecker.getQuitNotice() != null
                            && SupportChecker.getQuitNotice().length > 0) {
                        Drawable drawable = BitmapDrawable.createFromPath(SupportChecker.getQuitImagePath());
                        bannerView.setVisibility(View.GONE);
                        noticeLayout.setVisibility(View.VISIBLE);
                        // Unlike the other branches, a missing image does not trigger the default
                        // banner; the skin's notice image is used instead.
                        if (drawable != null) {
                            noticeImage.setImageDrawable(drawable);
                        } else {
                            noticeImage.setImageDrawable(skin.getDrawable(1073741828));
                        }
                        bbsButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QHStatDo.event("360sdk_quit_notice_click",null);
                                String quitUrl = SupportChecker.getQuitUrl();
								BBSHelper.openWebPage(activity,quitUrl,new Runnable() {
									@Override
									public void run() {
										finishWithResult(activity, 1, "");
										activity.finish();
									}
								});
                            }
                        });
                        QHStatDo.event("360sdk_quit_notice_show",null);

						String[] quitNotices = SupportChecker.getQuitNotice();
						SupportLogger.info("QuitView",
								"SupportConfig.getQuitNotice[0]:" + quitNotices[0]);
						// One string shows only the title. Two or three strings also show the
						// second one as content, and a third is ignored. More than three returns
						// with the notice area visible but no text set. For example, {"A","B"}
						// shows title "A" and content "B".
						switch (quitNotices.length) {
							case 1:
								break;
							case 2:
							case 3:
                                noticeContent.setVisibility(View.VISIBLE);
                                // Unlike PlanningView's prefix test, this treats the text as HTML
                                // when "<html>" appears anywhere in it.
                                if(quitNotices[1].contains("<html>")){
                			    	noticeContent.setText(Html.fromHtml(quitNotices[1]));
                                } else {
                                	noticeContent.setText(quitNotices[1]);
                                }
								break;
							default:
								return;
						}
						noticeTitle.setVisibility(View.VISIBLE);
						if(quitNotices[0].contains("<html>")){
			    			noticeTitle.setText(Html.fromHtml(quitNotices[0]));
                        } else {
                        	noticeTitle.setText(quitNotices[0]);
                        }
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            SupportLogger.error("QuitView", "exception:" + e.toString());
        }
        // Default banner used when quit content is disabled, the type is unknown, a branch
        // couldn't finish, or an exception was caught.
        QHStatDo.event("360sdk_quit_default_show",null);
        bannerView.setImageDrawable(skin.getDrawable(1073741861));
        bannerView.setVisibility(View.VISIBLE);
        noticeLayout.setVisibility(View.GONE);
		
    }
	
	/**
	 * Starts a share with mostly empty fields; the callback ignores the result.
	 */
	private void shareContent(){
		SupportUtils.startShare(activity, "", "", "", "", "", "2", "", new IDispatcherCallback() {
            @Override
            public void onFinished(String arg0) {
            }
        });
	}
	/**
	 * Maps the current content type to its click stat event; "default" logs the bbs click event,
	 * and any other type logs nothing.
	 */
	private void reportClick(){
        if ("activity".equals(SupportChecker.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_activity_click",null);
        } else if ("bbs".equals(SupportChecker.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_bbs_click",null);
        } else if ("notice".equals(SupportChecker.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_notice_click",null);
        } else if ("share".equals(SupportChecker.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_share_click",null);
        } else if ("default".equals(SupportChecker.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_bbs_click",null);
        }
	}

	/**
	 * which selects the stat event and whether the session ends; for example, which=1 with an
	 * empty label sends {"which": 1,"label": ""}. The label is concatenated without escaping.
	 */
	public void finishWithResult(Context context, int which, String label) {
		String jsonData = "{\"which\": " + which + "," + "\"label\": \""+ label + "\"" + "}";
		switch (which) {
			case 0:
				QHStatDo.event("360sdk_quit_cancel_click",null);
                break;
            case 2:
            	QHStatDo.event("360sdk_quit_ok_click",null);
                break;
			default:
				break;
		}
		// Any non-zero result, whether content was opened or the user quit, marks the session
		// inactive and reports the exit.
		if (which != 0) {
			SessionManager.getInstance(mContext).setActive(false);
			QHStatDo.OnExit();
		}
		((ActivityControlHost) context).execCallback(jsonData);
		// The system message query is stopped for every result, including cancel.
		SystemMessageManager.getInstance(mContext).stopQuery();
	}

	/**
	 * Creates a single-line, end-ellipsized text view with a skin icon on its left, used for the
	 * notice title and content.
	 */
	private TextView createTextView(Context context) {
		TextView textView = new TextView(context);
		textView.setCompoundDrawablesWithIntrinsicBounds(skin.getDrawable(1073741852),null,  null,  null);  
		textView.setCompoundDrawablePadding(DisplayUtil.dp(context, 8));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 14.7f));
		textView.setTextColor(0xFF000000);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DisplayUtil.dp(context, 15);
		textView.setPadding(padding, 0, padding, 0);
		return textView;
	}

	/**
	 * Builds a flat rectangular background with two states: the first entry matches whenever the
	 * view is not pressed, the second while it is pressed.
	 */
	private static StateListDrawable createStateDrawable(int normalColor,int pressedColor) {
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(normalColor);
		normalDrawable.setShape(GradientDrawable.RECTANGLE);

		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(pressedColor);
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		return drawable;
	}
}
