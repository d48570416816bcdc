package com.dravivan.component;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens a link of the text on a tap; a touch outside any link is left to the text view, so its
 * own click (or the list row's) still works.
 */
public class LinkHelperMethod extends LinkMovementMethod {

	private static LinkHelperMethod sInstance;

	public static LinkHelperMethod getInstance() {
		if (sInstance == null) {
			sInstance = new LinkHelperMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			if (x < layout.getLineLeft(line) || x >= layout.getLineRight(line)) {
				return false;
			}
			if (off > layout.getLineStart(line) && layout.getPrimaryHorizontal(off) > x) {
				off--;
			}
			ClickableSpan[] links = buffer.getSpans(off, off + 1, ClickableSpan.class);
			if (links.length == 0) {
				return false;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
