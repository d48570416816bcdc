/*
 * A TextView that handles its own taps so that text containing ClickableSpans supports both link
 * taps and whole-view click and long-click. Every touch goes to a GestureDetector whose long-press
 * callback fires the long-click listener and sets the handle flag. On release, a set flag swallows
 * the event. Otherwise, for Spannable text, the character under the finger is checked for spans:
 * each span found is clicked, and if none is found performClick runs.
 */
package com.dravivan.component;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.util.LogUtil;

public class LinkHelperTextView extends TextView implements
		GestureDetector.OnGestureListener {
	private static final String TAG = LinkHelperTextView.class.getSimpleName();
	private GestureDetector gestureDetector;
	private View.OnClickListener onClickListener;
	private View.OnLongClickListener onLongListener;
	/**
	 * Set once the long-click listener has fired; the next ACTION_UP clears it and is consumed, so
	 * the long press is not followed by a click or link action.
	 */
	private boolean handle = false;
	public LinkHelperTextView(Context context) {
		super(context);
		initParams(context);
	}

	public LinkHelperTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParams(context);
	}

	private void initParams(Context context) {
		gestureDetector = new GestureDetector(getContext(), this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, including ones this method consumes, so the long-press
		// timing still runs.
		gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if(handle) {
				handle = false;
				return true;
			}
			CharSequence mText = getText();
			if (mText instanceof Spannable) {
				// Only ACTION_UP reaches here, so this is true exactly when a ClickableSpan lies
				// under the touch point.
				boolean isLinkProc = isNeedMethodProc((Spannable) mText, event);
				if(!isLinkProc) {
					performClick();
					return true;
				}
				ClickableSpan[] link = getClickLinks((Spannable) mText, event);
				if (link.length != 0) {
					for (ClickableSpan clickSpan : link) {
						clickSpan.onClick(this);
					}
				}
				// The release is consumed even when the span array is empty, and
				// super.onTouchEvent does not run for Spannable text on ACTION_UP.
				return true;
			}
		}
		// Non-UP events, and UP on plain non-Spannable text, keep TextView's default handling.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Returns true only for ACTION_UP or ACTION_DOWN events whose point hits at least one
	 * ClickableSpan; any other action gives false without looking up spans.
	 */
	private boolean isNeedMethodProc(Spannable buffer, MotionEvent event) {
		boolean result = true;
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
			ClickableSpan[] link = getClickLinks(buffer,event);
			if (link.length != 0) {
				return result;
			}
		}
		return false;
	}
	
	/**
	 * Converts view coordinates to layout coordinates by removing total padding and adding scroll,
	 * then finds the line and character offset under that point. Points left or right of the
	 * line's text extent give an empty array.
	 */
	private ClickableSpan[] getClickLinks(Spannable buffer, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		x -= getTotalPaddingLeft();
		y -= getTotalPaddingTop();

		x += getScrollX();
		y += getScrollY();

		Layout layout = getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		if (x < layout.getLineLeft(line) || x >= layout.getLineRight(line)) {
			return new ClickableSpan[0];
		}
		// getOffsetForHorizontal can return the boundary after the touched glyph; when that
		// boundary starts right of x, stepping back one gives the character the finger is actually
		// on.
		if (off > layout.getLineStart(line) && layout.getPrimaryHorizontal(off) > x) {
			off--;
		}

		return buffer.getSpans(off, off + 1, ClickableSpan.class);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		 LogUtil.printInfo(TAG, "onLongPress e:" + e.getAction());
		 // Routed through the override below so the listener fires once and the flag is set.
		 performLongClick();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Kept in a field because performClick calls the listener directly instead of relying on
		// View.
		onClickListener = l;
		super.setOnClickListener(l);
	}
	
	@Override
	public boolean performLongClick() {
		LogUtil.printInfo(TAG, "performLongClick onLongListener:" + onLongListener + "  longHandle:" + handle);
		if(onLongListener != null && !handle) {
			onLongListener.onLongClick(this);
			handle = true;
		}
		return true;
	}
	
	@Override
	public boolean performClick() {
		boolean handled = false;
		if(onClickListener != null) {
			onClickListener.onClick(this);
			handled = true;
		} else {
			handled = super.performClick();
		}
		
		return handled;
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		onLongListener = l;
		super.setOnLongClickListener(l);
	}
}
