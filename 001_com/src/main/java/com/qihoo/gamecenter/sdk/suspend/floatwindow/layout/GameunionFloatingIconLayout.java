package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconDimens;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.RotateIconView;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

/**
 * The float icon window: a container (baseFloatingLayout) that FloatingIconManager moves inside
 * this frame, holding the icon, the ring shown while dragging and the message dot.
 */
public class GameunionFloatingIconLayout extends FrameLayout {

	public GameunionFloatingIconLayout(Context context) {
		super(context);
		setId(ViewIds.layoutFloating);
		int size = FloatIconDimens.getIconSize(context);

		FrameLayout container = new FrameLayout(context);
		container.setId(ViewIds.baseFloatingLayout);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(size, size);
		// With LEFT|TOP gravity the container's margins are its offset from the frame's top left
		// corner.
		containerParams.gravity = Gravity.LEFT | Gravity.TOP;
		container.setLayoutParams(containerParams);
		// it takes the touch that goes down on it, so the rest of the touch (the up) comes to FloatingIconManager too
		container.setClickable(true);

		ImageView icon = new ImageView(context);
		icon.setId(ViewIds.baseIconView);
		icon.setLayoutParams(new FrameLayout.LayoutParams(size, size));
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFFFF7E00);
		// The white rim is a 25th of the icon size and at least 1 px; a 100 px icon gets a 4 px
		// rim.
		circle.setStroke(Math.max(1, size / 25), 0xFFFFFFFF);
		icon.setBackgroundDrawable(circle);
		container.addView(icon);

		// Children added later draw on top, so the ring covers the icon and the dot covers both.
		RotateIconView rotate = new RotateIconView(context);
		rotate.setId(ViewIds.rotateIconView);
		rotate.setLayoutParams(new FrameLayout.LayoutParams(size, size));
		// Hidden until a drag shows it.
		rotate.setVisibility(View.GONE);
		container.addView(rotate);

		// The dot is a quarter of the icon's size and sits at the container's top right.
		int dotSize = size / 4;
		ImageView dot = new ImageView(context);
		dot.setId(ViewIds.baseRedpointView);
		dot.setLayoutParams(new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.RIGHT | Gravity.TOP));
		dot.setImageDrawable(DrawableManager.getInstance(context).getDrawable(67108982));
		dot.setVisibility(View.INVISIBLE);
		container.addView(dot);

		addView(container);
	}
}
