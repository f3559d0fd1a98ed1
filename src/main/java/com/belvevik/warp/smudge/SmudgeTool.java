/*
 * Installs itself as the touch listener of the editing screen's main image in its constructor, so
 * that view must already exist. Each touch maps the finger position and the radius into bitmap
 * pixels through the inverted image matrix. A down event creates the editable copy. Move events
 * walk the segment from the previous point and call smudge or erase at each step. Both helpers
 * read a pixel box clipped by box, rewrite it and write it back. lastX and lastY carry the
 * previous point from one event to the next.
 */
package com.belvevik.warp.smudge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belvevik.warp.ZombieFaceWarpEditingActivity;
import com.belvevik.warp.ZombieFaceWarpPhotoResizeActivity;

/**
 * Warp brush on the editing screen's photo (ZombieFaceWarpEditingActivity.mainImageView), whose
 * touches it listens to. A drag pushes the pixels near the finger along the drag, strongest at the
 * finger and fading to nothing at the brush radius; in eraser mode a drag puts back the pixels of
 * ZombieFaceWarpPhotoResizeActivity.originalBitmap within the eraser circle. It works on a mutable
 * copy of the shown bitmap and never changes originalBitmap.
 */
public class SmudgeTool implements View.OnTouchListener {
	/**
	 * The radius is in dp and becomes screen pixels in the constructor. For example, 30 dp at
	 * display density 2 gives a 60 px brush.
	 */
	private static final float BRUSH_RADIUS_DP = 30;
	private final ImageView imageView;
	private final float brushRadius;
	private boolean smudgeEnabled, eraserMode;
	/**
	 * Default eraser radius, in screen pixels like the setter's value.
	 */
	private int eraserSize = 20;
	/**
	 * The mutable copy being edited. It is compared by identity with the shown bitmap to tell when
	 * a new copy is needed.
	 */
	private Bitmap warped;
	private float lastX, lastY;

	public SmudgeTool(Context context, boolean smudgeEnabled) {
		this.smudgeEnabled = smudgeEnabled;
		brushRadius = BRUSH_RADIUS_DP * context.getResources().getDisplayMetrics().density;
		imageView = ZombieFaceWarpEditingActivity.mainImageView;
		imageView.setOnTouchListener(this);
	}

	public void setSmudgeEnabled(boolean smudgeEnabled) {
		this.smudgeEnabled = smudgeEnabled;
	}

	public void setEraserMode(boolean eraserMode) {
		this.eraserMode = eraserMode;
	}

	/** Eraser radius in screen pixels. */
	public void setEraserSize(int eraserSize) {
		this.eraserSize = eraserSize;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!smudgeEnabled) {
			// Returning false leaves the touch unconsumed, so the view's other handling still
			// receives it.
			return false;
		}
		// Touch points and radii are mapped from the view to the bitmap's pixels.
		Matrix toBitmap = new Matrix();
		imageView.getImageMatrix().invert(toBitmap);
		float[] point = { event.getX(), event.getY() };
		toBitmap.mapPoints(point);
		// mapRadius applies the inverse zoom. If the image is drawn at twice its pixel size, a 60
		// px screen brush covers 30 bitmap pixels.
		float radius = toBitmap.mapRadius(eraserMode ? eraserSize : brushRadius);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A fresh copy whenever the view shows another bitmap, as after the reset.
			Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			if (shown != warped) {
				// The copy is mutable ARGB_8888, so setPixels can write to it. originalBitmap
				// stays untouched for erase to read.
				warped = shown.copy(Bitmap.Config.ARGB_8888, true);
				imageView.setImageBitmap(warped);
			}
			if (eraserMode) {
				erase(point[0], point[1], radius);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Long moves go in steps of a quarter radius, so the brush never skips pixels.
			float dx = point[0] - lastX, dy = point[1] - lastY;
			// Example: a 50 px move with radius 40 gives a step of 10 and 5 steps. A radius under
			// 4 still steps by at least 1 px. A zero-length move gives 0 steps, so nothing is
			// drawn.
			int steps = (int) Math.ceil(Math.hypot(dx, dy) / Math.max(1, radius / 4));
			for (int i = 1; i <= steps; i++) {
				float x = lastX + dx * i / steps, y = lastY + dy * i / steps;
				if (eraserMode) {
					erase(x, y, radius);
				} else {
					// Each step pushes by its share of the move, so the displacements add up to
					// the whole drag.
					smudge(x, y, dx / steps, dy / steps, radius);
				}
			}
			break;
		}
		// Stored in bitmap coordinates for the next move. This also runs on up and on any other
		// action.
		lastX = point[0];
		lastY = point[1];
		imageView.invalidate();
		return true;
	}

	/**
	 * Moves the pixels around (x, y) by up to (dx, dy): each pixel takes the colour found back along
	 * the move, weighted by its distance from (x, y), so the colour under the previous finger
	 * position arrives under the finger.
	 */
	private void smudge(float x, float y, float dx, float dy, float radius) {
		// The box is widened by the step length, so pixels fetched from behind the move fall
		// inside the buffer.
		int[] box = box(x, y, radius + (float) Math.hypot(dx, dy));
		if (box == null) {
			return;
		}
		int left = box[0], top = box[1], width = box[2], height = box[3];
		int[] source = new int[width * height];
		warped.getPixels(source, 0, width, left, top, width, height);
		// Reads come from the untouched source array, so a pixel moved earlier in this pass is
		// never sampled again.
		int[] result = source.clone();
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				// The weight falls linearly from 1 at the centre to 0 at the radius, then is
				// squared. At half the radius, a pixel takes its colour from a quarter of (dx, dy)
				// back.
				float weight = 1 - (float) Math.hypot(left + col - x, top + row - y) / radius;
				if (weight > 0) {
					weight *= weight;
					// Source indices are clamped to the box, so samples past its edge repeat the
					// border pixel.
					int sourceCol = clamp(Math.round(col - dx * weight), width);
					int sourceRow = clamp(Math.round(row - dy * weight), height);
					result[row * width + col] = source[sourceRow * width + sourceCol];
				}
			}
		}
		warped.setPixels(result, 0, width, left, top, width, height);
	}

	/** Puts back the original photo's pixels within radius of (x, y). */
	private void erase(float x, float y, float radius) {
		int[] box = box(x, y, radius);
		if (box == null) {
			return;
		}
		int left = box[0], top = box[1], width = box[2], height = box[3];
		int[] current = new int[width * height], original = new int[width * height];
		warped.getPixels(current, 0, width, left, top, width, height);
		// Reads the same box from originalBitmap at the same coordinates. That bitmap must be at
		// least as large as the copy for these reads to be in range.
		ZombieFaceWarpPhotoResizeActivity.originalBitmap.getPixels(original, 0, width, left, top,
				width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				// Only pixels inside the circle are restored; the corners of the box keep their
				// current colour.
				if (Math.hypot(left + col - x, top + row - y) <= radius) {
					current[row * width + col] = original[row * width + col];
				}
			}
		}
		warped.setPixels(current, 0, width, left, top, width, height);
	}

	/** Left, top, width and height of the square of reach around (x, y), cut to the bitmap. */
	private int[] box(float x, float y, float reach) {
		int left = Math.max(0, (int) Math.floor(x - reach));
		int top = Math.max(0, (int) Math.floor(y - reach));
		// Adding 1 makes the exclusive right edge include the pixel at ceil(x + reach). For x 10.2
		// and reach 5: left is 5, right is 17, width is 12.
		int right = Math.min(warped.getWidth(), (int) Math.ceil(x + reach) + 1);
		int bottom = Math.min(warped.getHeight(), (int) Math.ceil(y + reach) + 1);
		// Null when the box lies wholly outside the bitmap, and both callers then return without
		// drawing.
		return left < right && top < bottom ? new int[] { left, top, right - left, bottom - top }
				: null;
	}

	/**
	 * Keeps an index within 0 to size - 1.
	 */
	private static int clamp(int value, int size) {
		return Math.max(0, Math.min(size - 1, value));
	}
}
