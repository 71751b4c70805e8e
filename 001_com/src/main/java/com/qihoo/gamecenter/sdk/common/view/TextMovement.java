package com.qihoo.gamecenter.sdk.common.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the links of a text be tapped, while a touch elsewhere in the text goes on to the views
 * around it (the text stays scrollable inside a list).
 */
public class TextMovement extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			// Converts the touch to layout coordinates: less the padding, plus the scroll.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			// Before the first layout there is nothing to hit, so the touch goes to the parent.
			if (layout == null) {
				return false;
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			// False lets the list or parent handle a touch outside a link, such as an item click.
			if (links.length == 0) {
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				// Where links overlap, only the first one found is clicked.
				links[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			return true;
		}
		// Moves and cancels go to LinkMovementMethod, which scrolls the text.
		return super.onTouchEvent(widget, buffer, event);
	}
}
