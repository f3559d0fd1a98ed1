/*
 * Draws one bitmap that the user drags with one finger and pinches or twists with two to scale and
 * rotate it about its centre. onTouch feeds each event to TouchPointers, turns the per-event
 * pointer changes into changes of midpoint, scale and rotation, and then invalidates. onDraw
 * rebuilds the matrix from those three values on every draw.
 */
package com.belvevik.warp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ImageTouchView extends View implements View.OnTouchListener
{
	private final Bitmap bitmap;
	private final int bitmapWidth, bitmapHeight;
	
	private Matrix imageMatrix = new Matrix();
	private Vector2 midpoint = new Vector2();
	private float scale = 1.0f;
	private float rotation = 0f;
	private TouchPointers touchPoints = new TouchPointers(2);
	
	private boolean centered = false;
	
	public ImageTouchView(Context context, Bitmap bitmap)
	{
		super(context);
		
		this.bitmap = bitmap;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		setOnTouchListener(this);
	}
	
	private static float radiansToDegrees(float radians)
	{
		return (float)((180.0 * radians) / Math.PI);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// View size is zero before layout, so the midpoint is set to the view centre on the first
		// draw rather than in the constructor.
		if (!centered)
		{
			int width = getWidth();
			int height = getHeight();
			
			midpoint.set(width / 2, height / 2);
			centered = true;
		}
		
		Paint paint = new Paint();
		// The order matters: the bitmap centre is moved to the origin first, so rotation and scale
		// pivot on it, and only then is it placed at midpoint.
		imageMatrix.reset();
		imageMatrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
		imageMatrix.postRotate(radiansToDegrees(rotation));
		imageMatrix.postScale(scale, scale);
		imageMatrix.postTranslate(midpoint.getX(), midpoint.getY());

		canvas.drawBitmap(bitmap, imageMatrix, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{		
		try {
		touchPoints.updatePointers(event);
		
		if (touchPoints.countActivePointers() == 1)
		{
			// The finger left down may hold either slot.
			int slot = touchPoints.hasPointer(0) ? 0 : 1;
			midpoint.add(touchPoints.getOffset(slot));
		}
		else if (touchPoints.countActivePointers() == 2)
		{
			Vector2 diff = touchPoints.getDiff(0, 1);
			Vector2 startDiff = touchPoints.getStartDiff(0, 1);
			
			float diffLength = diff.length();
			float startDiffLength = startDiff.length();
			
			// A zero start spacing would divide by zero. Otherwise scale grows by the spacing
			// ratio, e.g. 100 to 110 px multiplies it by 1.1.
			if (startDiffLength != 0)
			{
				scale = (diffLength / startDiffLength) * scale;
			}
			
			rotation -= Vector2.angleBetween(diff, startDiff);
		}
		
		invalidate();
		
		} catch (Throwable e)
		{
		}
		
		return true;
	}

}
