/*
 * A square, pannable, pinch-zoomable image view whose side equals the screen width stored in the
 * application object. Touches feed a ScaleGestureDetector and, while no pinch is active, a
 * GestureDetector. Pinch changes scale, and scroll or fling changes offsetX and offsetY. Offsets
 * are in unscaled bitmap pixels, because onDraw scales the canvas before drawing at the offset.
 * computeBounds keeps offsets inside limits taken from scale and
 * ZombieFaceWarpPhotoResizeActivity.cropMargin. refreshBitmap has to run after bitmap is set, so
 * that scale limits and bounds exist.
 */
package com.belvevik.warp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	Bitmap bitmap;
	float viewWidth, viewHeight, offsetX, offsetY, minOffsetX, minOffsetY,
			maxOffsetX, maxOffsetY, scale, minScale = 1.0f / 4.0f,
			maxScale = 1.0f;
	boolean scaling = false, scrolling = false;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private ZombieFaceWarpMyApplication app;

	public int getBaseline() {
		return super.getBaseline();
	}

	public ColorFilter getColorFilter() {
		return super.getColorFilter();
	}

	public Drawable getDrawable() {
		return super.getDrawable();
	}

	public Matrix getImageMatrix() {
		return super.getImageMatrix();
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public ZoomImageView(Context context) {
		super(context);
		this.gestureDetector = new GestureDetector(context, this);
		this.scaleDetector = new ScaleGestureDetector(context, this);
		app = ((ZombieFaceWarpMyApplication) context.getApplicationContext());
		initDimensions();
	}

	/**
	 * Width and height both come from screen width, so onMeasure, which ignores the parent's
	 * specs, always reports a square.
	 */
	void initDimensions() {
		viewWidth = app.getScreenWidth();
		viewHeight = app.getScreenWidth();
		scale = 1.0f;
	}

	public void onMeasure(int widthSpec, int heightSpec) {
		this.setMeasuredDimension((int) viewWidth, (int) viewHeight);
	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.bitmap == null)
			return;
		if (this.bitmap.isRecycled()) {
			Log.w("ResizeView", "I got a recycled Bitmap to Draw");
			this.bitmap = null;
			return;
		}
		canvas.scale(scale, scale);
		canvas.drawBitmap(this.bitmap, offsetX, offsetY, null);
	}

	/**
	 * Example with a 1080 px view, scale 1.5, a 1000 px wide bitmap and a cropMargin of 20: the
	 * maximum is -20 and the minimum is 720 - 1000 + 20 = -260, so offsetX is clamped to the range
	 * -260 to -20.
	 */
	void computeBounds() {
		maxOffsetX = -ZombieFaceWarpPhotoResizeActivity.cropMargin;
		maxOffsetY = -ZombieFaceWarpPhotoResizeActivity.cropMargin;
		minOffsetX = ((viewWidth / scale) - this.bitmap.getWidth()) - maxOffsetX;
		minOffsetY = ((viewHeight / scale) - this.bitmap.getHeight())
				- maxOffsetY;
		// When the scaled bitmap is narrower than the view, the minimum would exceed the maximum,
		// so the range collapses to the single value maxOffset.
		if (minOffsetX > maxOffsetX)
			minOffsetX = maxOffsetX;
		if (minOffsetY > maxOffsetY)
			minOffsetY = maxOffsetY;
		offsetX = Math.min(Math.max(minOffsetX, offsetX), maxOffsetX);
		offsetY = Math.min(Math.max(offsetY, minOffsetY), maxOffsetY);
	}

	public boolean onTouchEvent(MotionEvent ev) {

		boolean ret = false;
		super.onTouchEvent(ev);
		// Returning false for a DOWN with no bitmap means this view receives no more events from
		// that gesture.
		if ((ev.getAction() != MotionEvent.ACTION_DOWN) || (this.bitmap != null)) {
			scaleDetector.onTouchEvent(ev);
			if (scaling == false)
				gestureDetector.onTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				scaling = false;
				scrolling = false;
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Limits are updated before bounds because computeBounds divides by the scale that
	 * updateScaleLimits sets.
	 */
	synchronized void refreshBitmap() {
		if (this.bitmap == null || this.bitmap.isRecycled()) {
			this.bitmap = null;
			return;
		}
		updateScaleLimits();
		computeBounds();
		invalidate();
	}

	/**
	 * Example: a 1080 px screen and a 2000 x 1500 bitmap give a minScale of max(0.54, 0.72) =
	 * 0.72, so the bitmap covers the square in both directions. maxScale is then 1.44 and the
	 * starting scale is their mean, 1.08.
	 */
	void updateScaleLimits() {
		float bitmapWidth = this.bitmap.getWidth(), bitmapHeight = this.bitmap
				.getHeight();
		minScale = Math.max(app.getScreenWidth() / bitmapWidth,
				app.getScreenWidth() / bitmapHeight);
		maxScale = minScale * 2;
		scale = minScale + maxScale;
		scale /= 2;
		invalidate();
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent ev, float vx, float vy) {
		scrolling = true;
		float timeDiff = ev.getEventTime();
		// The event time and both velocities are divided by 10 until each is at most 1 in size.
		// For example, vx -2500 becomes -0.25, so a fling moves the image by less than one pixel.
		while (timeDiff > 1)
			timeDiff /= 10;
		while (Math.abs(vx) > 1)
			vx /= 10;
		while (Math.abs(vy) > 1)
			vy /= 10;
		vx *= timeDiff;
		vy *= timeDiff;
		if (vx < 0)
			offsetX = Math.max(minOffsetX, vx + offsetX);
		else
			offsetX = Math.min(maxOffsetX, vx + offsetX);
		if (vy < 0)
			offsetY = Math.max(minOffsetY, vy + offsetY);
		else
			offsetY = Math.min(maxOffsetY, vy + offsetY);
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		if ((this.bitmap == null) || (this.scrolling == true)
				|| (this.scaling == true))
			return;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		scrolling = true;
		// dx is the distance since the previous scroll and is positive when the finger moves left.
		// Subtracting it moves the image with the finger, clamped only on the side it is moving
		// toward.
		if (dx > 0)
			offsetX = Math.max(minOffsetX, offsetX - dx);
		else
			offsetX = Math.min(maxOffsetX, offsetX - dx);
		if (dy > 0)
			offsetY = Math.max(minOffsetY, offsetY - dy);
		else
			offsetY = Math.min(maxOffsetY, offsetY - dy);
		invalidate();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent ev) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The scale is clamped between minScale and maxScale, and bounds are recomputed because
		// the minimum offsets depend on scale.
		scale *= detector.getScaleFactor();
		scale = Math.max(minScale, Math.min(scale, maxScale));
		computeBounds();
		this.invalidate();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		scaling = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		scaling = false;
	}
}
