/*
 * A slide-away bottom bar with a round avatar header on the left and a user strip to its right.
 * The strip shows the user's score and invite text, a login prompt, or a loading or error message.
 * Construction builds the views, attaches one shared click listener, then shows the login prompt
 * or fetches user info. A successful fetch also downloads, scales and circle-crops the avatar on a
 * worker thread. The toggle slides the strip left out of view and the header slides it back; a tap
 * on the strip acts on the info view's state: share, log in or retry.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONObject;

public class BulletinDetailBottomBar extends RelativeLayout {

	public BulletinDetailBottomBar(Context context, Intent initData) {
		super(context);
		init();
	}

	/**
	 * release memory of header
	 */
	public void recycleHeader() {
		// Clearing the field keeps loadHeaderImage from recycling it twice; call this only once
		// the avatar is no longer drawn, since headerImage was given this bitmap and a recycled
		// bitmap cannot be drawn.
		if (null != headerBitmap && !headerBitmap.isRecycled()) {
			headerBitmap.recycle();
			headerBitmap = null;
		}
	}

	/**
	 * Order matters: imageLoader and avatarSize must exist before buildViews, and
	 * bindClickListeners finds children by id, so it runs after buildViews; the first load runs
	 * last because it calls into userInfoView.
	 */
	private void init() {
		imageLoader = SkinManager.getInstance(getContext());
		avatarSize = DisplayUtil.dpToPx(mContext, 39.0f);
		buildViews(getContext());
		bindClickListeners();

		// fetch user info
		loadUserInfoOrPrompt();
	}

	/**
	 * The fetch needs both the access token and the user id; if either is empty, the strip shows
	 * the login prompt (state 4), and a tap on it starts login.
	 */
	private void loadUserInfoOrPrompt() {
		// fetch user info
		if (TextUtils.isEmpty(AccountInfo.getAccessToken())
				|| TextUtils.isEmpty(AccountInfo.getUserId())) {
			userInfoView.showLoginPrompt();
		} else {
			fetchUserInfo(getContext());
		}
	}

	/**
	 * BottomBarUserInfoView reuses ids 1 to 3 for its own children. findViewById searches depth
	 * first in child order, so id 1 here and id 3 in the slide methods reach the header and the
	 * strip only because those come first in the tree.
	 */
	private void bindClickListeners() {
		View headerLayout = findViewById(1);
		headerLayout.setOnClickListener(clickListener);

		View toggleLayout = findViewById(5);
		toggleLayout.setOnClickListener(clickListener);

		userInfoView.setOnClickListener(clickListener);
	}

	private void buildViews(Context context) {
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// create header view
		View headerLayout = createHeaderLayout(context);
		addView(headerLayout);

		// create user bar layout
		View userBarLayout = createUserBarLayout(context);
		addView(userBarLayout);
	}

	/**
	 * The header (id 1) is aligned top and bottom to the user bar container (id 2), so its height
	 * follows the bar. Its 6dp padding surrounds the 39dp avatar, with a ring image layered over
	 * it.
	 */
	private View createHeaderLayout(Context context) {
		FrameLayout headerLayout = new FrameLayout(context);
		headerLayout.setId(1);

		LayoutParams headerLayoutLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		headerLayoutLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
		headerLayoutLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 2);
		headerLayout.setLayoutParams(headerLayoutLayoutParams);

		imageLoader.loadBackground(headerLayout, 0xc0009b);

		int padding = DisplayUtil.dpToPx(context, 6.0f);

		headerLayout.setPadding(padding, padding, padding, padding);

		headerImage = new ImageView(context);
		headerImage.setLayoutParams(new FrameLayout.LayoutParams(avatarSize,
				avatarSize, Gravity.CENTER_VERTICAL));
		headerImage.setPadding(2, 2, 2, 2);
		headerImage.setScaleType(ScaleType.FIT_XY);
		imageLoader.loadImage(headerImage, 0x400097);
		headerLayout.addView(headerImage);

		ImageView avatarRing = new ImageView(context);
		avatarRing.setLayoutParams(new FrameLayout.LayoutParams(avatarSize,
				avatarSize, Gravity.CENTER_VERTICAL));
		avatarRing.setScaleType(ScaleType.FIT_XY);
		// applied as background, not as image
		imageLoader.loadBackground((View) avatarRing, 0x400098);
		headerLayout.addView(avatarRing);

		return headerLayout;
	}

	/**
	 * The container (id 2) spans from the header's right edge to the parent's right edge. The
	 * inner strip (id 3) is what slides, while the container keeps its place in the layout.
	 */
	private View createUserBarLayout(Context context) {

		userBarContainer = new FrameLayout(context);
		userBarContainer.setId(2);

		LayoutParams userBarContainerLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		userBarContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		userBarContainerLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		userBarContainer.setLayoutParams(userBarContainerLayoutParams);

		LinearLayout userBarLayout = new LinearLayout(context);
		userBarLayout.setId(3);
		userBarLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		userBarLayout.setOrientation(LinearLayout.HORIZONTAL);

		imageLoader.loadBackground(userBarLayout, 0xc0009b);
		userBarContainer.addView(userBarLayout);

		// create user info view
		userInfoView = new BottomBarUserInfoView(context);
		userInfoView.setId(4);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		userBarLayout.addView(userInfoView, layoutParams);

		// create toggle button
		View closeButton = createToggleButton(context);
		userBarLayout.addView(closeButton, new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 28.0f), LayoutParams.MATCH_PARENT));

		return userBarContainer;
	}

	private View createToggleButton(Context context) {
		FrameLayout buttonLayout = new FrameLayout(context);
		buttonLayout.setId(5);

		ImageView contourView = new ImageView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT, Gravity.LEFT);
		contourView.setLayoutParams(layoutParams);
		contourView.setScaleType(ScaleType.FIT_XY);
		imageLoader.loadImage(contourView, 0xc00099);
		buttonLayout.addView(contourView);

		ImageView buttonImage = new ImageView(context);
		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 9.0f), DisplayUtil.dpToPx(context, 17.5f), Gravity.CENTER);
		buttonImage.setLayoutParams(imageLayoutParams);
		buttonImage.setScaleType(ScaleType.FIT_XY);
		imageLoader.loadImage(buttonImage, 0x400096);
		buttonLayout.addView(buttonImage);

		return buttonLayout;
	}

	/**
	 * Both guards make this a no-op while any slide runs or the strip is already out; expanded
	 * flips at the start, and animating blocks new slides until onAnimationEnd.
	 */
	private void slideOut() {
		if (animating) {
			return;
		}

		if (expanded) {
			return;
		}

		View userBarLayout = findViewById(3);

		Animation slideOutAnimation = createSlideOutAnimation();

		animating = true;
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				// TranslateAnimation moves only where the strip is drawn, not where it takes
				// touches, so the info view and toggle are made unclickable while hidden to stop
				// taps at their old spot.
				userInfoView.setClickable(false);
				View toggleButton = findViewById(5);
				toggleButton.setClickable(false);
			}
		});

		userBarLayout.startAnimation(slideOutAnimation);

		expanded = true;
	}

	/**
	 * Mirrors slideOut: it runs only when the strip is out and idle, and it re-enables clicks on
	 * the info view and toggle once the strip is back.
	 */
	private void slideIn() {

		if (animating) {
			return;
		}

		if (!expanded) {
			return;
		}

		View userInfoLayout = findViewById(3);

		Animation slideInAnimation = createSlideInAnimation();
		animating = true;
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				userInfoView.setClickable(true);
				View toggleButton = findViewById(5);
				toggleButton.setClickable(true);
			}
		});

		userInfoLayout.startAnimation(slideInAnimation);
		expanded = false;
	}

	/**
	 * create slide out animation
	 */
	private Animation createSlideOutAnimation() {
		// Moves the strip from 0 to minus its own width along x over 300ms, decelerating;
		// fillAfter holds the end position, which is what keeps the strip hidden.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(300L);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	/**
	 * create slide in animation
	 */
	private Animation createSlideInAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(300L);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	/**
	 * 处理用户条点击事件
	 */
	private void onUserBarClick() {
		// State 1 (loading) and -1 (never set) match no branch, so taps during a load do nothing.
		int state = userInfoView.getState();

		if (3 == state) {
			shareBulletin();

			QHStatDo.event("360sdk_bulletin_detail_share_click", null);
		} else if (4 == state) {
			requestLoginAndRefresh();

			// stats
			QHStatDo.event("360sdk_bulletin_detail_login_click", null);
		} else if (2 == state) {
			fetchUserInfo(getContext());
		}
	}

	/**
	 * 缩放图片
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int size) {
		// Scales so the shorter side becomes size and keeps the aspect ratio; for example, a
		// 200x100 bitmap with size 39 gets a scale of 0.39 and comes out about 78x39.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scale = 0;
		if (width > height) {
			scale = (float) size / (float) height;
		} else {
			scale = (float) size / (float) width;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return scaled;
	}

	/**
	 * 裁剪为圆形
	 */
	private Bitmap cropCircle(Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;

		// Takes the centered square whose side is min(width, height); for 78x39, left = (78-39)/2
		// = 19 and right = 58, giving 39x39.
		if (width > height) {
			top = 0;
			bottom = height;
			left = (width - height) / 2;
			right = left + height;
		} else {
			left = 0;
			right = width;
			top = (height - width) / 2;
			bottom = top + width;
		}

		Bitmap output = Bitmap.createBitmap(right - left, bottom - top,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff123456;
		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		// Clears to transparent and fills an opaque circle; SRC_IN then keeps source pixels only
		// inside the circle, so the corners stay transparent and the circle's color never shows.
		canvas.drawARGB(0, 0, 0, 0);
		RectF oval = new RectF(0, 0, right - left, bottom - top);
		canvas.drawArc(oval, 0, 360, true, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, right, bottom),
				new Rect(0, 0, right - left, bottom - top), paint);

		return output;
	}

	/**
	 * 拉取用户信息数据
	 */
	private void fetchUserInfo(Context context) {

		SupportLogger.info("BulletinDetailBottomBar", "fetchUserInfo Entry!");

		boolean packageInstalled = SupportUtils.checkPackageInstalled(context,
				"无法连接到网络，请检查您的手机网络设置！");

		if (!packageInstalled) {
			userInfoView.showError();
		}

		// Loading (state 1) is shown before the async request, so onUserBarClick ignores taps
		// until the result arrives.
		userInfoView.showLoading();

		BulletinTasks.fetchUserInfoAsync(context, new BulletinTasks.BulletinCallback() {

			@Override
			public void onResult(JSONObject res) {
				SupportLogger.info("BulletinDetailBottomBar",
						"fetchUserInfo fine! res = ", res);
				// A null result, a missing or non-zero errno, a missing data or user object
				// (getJSONObject throws), or an empty score or invite text all reach showError at
				// the end; only full success returns early.
				if (null == res) {
					userInfoView.showError();
					return;
				}

				try {
					int errno = res.optInt("errno", -1);
					if (0 == errno) {
						JSONObject dataObject = res.getJSONObject("data");
						JSONObject userObject = dataObject.getJSONObject("user");
						String headerUrl = userObject.optString("avatar", "");
						String scoreStr = userObject.optString("word_score", "");
						String inviteStr = userObject.optString("word_invite", "");

						if (!TextUtils.isEmpty(scoreStr) && !TextUtils.isEmpty(inviteStr)) {
							userInfoView.setTexts(scoreStr, inviteStr);
							userInfoView.showUserInfo();

							if (!TextUtils.isEmpty(headerUrl)) {
								fetchHeaderImage(getContext(), headerUrl);
							}
							return;
						}
					}
				} catch (Throwable e) {
					SupportLogger.error("BulletinDetailBottomBar",
							"fetchUserInfo res parse error",
							e.getLocalizedMessage());
				}

				userInfoView.showError();
			}
		});
	}

	private void fetchHeaderImage(Context context, String headerUrl) {
		SupportLogger.info("BulletinDetailBottomBar",
				"fetchHeaderImage Entry! url = ", headerUrl);

		// With no network the avatar download is skipped and the skin placeholder stays; the texts
		// are unaffected.
		if (!ConnectionTools.isNetworkAvailable(context)) {
			return;
		}

		BulletinTasks.downloadPic(context, false, headerUrl,
				new BulletinTasks.BulletinCallback() {

					@Override
					public void onResult(JSONObject res) {
						SupportLogger.info("BulletinDetailBottomBar",
								"fetchHeaderImage fine! res = ", res);
						if (null == res) {
							return;
						}

						String path = null;
						try {
							path = res.optString("path", "");
							if (TextUtils.isEmpty(path)) {
								return;
							}

							loadHeaderImage(path);
						} catch (Throwable e) {
							SupportLogger.info("BulletinDetailBottomBar",
									"fetchHeaderImage res parse error",
									e.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * 加载用户头像
	 */
	private void loadHeaderImage(final String path) {
		// new Handler() binds to the Looper of the thread calling this method, so the final
		// setImageBitmap runs there, while decoding, scaling and cropping run on the new worker
		// thread.
		final Handler handler = new Handler();

		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;

				try {
					// 解码本地图片
					bitmap = BitmapFactory.decodeFile(path);
					if (null != bitmap) {
						// 缩放图片
						Bitmap scaled = scaleBitmap(bitmap, avatarSize);
						// Each intermediate is recycled once the next one exists; if an exception
						// hits before this point, the finally block recycles the decoded bitmap
						// instead.
						bitmap.recycle();
						bitmap = null;
						System.gc();

						if (null != scaled) {
							// 裁剪为圆形
							Bitmap cropped = cropCircle(scaled);
							scaled.recycle();
							scaled = null;
							System.gc();

							if (null != cropped) {
								if (null != headerBitmap
										&& !headerBitmap.isRecycled()) {
									headerBitmap.recycle();
									headerBitmap = null;
								}
								headerBitmap = cropped;
								cropped = null;
							}

							handler.post(new Runnable() {

								@Override
								public void run() {
									SupportLogger.info(
											"BulletinDetailBottomBar",
											"header updated!");
									headerImage.setImageBitmap(headerBitmap);
								}
							});
						}
					}
				} catch (Throwable e) {
					SupportLogger.error("BulletinDetailBottomBar",
							"updateHeader error", e.getLocalizedMessage());
					e.printStackTrace();
				} finally {
					try {
						if (null != bitmap && !bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
						}
					} catch (Throwable dummy) {
					}
				}
			}
		}).start();
	}

	/**
	 * shares bulletin board
	 */
	private void shareBulletin() {

		Intent intent = new Intent();
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_SHARE);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("share_slot", "5");

		IDispatcherCallback callback = new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				// 解析并统计
				try {
					// errno 0 and errno 1 log different events, each tagged with share_way as
					// social_way; any other errno logs nothing, and unparseable data is only
					// logged.
					JSONObject dataObject = new JSONObject(data);
					int errno = dataObject.optInt("errno", -1);
					String socialWay = dataObject.optString("share_way", "");
					HashMap p = new HashMap();
					p.put("social_way", socialWay);
					if (0 == errno) {
						QHStatDo.event(
								"360sdk_bulletin_detail_share_finish", p);
					} else if (1 == errno) {
						QHStatDo.event(
								"360sdk_bulletin_detail_share_success", p);
					}
				} catch (Throwable e) {
					SupportLogger.error("BulletinDetailBottomBar",
							"parse share res error", e.getLocalizedMessage());
				}
			}
		};

		RequestParams.dispatch(getContext(), intent, callback);
	}

	/**
	 * Set while a login request is outstanding; further taps on the prompt are ignored until
	 * onFinished clears it, on any outcome.
	 */
	private boolean loginPending = false;

	/**
	 * 请求登录并刷新用户信息
	 */
	private void requestLoginAndRefresh() {

		if (loginPending) {
			return;
		}

		loginPending = true;

		Intent intent = new Intent();
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_LOGIN);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("is_in_sdk_call", true);

		IDispatcherCallback callback = new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {

				boolean succeeded = false;

				try {
					JSONObject dataObject = new JSONObject(data);
					succeeded = (0 == dataObject.optInt("errno", -1));
				} catch (Throwable e) {
				}

				// refresh
				if (succeeded && !TextUtils.isEmpty(AccountInfo.getUserId())
						&& !TextUtils.isEmpty(AccountInfo.getAccessToken())) {
					fetchUserInfo(getContext());

					// stats
					QHStatDo.event("360sdk_bulletin_detail_login_success", null);
				}

				loginPending = false;
			}
		};

		RequestParams.dispatch(getContext(), intent, callback);
	}

	/**
	 * Shared by the header (1), the toggle (5) and the info view (4); any other id does nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (5 == id) {
				slideOut();
			} else if (1 == id) {
				slideIn();
			} else if (4 == id) {
				onUserBarClick();
			}
		}
	};

	private FrameLayout userBarContainer = null;

	/**
	 * True from the start of a slide until its onAnimationEnd; both slide methods refuse to start
	 * while it is set.
	 */
	private boolean animating = false;

	private boolean expanded = false;

	/**
	 * The pixel size of 39dp, used both for the avatar view and as the target short side when
	 * scaling the downloaded image.
	 */
	private int avatarSize;

	private ImageView headerImage = null;

	private BottomBarUserInfoView userInfoView = null;

	private SkinManager imageLoader;

	/**
	 * Bitmap shown in headerImage; loadHeaderImage recycles the old one when it sets a new one,
	 * and recycleHeader frees it.
	 */
	private Bitmap headerBitmap = null;

}
