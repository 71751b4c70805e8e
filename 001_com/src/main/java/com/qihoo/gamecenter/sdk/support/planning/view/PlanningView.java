/*
 * Builds a full-screen dimmed overlay that centres a fixed-size dialog made of a title badge on
 * top of a panel. The panel holds a scrollable text area and a row of up to two buttons. The
 * constructor creates the whole view tree at once. showPlanning then fills in the title and
 * content, and shows the detail button only when a detail URL is given. Clicks on either button
 * are passed to the PlanningClickListener registered with setOnPlanningClickListener. If no
 * listener is set, clicks do nothing.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.stat.QHStatDo;

public class PlanningView extends LinearLayout {
	private SkinManager skin;
	private Context context;
	private RelativeLayout container;
	private TextView contentView;
	private TextView titleView;
	private Button confirmButton;
	private Button detailButton;

	/**
	 * Null until setOnPlanningClickListener is called; both button handlers check for null before
	 * using it.
	 */
	private PlanningClickListener clickListener;

	/**
	 * Callback for the two dialog buttons; the view itself never dismisses, so the listener
	 * decides what each click does.
	 */
	public interface PlanningClickListener {

        /**
         * Invoked when user click on the planning's confirm button.
         */
		public void onConfirm();

        /**
         * Invoked when user click on the planning's detail button.
         */
		public void onDetail();
	}

	/**
	 * The tree is built here, so showPlanning can be called right after construction.
	 */
	public PlanningView(Context context) {
		super(context);
		this.context = context;
		skin = SkinManager.getInstance(context);
		buildLayout();
	}

	private void buildLayout() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		// Black with alpha 0xA0 (160 of 255, about 63% opacity) dims whatever lies behind the
		// overlay.
		setBackgroundColor(0xA0000000);
		setGravity(Gravity.CENTER);

		container = new RelativeLayout(context);
		container.setLayoutParams(new LayoutParams(DisplayUtil.dp(context, 280),
				DisplayUtil.dp(context, 260)));
		addView(container);

		LinearLayout dialogContainer = new LinearLayout(context);
		skin.loadBackground(dialogContainer, 201326663);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The 32 dp top margin leaves room for the 50 dp title badge added later to the same
		// RelativeLayout, so the badge's lower 18 dp overlaps the top of the panel.
		layoutParams.setMargins(0, DisplayUtil.dp(context, 32), 0, 0);
		dialogContainer.setLayoutParams(layoutParams);
		dialogContainer.setOrientation(VERTICAL);
		dialogContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogContainer.setPadding(DisplayUtil.dp(context, 15), 0,
				DisplayUtil.dp(context, 15), DisplayUtil.dp(context, 10));
		container.addView(dialogContainer);

		contentView = new TextView(context);
		contentView.setTextColor(0xFF000000);
		contentView.setSingleLine(false);
        // ScrollingMovementMethod lets long content scroll inside the fixed-height dialog instead
        // of pushing the buttons out.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.sp(context, 14f));
		contentView.setPadding(0, DisplayUtil.dp(context, 20), 0,
				DisplayUtil.dp(context, 5));
		contentView.setGravity(Gravity.CENTER);
		// Height 0 with weight 1 gives the content all vertical space left after the button row.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		contentView.setClickable(false);
		dialogContainer.addView(contentView, contentParams);

		LinearLayout buttonsLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonsLayout.setOrientation(HORIZONTAL);
		buttonsLayout.setGravity(Gravity.CENTER_VERTICAL);
		dialogContainer.addView(buttonsLayout, buttonsLayoutParams);

		confirmButton = new Button(context);
		confirmButton.setLayoutParams(new LayoutParams(DisplayUtil.dp(context,
				110), DisplayUtil.dp(context, 35)));
		confirmButton.setPadding(0, 0, 0, 0);
		confirmButton.setText("知道了");
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.sp(context, 14.7f));
		confirmButton.setTextColor(0xFFFFFFFF);
		skin.setStateBackground(confirmButton, -1073741784,
				-1073741783, 0);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onConfirm();
				}
			}
		});
		buttonsLayout.addView(confirmButton);

		// The 20 dp left margin only separates the buttons while the detail button is visible;
		// while it is GONE the confirm button sits alone in the row.
		LayoutParams buttonParams = new LayoutParams(
				DisplayUtil.dp(context, 110), DisplayUtil.dp(context, 35));
		detailButton = new Button(context);
		buttonParams.leftMargin = DisplayUtil.dp(context, 20);
		detailButton.setLayoutParams(buttonParams);
		detailButton.setPadding(0, 0, 0, 0);
		detailButton.setText("查看详情");
		detailButton.setGravity(Gravity.CENTER);
		detailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.sp(context, 14.7f));
		detailButton.setTextColor(0xFFFFFFFF);
		skin.setStateBackground(detailButton, -1073741786,
				-1073741785, 0);
		// Starts hidden; showPlanning makes it visible for a non-empty URL and never hides it
		// again, so it stays visible on later calls.
		detailButton.setVisibility(View.GONE);
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onDetail();
				}
			}
		});
		buttonsLayout.addView(detailButton);

		// Title badge, 200×50 dp, centred horizontally; it is added to the container last, so it
		// draws above the panel.
		LinearLayout t = new LinearLayout(context);
		skin.loadBackground(t, -1073741822);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(DisplayUtil.dp(context, 200),
				DisplayUtil.dp(context, 50));
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		t.setLayoutParams(p);
		t.setGravity(Gravity.CENTER);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.sp(context, 16f));
		titleView.setTextColor(0xFFFFF9A2);
		titleView.setSingleLine();
		titleView.setIncludeFontPadding(false);

		// Default title, replaced by the title passed to showPlanning.
		String str = "最新游戏活动";
		// the title width is measured from a longer sample title
		int textWidth=(int) titleView.getPaint().measureText(
				"五一充值送豪礼");
		// The title view keeps this fixed width whatever text is set later.
		titleView.setLayoutParams(new LayoutParams(textWidth,
				LayoutParams.WRAP_CONTENT));
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(str);
		t.addView(titleView);

		container.addView(t);
	}

    /**
     * content must not be null because startsWith is called on it. The HTML check is a
     * case-sensitive prefix test, so "<HTML>" or leading spaces render as plain text.
     */
    public void showPlanning(String title, String content, String detailUrl){
		if(content.startsWith("<html>")){
			contentView.setText(Html.fromHtml(content));
		} else {
			contentView.setText(content);
		}
		titleView.setText(title);
		if (!TextUtils.isEmpty(detailUrl)) {
			detailButton.setVisibility(View.VISIBLE);
		}
		// The stat event fires on every call, even when the same planning is shown again.
		QHStatDo.event("360sdk_huodong_style2",null);
		postInvalidate();
	}

	/**
	 * Replaces any earlier listener; passing null makes both buttons inert.
	 */
	public void setOnPlanningClickListener(PlanningClickListener listener) {
		this.clickListener = listener;
	}
}
