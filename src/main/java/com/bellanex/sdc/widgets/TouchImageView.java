package com.bellanex.sdc.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture, zooms it with a pinch (1x to 3x), pans it while zoomed and
 * passes a tap to its click listener.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private Matrix mMatrix;
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
						float factor = scale / mScale;
						mScale = scale;
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1f && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1 && getParent() != null) {
			// A pinch belongs to the picture, not to the pager around it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * True while the zoomed picture still has hidden parts on that side (direction < 0: left).
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = getImageRect();
		return mScale > 1f && r != null && (direction < 0 ? r.left < -1f : r.right > getWidth() + 1f);
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	/** Fits the picture into the view, centred, at 1x. */
	private void resetMatrix() {
		if (mMatrix == null) {
			return; // called by the super constructor
		}
		mScale = 1f;
		mMatrix.reset();
		RectF r = getImageRect();
		if (r != null && getWidth() > 0 && getHeight() > 0) {
			mMatrix.setRectToRect(r, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(mMatrix);
	}

	/** Keeps the picture centred where it is smaller than the view and its edges in sight. */
	private void applyMatrix() {
		RectF r = getImageRect();
		if (r != null) {
			mMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	private static float offset(float lo, float hi, float size) {
		return hi - lo <= size ? (size - (hi - lo)) / 2 - lo : lo > 0 ? -lo : hi < size ? size - hi : 0;
	}
}
