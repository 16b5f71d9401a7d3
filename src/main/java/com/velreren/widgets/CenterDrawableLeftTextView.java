/*
 * Measures the left drawable, its padding and the text as one group, then shifts the whole drawing
 * right so that the group sits centred. Without a left drawable it draws as a plain TextView.
 */
package com.velreren.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its left drawable and its text centred together as one group.
 */
public class CenterDrawableLeftTextView extends TextView
{
	public CenterDrawableLeftTextView(Context context)
	{
		super(context);
	}

	public CenterDrawableLeftTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			// The text is measured as a single line.
			float textWidth = getPaint().measureText(getText().toString());
			float groupWidth = textWidth + left.getBounds().width() + getCompoundDrawablePadding();
			canvas.save();
			// For a width of 300, paddings of 10 and 10, and a group of 180, the shift is
			// (300-20-180)/2 = 50.
			canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - groupWidth) / 2, 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
