/*
 * A grid that measures every row at full height for use inside a scrolling list, and turns taps
 * landing outside every item into an OnNoItemClickListener call.
 */
package com.bellanex.sdc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A grid that shows all its rows inside a list row, and reports taps that hit no item.
 */
public class MyGridView extends GridView {

	public interface OnNoItemClickListener {
		void onNoItemClick();
	}

	private OnNoItemClickListener mOnNoItemClickListener;
	private float mDownX, mDownY;
	private int mTouchSlop;

	public MyGridView(Context context) {
		super(context);
		init(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Movement under this many pixels still counts as a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnNoItemClickListener(OnNoItemClickListener listener) {
		mOnNoItemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid take the height of all its rows; the shift keeps
		// the value within the bits MeasureSpec has for a size.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The grid handles the event first, so item clicks and scrolling keep working.
		boolean handled = super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A tap (no real movement) between or beside the items.
			if (mOnNoItemClickListener != null
					&& Math.abs(ev.getX() - mDownX) < mTouchSlop
					&& Math.abs(ev.getY() - mDownY) < mTouchSlop
					&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
				mOnNoItemClickListener.onNoItemClick();
				// The tap is reported as consumed once the listener has run.
				return true;
			}
			break;
		}
		return handled;
	}
}
