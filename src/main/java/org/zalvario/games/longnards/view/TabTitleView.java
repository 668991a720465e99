/*
 * Tab header TextView that draws a tab-shaped path behind its text. The path is filled while the
 * tab is pressed or active, and also outlined while active. The path is built in onSizeChanged
 * from curveWidth and the stroke width, so both must be set before the view is sized. Touch
 * handling only tracks the pressed highlight and passes every event on to TextView.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import org.zalvario.games.longnards.R;

public class TabTitleView extends TextView {

	private Path mPath;

	private Paint mPaint;

	private int mFillColor;

	private int borderColor;

	/**
	 * View-sized rectangle used to test whether a touch is still over the tab.
	 */
	private RectF bounds;

	private boolean active;

	private boolean pressed;

	private float curveWidth;

	private float mStrokeWidth;

	private int mIndex;

	public TabTitleView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);

		mPath = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		borderColor = getResources().getColor(R.color.web_activity_tabs_border_color);
		mFillColor = getResources().getColor(R.color.web_activity_tabs_fill_color);
	}

	public final int getIndex() {
		return mIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pressed || active) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mFillColor);
			canvas.drawPath(mPath, mPaint);
		}
		if (active) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(borderColor);
			canvas.drawPath(mPath, mPaint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bounds = new RectF(0, 0, w, h);

		// top is the shape's bottom edge, placed half a stroke below the view's bottom.
		int top = (int) (h + mStrokeWidth / 2);

		// The outline runs from bottom right to bottom left and flares up into the left side at x
		// = curveWidth. It rounds both top corners with radius curveWidth along a top edge half a
		// stroke down, then comes back down the right side at w - curveWidth. Example: w 200, h
		// 60, curveWidth 10 and stroke 2 give top 61, sides at x 10 and 190, and the top edge at y
		// 1.
		RectF bounds = new RectF(-curveWidth, top - curveWidth * 2, curveWidth, top);
		mPath.reset();
		mPath.moveTo(w, top);
		mPath.lineTo(0, top);
		mPath.arcTo(bounds, 90, -90);
		mPath.lineTo(curveWidth, curveWidth);
		bounds.offset(curveWidth * 2, -top + curveWidth * 2 + mStrokeWidth / 2);
		mPath.arcTo(bounds, 180, 90);
		mPath.lineTo(w - curveWidth * 2, mStrokeWidth / 2);
		bounds.offset(w - curveWidth * 4, 0);
		mPath.arcTo(bounds, -90, 90);
		mPath.lineTo(w - curveWidth, top - curveWidth + mStrokeWidth / 2);
		bounds.offset(curveWidth * 2, top - curveWidth * 2);
		mPath.arcTo(bounds, 180, -90);
		mPath.lineTo(0, top + mStrokeWidth / 2);
		mPath.close();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed)
				if (!bounds.contains(x, y)) {
					pressed = false;
					invalidate();
				}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release the view redraws only if the finger left the tab; pressed is cleared
			// either way.
			if (pressed)
				if (!bounds.contains(x, y)) {
					invalidate();
				}
			pressed = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;
			invalidate();
		}
	}

	/**
	 * Changing the curve does not rebuild the path; the new value takes effect at the next
	 * onSizeChanged.
	 */
	public void setCurveWidth(float curveWidth) {
		if (this.curveWidth != curveWidth) {
			this.curveWidth = curveWidth;
		}
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	/**
	 * Also sets the paint width, which is used for the border of an active tab.
	 */
	public void setStrokeWidth(float strokeWidth) {
		mStrokeWidth = strokeWidth;
		mPaint.setStrokeWidth(mStrokeWidth);
	}

}
