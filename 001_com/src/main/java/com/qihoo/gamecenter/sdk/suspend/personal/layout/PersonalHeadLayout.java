/*
 * Builds the personal-center header panel entirely in code, as a vertical stack of four sections
 * that initViews adds in order. The sections are an avatar and user-info row, a frame holding a
 * six-tile menu grid beneath a visitor banner, a pair of hairline dividers, and a text label. Each
 * create method builds a fresh subtree from the shared context field and returns it for its caller
 * to add. Nothing is cached, so calling a builder twice yields duplicate views with the same
 * ViewIds ids, which are how the children are found with findViewById afterwards. Images come from
 * DrawableManager by numeric id.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

public class PersonalHeadLayout extends LinearLayout {

	/**
	 * Assigned only by the two-argument constructor and read by every create method; it stays null
	 * if the constructor returns early.
	 */
	Context context;

	public PersonalHeadLayout(Context context) {
		this(context, null);
	}

	public PersonalHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Returning here skips the assignment and initViews, leaving the panel with no children
		// and context null.
		if (null == context) {
			return;
		}
		this.context = context;

		setId(ViewIds.headLayout);
		// AbsListView.LayoutParams is the type a list view requires of its children, so the panel
		// is sized for use inside a list, taking the full width on both axes.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		// Alpha 00 makes the background fully transparent, so whatever lies behind the panel shows
		// through.
		setBackgroundColor(Color.parseColor("#00000000"));

		// Must come after context is assigned, because every builder reads it.
		initViews();

	}

	/**
	 * Add order is the top-to-bottom order on screen. In this vertical LinearLayout the spare
	 * height is split by weight: header 45, menu 76, dividers 1 and label 1. Out of every 123
	 * spare pixels, the header therefore gets 45 and the menu 76, on top of their own measured
	 * heights.
	 */
	public void initViews() {

		addView(createHeaderRow());
		addView(createMenuSection());
		addView(createDividers());
		addView(createBenefitLabel());

	}

	/**
	 * Returns a 3dp strip with a 15dp top margin that holds two 1dp white lines stacked from the
	 * top, the first at alpha 0x20 and the second dimmer at 0x10.
	 */
	public View createDividers() {
		// 用线条事填充
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 3));
		// Weight 1 can grow the strip beyond 3dp; any extra height is empty space below the two
		// lines.
		linearLayoutParams.weight = 1;
		linearLayoutParams.setMargins(DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 5), 0);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		View view1 = new View(context);
		LinearLayout.LayoutParams viewparams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		view1.setLayoutParams(viewparams1);
		view1.setBackgroundColor(Color.parseColor("#20ffffff"));
		View view2 = new View(context);
		LinearLayout.LayoutParams viewparams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		view2.setLayoutParams(viewparams2);
		view2.setBackgroundColor(Color.parseColor("#10ffffff"));

		linearLayout.addView(view1);
		linearLayout.addView(view2);

		return linearLayout;
	}

	/**
	 * Returns a 36dp row holding the label, which is bottom-aligned with 15dp side margins so it
	 * sits along the row's lower edge; the row also takes weight 1 of the panel's spare height.
	 */
	public View createBenefitLabel() {
		// 免登福利
		LinearLayout fuliLayout = new LinearLayout(context);
		LinearLayout.LayoutParams fuliLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 36));
		fuliLayoutParams.weight = 1;
		fuliLayout.setLayoutParams(fuliLayoutParams);

		TextView fuliTv = new TextView(context);
		fuliTv.setId(ViewIds.fuliTv);
		LinearLayout.LayoutParams fuliTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fuliTvParams.gravity = Gravity.BOTTOM;
		fuliTvParams.setMargins(DisplayUtil.dpToPx(context, 15), 0, DisplayUtil.dpToPx(context, 15), 0);
		fuliTv.setLayoutParams(fuliTvParams);
		fuliTv.setTextColor(Color.parseColor("#FFFFFFFF"));
		fuliTv.setGravity(Gravity.CENTER_VERTICAL);
		fuliTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 15));
		fuliTv.setText("免登福利");
		fuliTv.setShadowLayer(2, 1, 1, Color.parseColor("#90000000"));
		fuliLayout.addView(fuliTv);

		return fuliLayout;
	}

	/**
	 * Builds one menu tile, a vertical stack of an icon over a caption. Width 0 with weight 1
	 * makes the tiles in a row split its width equally, each of three getting a third. layoutId
	 * picks the icon's state drawables and the disabled look, a positive redpointId adds a hidden
	 * badge, and datum adds 5dp side margins.
	 */
	public View createEntryItem(int layoutId, int imgId, int tvId,
			int redpointId, boolean datum, String tvStr) {

		LinearLayout u4 = new LinearLayout(context);
		u4.setId(layoutId);
		LinearLayout.LayoutParams u4_ = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if (datum) {
			u4_.leftMargin = DisplayUtil.dpToPx(context, 5);
			u4_.rightMargin = DisplayUtil.dpToPx(context, 5);
		}
		u4_.weight = 1;
		u4.setLayoutParams(u4_);
		u4.setGravity(Gravity.CENTER);
		u4.setOrientation(LinearLayout.VERTICAL);
		// Default tile background with per-state variants; it is replaced further down for the
		// waiting tile.
		DrawableManager.getInstance(context).setNinePatchStateBackground(u4, 
				201326666, 201326667, 201326666);

		ImageView imgview = new ImageView(context);
		imgview.setId(imgId);

		// With a positive redpointId, the icon goes into a 42x34dp FrameLayout with an 11dp badge
		// at the right, and the icon's 6dp right margin keeps it clear of the badge. Otherwise the
		// icon goes straight into the tile at 36x34dp with 3dp on each side. Both branches
		// therefore take 42dp of width (36+3+3).
		if (redpointId > 0) {
			FrameLayout.LayoutParams imgview_ = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			imgview_.gravity = Gravity.TOP;
			imgview_.rightMargin = DisplayUtil.dpToPx(context, 6);
			imgview.setLayoutParams(imgview_);

			FrameLayout framelayout = new FrameLayout(context);
			framelayout.setLayoutParams(new LinearLayout.LayoutParams(
					DisplayUtil.dpToPx(context, 42),
					DisplayUtil.dpToPx(context, 34)));

			ImageView redpoint = new ImageView(context);
			redpoint.setId(redpointId);
			FrameLayout.LayoutParams redpoint_ = new FrameLayout.LayoutParams(
					DisplayUtil.dpToPx(context, 11),
					DisplayUtil.dpToPx(context, 11), Gravity.RIGHT);
			redpoint.setLayoutParams(redpoint_);

			redpoint.setImageDrawable(DrawableManager.getInstance(context)
					.getDrawable(67108982));
			redpoint.setScaleType(ScaleType.FIT_XY);
			// INVISIBLE keeps the badge in layout, so showing it later does not move the icon or
			// caption.
			redpoint.setVisibility(View.INVISIBLE);

			framelayout.addView(imgview);
			framelayout.addView(redpoint);

			u4.addView(framelayout);
		} else {
			LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
					DisplayUtil.dpToPx(context, 36), DisplayUtil.dpToPx(context, 34));
			imgParam.rightMargin = DisplayUtil.dpToPx(context, 3);
			imgParam.leftMargin = DisplayUtil.dpToPx(context, 3);
			imgview.setLayoutParams(imgParam);
			u4.addView(imgview);
		}

		imgview.setScaleType(ScaleType.FIT_XY);
		// The icon graphic is applied as a state background chosen by layoutId rather than as
		// image content. Any unmatched layoutId falls to the last branch, which uses one drawable
		// for all three states, so that icon shows no pressed change.
		if(layoutId == ViewIds.bbsLayout){
			DrawableManager.getInstance(context).setStateBackground(imgview, 67108932, 67108934, 67108933);
		}else if(layoutId == ViewIds.giftLayout){
			DrawableManager.getInstance(context).setStateBackground(imgview, 67108961, 67108963, 67108962);
		}else if(layoutId == ViewIds.friendsLayout){
			DrawableManager.getInstance(context).setStateBackground(imgview, 67108929, 67108931, 67108930);
		}else if(layoutId == ViewIds.paySaleLayout){
			DrawableManager.getInstance(context).setStateBackground(imgview, 67108978, 67108980, 67108979);
		}else if(layoutId == ViewIds.serviceLayout){
			DrawableManager.getInstance(context).setStateBackground(imgview, 67108990, 67108992, 67108991);
		}else if(layoutId == ViewIds.goldLayout){
			DrawableManager.getInstance(context).setStateBackground(imgview, 67108965, 67108967, 67108966);
		}else{
			DrawableManager.getInstance(context).setStateBackground(imgview, 67108940, 67108940, 67108940);
		}

		TextView tv = new TextView(context);
		tv.setId(tvId);
		LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParam.topMargin = DisplayUtil.dpToPx(context, 10);
		tv.setLayoutParams(tvParam);
		// The waiting tile gets text at alpha 0x80, a background with the same drawable in every
		// state, and is made non-clickable. This second setNinePatchStateBackground call replaces
		// the one made at the top, so it must stay after it.
		if(layoutId == ViewIds.waitingLayout){
			tv.setTextColor(Color.parseColor("#80ffffff"));
			DrawableManager.getInstance(context).setNinePatchStateBackground(u4, 
					201326666, 201326666, 201326666);
			u4.setClickable(false);
			imgview.setClickable(false);
		}else{
			tv.setTextColor(Color.parseColor("#FFFFFFFF"));
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 12));
		tv.setText(tvStr);
		tv.setShadowLayer(2, 1, 1, Color.parseColor("#90000000"));
		u4.addView(tv);

		return u4;
	}

	/**
	 * Vertical wrapper with weight 76 in the panel. Inside it, a FrameLayout stacks the entry grid
	 * first and the visitor banner second; both fill the frame, so while the banner is visible it
	 * covers the grid.
	 */
	public View createMenuSection() {
		LinearLayout loginMenu = new LinearLayout(context);
		LinearLayout.LayoutParams loginMenuParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,(float) 76);
		loginMenu.setLayoutParams(loginMenuParams);
		loginMenu.setOrientation(LinearLayout.VERTICAL);

		FrameLayout menuLayout = new FrameLayout(context);
		menuLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		menuLayout.addView(createEntryGrid());

		// A FrameLayout draws later children above earlier ones, so this add order puts the banner
		// on top.
		menuLayout.addView(createBannerView());

		loginMenu.addView(menuLayout);

		return loginMenu;
	}

	/**
	 * Returns a 65dp square frame with two layered images. The placeholder avatar is inset 3dp on
	 * every side, and the border image is inset 1dp on top and sides and 0 at the bottom. The
	 * border draws over the avatar because it is added second. Both use FIT_XY, so any image set
	 * later is stretched to its inset area rather than cropped.
	 */
	public View createAvatarView() {

		FrameLayout headerFrameLayout = new FrameLayout(context);
		headerFrameLayout.setId(ViewIds.headerFrameLayout);
		LinearLayout.LayoutParams hfLayoutParam = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 65), DisplayUtil.dpToPx(context, 65));
		hfLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		headerFrameLayout.setLayoutParams(hfLayoutParam);

		ImageView headImgView = new ImageView(context);
		headImgView.setId(ViewIds.headImgView);
		FrameLayout.LayoutParams headImgViewParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		headImgViewParam.bottomMargin = DisplayUtil.dpToPx(context, 3);
		headImgViewParam.topMargin = DisplayUtil.dpToPx(context, 3);
		headImgViewParam.leftMargin = DisplayUtil.dpToPx(context, 3);
		headImgViewParam.rightMargin = DisplayUtil.dpToPx(context, 3);
		headImgViewParam.gravity = Gravity.TOP;
		headImgView.setLayoutParams(headImgViewParam);
		headImgView.setScaleType(ScaleType.FIT_XY);
		headImgView.setImageDrawable(DrawableManager.getInstance(context)
				.getDrawable(67108968));

		ImageView headImgFrameView = new ImageView(context);
		headImgFrameView.setId(ViewIds.headImgFrameView);
		FrameLayout.LayoutParams headImgFrameViewParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		headImgFrameViewParam.bottomMargin = 0;
		headImgFrameViewParam.topMargin = DisplayUtil.dpToPx(context, 1);
		headImgFrameViewParam.leftMargin = DisplayUtil.dpToPx(context, 1);
		headImgFrameViewParam.rightMargin = DisplayUtil.dpToPx(context, 1);
		headImgFrameViewParam.gravity = Gravity.TOP;
		headImgFrameView.setLayoutParams(headImgFrameViewParam);
		headImgFrameView.setScaleType(ScaleType.FIT_XY);
		headImgFrameView.setImageDrawable(DrawableManager.getInstance(context)
				.getDrawable(67108969));

		headerFrameLayout.addView(headImgView); // 头像未加载图
		headerFrameLayout.addView(headImgFrameView); // 头像鉴边框

		return headerFrameLayout;
	}

	/**
	 * Returns the column to the right of the avatar: a 41dp name row above a title line. The name
	 * is capped to one ellipsized line and is followed by a message-icon frame. That frame and its
	 * red dot both start INVISIBLE, keeping their space while drawing nothing. The title text
	 * starts empty and is not clickable.
	 */
	public View createUserInfoRow() {
		// 用户信息
		LinearLayout userLayout = new LinearLayout(context);
		LinearLayout.LayoutParams userLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		userLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		userLayoutParams.setMargins(DisplayUtil.dpToPx(context, 8), 0, 0, 0);// left:8
		userLayout.setLayoutParams(userLayoutParams);
		userLayout.setOrientation(LinearLayout.VERTICAL);
		// 用户名称行
		LinearLayout unameRowLayout = new LinearLayout(context);
		unameRowLayout.setId(ViewIds.uLayout);
		LinearLayout.LayoutParams unameRowLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 41));
		unameRowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		unameRowLayout.setLayoutParams(unameRowLayoutParams);
		unameRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 用户名称
		TextView unameTv = new TextView(context);
		unameTv.setId(ViewIds.unameTv);
		unameTv.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams unameTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		unameTvParams.gravity = Gravity.CENTER_VERTICAL;
		unameTvParams.weight = 1;
		unameTv.setLayoutParams(unameTvParams);
		unameTv.setTextColor(Color.parseColor("#FFFFFFFF"));
		unameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 18));
		unameTv.setText("尚未获取用户信息");
		unameTv.setMaxLines(1);
		unameTv.setEllipsize(TruncateAt.END);
		unameTv.setShadowLayer(2, 1, 1, Color.parseColor("#90000000"));
		// 右侧消息栏
		FrameLayout msgtLayout = new FrameLayout(context);
		msgtLayout.setId(ViewIds.msgtLayout);
		LinearLayout.LayoutParams msgtLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		msgtLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		msgtLayoutParams.setMargins(DisplayUtil.dpToPx(context, 11), 0,
				DisplayUtil.dpToPx(context, 11), 0);
		msgtLayout.setLayoutParams(msgtLayoutParams);
		ImageView msgtView = new ImageView(context);
		msgtView.setId(ViewIds.msgtView);
		FrameLayout.LayoutParams msgtViewParams = new FrameLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 22), DisplayUtil.dpToPx(context, 14),
				Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// The 6dp top, right and bottom margins keep the 22x14dp icon off the top-right corner,
		// where the 11dp red dot is pinned.
		msgtViewParams.setMargins(0, DisplayUtil.dpToPx(context, 6), DisplayUtil.dpToPx(context, 6),
				DisplayUtil.dpToPx(context, 6));
		msgtView.setLayoutParams(msgtViewParams);
		msgtView.setImageDrawable(DrawableManager.getInstance(context)
				.getDrawable(67108977));
		ImageView msgtRedpoint = new ImageView(context);
		msgtRedpoint.setId(ViewIds.msgtRedpoint);
		FrameLayout.LayoutParams msgtRedpointParams = new FrameLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 11), DisplayUtil.dpToPx(context, 11),
				Gravity.RIGHT | Gravity.TOP);
		msgtRedpoint.setLayoutParams(msgtRedpointParams);
		msgtRedpoint.setImageDrawable(DrawableManager.getInstance(context)
				.getDrawable(67108982));
		msgtRedpoint.setVisibility(View.INVISIBLE);
		msgtLayout.addView(msgtView);
		msgtLayout.addView(msgtRedpoint);
		// An invisible parent hides the icon and dot whatever their own visibility, so both this
		// frame and the dot must be made visible for the dot to appear.
		msgtLayout.setVisibility(View.INVISIBLE);
		unameRowLayout.addView(unameTv);
		unameRowLayout.addView(msgtLayout);
		// 称号
		TextView tipsTv = new TextView(context);
		tipsTv.setId(ViewIds.tipsTv);
		LinearLayout.LayoutParams tipsTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tipsTv.setLayoutParams(tipsTvParams);
		tipsTv.setTextColor(Color.parseColor("#FFFFFFFF"));
		tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 12));
		tipsTv.setMaxLines(1);
		tipsTv.setEllipsize(TruncateAt.END);
		tipsTv.setShadowLayer(2, 1, 1, Color.parseColor("#90000000"));
		tipsTv.setClickable(false);

		userLayout.addView(unameRowLayout);
		userLayout.addView(tipsTv);
		return userLayout;
	}

	/**
	 * Builds two rows of three tiles inside a frame with 15dp side and 5dp vertical margins. The
	 * rows have equal weight 1, so they split the height, and the second row's 5dp top margin
	 * spaces them. Row one passes badge ids, while row two passes 0 and gets no badge frames. The
	 * middle tile of each row passes true to get margins on both sides.
	 */
	public View createEntryGrid() {

		FrameLayout loginedFrame = new FrameLayout(context);
		loginedFrame.setId(ViewIds.loginedFrame);
		loginedFrame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout entryLayout = new LinearLayout(context);
		FrameLayout.LayoutParams entryLayoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		entryLayoutParams.gravity = Gravity.TOP;
		entryLayoutParams.setMargins(DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 5),
				DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 5));// TOP:5;BOTTOM:5
		entryLayout.setLayoutParams(entryLayoutParams);
		entryLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout entryRow1 = new LinearLayout(context);
		LinearLayout entryRow2 = new LinearLayout(context);
		entryLayout.addView(entryRow1);
		entryLayout.addView(entryRow2);

		LinearLayout.LayoutParams entryRow1Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, (float) 1);
		entryRow1.setLayoutParams(entryRow1Params);
		// With baseline alignment off, tiles are not shifted to line up caption baselines. With
		// added states off, the row does not take on a pressed tile's state.
		entryRow1.setBaselineAligned(false);
		entryRow1.setAddStatesFromChildren(false);

		LinearLayout.LayoutParams entryRow2Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		entryRow2Params.weight = 1;
		entryRow2Params.topMargin = DisplayUtil.dpToPx(context, 5);
		entryRow2.setLayoutParams(entryRow2Params);
		entryRow2.setBaselineAligned(false);
		entryRow2.setAddStatesFromChildren(false);

		// 创建菜单栏
		entryRow1.addView(createEntryItem(ViewIds.paySaleLayout, ViewIds.paySaleImg,
				ViewIds.paySaleTv, ViewIds.paySalePointView, false, "360钱包"));
		entryRow1.addView(createEntryItem(ViewIds.giftLayout, ViewIds.giftImg, ViewIds.giftTv,
				ViewIds.giftRedPointView, true, "我的礼包"));
		entryRow1.addView(createEntryItem(ViewIds.serviceLayout, ViewIds.serviceImg,
				ViewIds.serviceTv, ViewIds.serviceRedPointView, false, "贴心客服"));
		entryRow2.addView(createEntryItem(ViewIds.friendsLayout, ViewIds.friendsImg, ViewIds.friendsTv,
				0, false, "活动专区"));
		entryRow2.addView(createEntryItem(ViewIds.goldLayout, ViewIds.goldImg, ViewIds.goldTv, 0, true,
				"金币商城"));
		entryRow2.addView(createEntryItem(ViewIds.bbsLayout, ViewIds.bbsImg, ViewIds.bbsTv, 0,
				false, "游戏论坛"));

		loginedFrame.addView(entryLayout);

		return loginedFrame;
	}

	/**
	 * Returns the visitor overlay: a full-size image with 10dp side margins and an 80x100dp button
	 * at the right.
	 */
	public View createBannerView() {
		
		// 游客菜单
		FrameLayout visitorLayout = new FrameLayout(context);
		visitorLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		visitorLayout.setId(ViewIds.nologinFrame);
		ImageView nologinImg = new ImageView(context);
		nologinImg.setId(ViewIds.nologinImg);
		FrameLayout.LayoutParams nologinImgParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		nologinImgParams.gravity = Gravity.TOP;
		nologinImgParams.setMargins(DisplayUtil.dpToPx(context, 10), 0, DisplayUtil.dpToPx(context, 10), 0);
		nologinImg.setLayoutParams(nologinImgParams);
		nologinImg.setScaleType(ScaleType.FIT_XY);
		nologinImg.setBackgroundColor(Color.parseColor("#90000000"));
		Bitmap bitmap = DrawableManager.getInstance(context).getBitmap(67108936);
		BitmapDrawable backdraw = new BitmapDrawable(bitmap);
		backdraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// This replaces the translucent color background set just above, so only the tiled bitmap,
		// repeated in both directions, remains.
		nologinImg.setBackgroundDrawable(backdraw);
		
		// 创建登录/注册按钮
		Button loginButton = new Button(context);
		loginButton.setId(ViewIds.fuliLoginLayout);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 80), DisplayUtil.dpToPx(context, 100), Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		// This replaces the gravity given to the constructor; with no vertical bit, the button
		// sits at the top-right, 10dp in from the edge.
		buttonParams.gravity = Gravity.RIGHT;
		buttonParams.rightMargin = DisplayUtil.dpToPx(context, 10);
		loginButton.setLayoutParams(buttonParams);
		loginButton.setBackgroundDrawable(DrawableManager.getInstance(context).getDrawable(
				67108937));

		visitorLayout.addView(nologinImg);
		visitorLayout.addView(loginButton);

		return visitorLayout;
	}

	/**
	 * Top row of the panel with weight 45, 15dp side margins and a 3dp top margin. The avatar is
	 * added before the info column, so it sits at the left with the info to its right, both
	 * centered vertically.
	 */
	public View createHeaderRow() {
		// 顶部替换界面
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setId(ViewIds.headTopLayout);
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,(float) 45);
		headerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		headerLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 15);
		headerLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 15);
		headerLayoutParams.topMargin = DisplayUtil.dpToPx(context, 3);
		headerLayout.setLayoutParams(headerLayoutParams);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);

		// 添加头像布局
		headerLayout.addView(createAvatarView());
		// 添加头像后面的内容
		headerLayout.addView(createUserInfoRow());
		return headerLayout;
	}

}
