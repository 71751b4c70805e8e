package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

/**
 * The SDK's button. The screens switch on, before setting it up further:
 * <ul>
 * <li>its style (applyStyle and the names after it): centred text, as written, no system
 * minimum size;</li>
 * <li>its press feedback (applyPressEffect...): dimmed while pressed or disabled;</li>
 * <li>its click guard (guardRepeatedClicks...): a click listener set afterwards ignores a click
 * that comes within half a second of the one before, so a screen is not opened twice.</li>
 * </ul>
 */
public class CustButton extends Button {

	/**
	 * In milliseconds of elapsedRealtime, which a change to the wall clock does not move.
	 */
	private static final long CLICK_INTERVAL = 500L;

	private boolean pressEffect = false;
	private boolean clickGuard = false;

	public CustButton(Context context) {
		super(context);
	}

	public CustButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/********************************* style *********************************/

	public void applyStyle() {
		setGravity(Gravity.CENTER);
		// Keeps the text as written where the theme would capitalise it.
		setAllCaps(false);
		// setMinHeight and setMinWidth are TextView's limits, setMinimumHeight and setMinimumWidth
		// are View's. The button style can set both, so both are cleared.
		setMinHeight(0);
		setMinWidth(0);
		setMinimumHeight(0);
		setMinimumWidth(0);
	}

	public void initStyle() {
		applyStyle();
	}

	public void setNormalStyle() {
		applyStyle();
	}

	public void setupStyle() {
		applyStyle();
	}

	public void setupAppearance() {
		applyStyle();
	}

	public void applyDefaultStyle() {
		applyStyle();
	}

	/********************************* press feedback *********************************/

	public void applyPressEffect() {
		pressEffect = true;
		updateAlpha();
	}

	public void applyStates() {
		applyPressEffect();
	}

	public void initState() {
		applyPressEffect();
	}

	public void setPressedStyle() {
		applyPressEffect();
	}

	public void setupState() {
		applyPressEffect();
	}

	public void setupBehavior() {
		applyPressEffect();
	}

	public void applyDefaultBehavior() {
		applyPressEffect();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every press or enable change, so the alpha follows the state.
		updateAlpha();
	}

	private void updateAlpha() {
		if (!pressEffect) {
			return;
		}
		// Disabled wins over pressed.
		if (!isEnabled()) {
			setAlpha(0.5f);
		} else if (isPressed()) {
			setAlpha(0.8f);
		} else {
			setAlpha(1.0f);
		}
	}

	/********************************* click guard *********************************/

	public void guardRepeatedClicks() {
		clickGuard = true;
	}

	public void prepareClickListener() {
		guardRepeatedClicks();
	}

	public void prepareClickListeners() {
		guardRepeatedClicks();
	}

	public void attachClickListeners() {
		guardRepeatedClicks();
	}

	public void enableClickListener() {
		guardRepeatedClicks();
	}

	public void initClickListener() {
		guardRepeatedClicks();
	}

	public void applyClickListener() {
		guardRepeatedClicks();
	}

	public void setupClick() {
		guardRepeatedClicks();
	}

	public void enableClick() {
		guardRepeatedClicks();
	}

	public void beginClickSetup() {
		guardRepeatedClicks();
	}

	public void endClickSetup() {
		guardRepeatedClicks();
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// Only a listener set after guardRepeatedClicks is wrapped; one set before stays
		// unguarded. Null still clears the listener.
		if (!clickGuard || l == null) {
			super.setOnClickListener(l);
			return;
		}
		super.setOnClickListener(new OnClickListener() {
			// Each wrapped listener keeps its own time. Starting at 0 lets the first click
			// through.
			private long last = 0L;

			@Override
			public void onClick(View v) {
				long now = SystemClock.elapsedRealtime();
				// A dropped click does not move last, so the half second counts from the last
				// click let through.
				if (now - last < CLICK_INTERVAL) {
					return;
				}
				last = now;
				l.onClick(v);
			}
		});
	}
}
