/*
 * Provides a freehand drawing layer. Each touch gesture becomes a smoothed Path, stored as a
 * Stroke with the width and colour in force when it began. onDraw repaints by replaying every
 * stroke in undoStack, and applyAction moves strokes between undoStack and redoStack. Starting a
 * stroke also updates ZombieFaceWarpEditingActivity's shared undo and redo state. Touches are only
 * taken while the rel_paint layout is visible.
 */
package com.belvevik.warp.paint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvevik.warp.R;
import com.belvevik.warp.ZombieFaceWarpEditingActivity;

import java.util.ArrayList;
import java.util.Stack;

public class ZombieFaceWarpPaintingView extends View {

	/**
	 * These stacks are static, and setup replaces them on every construction, so the view built
	 * most recently owns the stroke history.
	 */
	public static Stack<Stroke> undoStack;
	public static Stack<Stroke> redoStack;
	private static Path path;
	private static Paint paint;
	/**
	 * Width and colour are static, so the setters affect strokes started afterwards by any
	 * instance.
	 */
	private static int strokeWidth = 12 ;
	private static int paintColor = 0xFF000000;
	private float lastX , lastY ;
	private Canvas canvas ;
	private Context context;
	/**
	 * applyAction uses 0 for undo, 1 for redo and 2 to clear both stacks.
	 */
	public static final int UNDO_CODE = 0 ;
	private final int REDO_CODE = 1 ;
	
	public ZombieFaceWarpPaintingView(Context context) {
		super(context);
		setup (context) ;
	}
	
	
	
	public ZombieFaceWarpPaintingView(Context context, AttributeSet attribute){
		super(context, attribute);
		setup (context) ;
	}
	
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
	}
	
	private void setup(Context context){
		this.context = context;
		undoStack = new Stack<Stroke>() ;
		redoStack = new Stack<Stroke>() ;
		initPaint();
		canvas = new Canvas();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// Strokes are drawn from the bottom of the stack upward, so newer strokes cover older
		// ones; the paint is reset for each stroke because strokes can differ in width and colour.
		for(int i=0;i<undoStack.size();i++){
			paint.setColor(undoStack.get(i).getColor());
			paint.setStrokeWidth(undoStack.get(i).getStrokeWidth());
			canvas.drawPath(undoStack.get(i).getPath(), paint);
		}		
	}
	
	private void startStroke(float x , float y){
		path = new Path() ;
		// The Stroke keeps this same Path object, so the pushed stroke grows as continueStroke
		// extends it.
		undoStack.push(new Stroke(path,strokeWidth,paintColor));
		ZombieFaceWarpEditingActivity.undoStack.push(ZombieFaceWarpEditingActivity.paintStep) ;
		// Starting a stroke drops all redo history, both here and in the activity, and the objects
		// that undo hid at the end of the parent layer.
		ViewGroup layer = (ViewGroup) getParent();
		// Removes the last actionCount children of the parent; for example, with 5 children and an
		// actionCount of 2, the children at index 3 and 4 go, and an actionCount of 0 removes
		// nothing.
		layer.removeViews(layer.getChildCount() - ZombieFaceWarpEditingActivity.actionCount, ZombieFaceWarpEditingActivity.actionCount);
		ZombieFaceWarpEditingActivity.actionCount = 0 ;
		ZombieFaceWarpEditingActivity.redoStack.clear();
		redoStack.clear();
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
	}
	
	private void continueStroke(float x, float y){
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Moves under 4 pixels on both axes are skipped without updating lastX and lastY, so small
		// moves add up until one axis reaches 4.
		if(dx >= 4 || dy>= 4 ){
			// Uses the previous point as the control point and the midpoint as the end point; for
			// example, going from (0,0) to (8,2) gives control (0,0) and end (4,1).
			path.quadTo(lastX, lastY, (lastX+x)/2, (lastY+y)/2);
			lastX = x;
			lastY = y;
		}
	}
	
	private void endStroke(){
		path.lineTo(lastX, lastY);
		canvas.drawPath(path, paint);
	}
	
	public void applyAction(int action){
		
		if(action == UNDO_CODE && !undoStack.isEmpty()){
			invalidate();
			redoStack.push(undoStack.pop());
		}else if(action == REDO_CODE && !redoStack.isEmpty()){
			undoStack.push(redoStack.pop());
			invalidate();
		}else if(action == 2){
			undoStack.clear();
			redoStack.clear();
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean touchHandled = false;
		
		// onDraw leaves the shared paint set to the last stroke's values, so the current width and
		// colour are restored here.
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(paintColor);
		
		// The cast requires the view's context to be an Activity.
		RelativeLayout paintLayout = (RelativeLayout)((Activity)context).findViewById(R.id.rel_paint);
		if(paintLayout.getVisibility() == View.VISIBLE){
			float x = event.getX();
			float y = event.getY();
			
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				startStroke(x, y);
				invalidate();
				break;
		
			case MotionEvent.ACTION_MOVE:
				continueStroke(x, y);
				invalidate();
				break;
	
			case MotionEvent.ACTION_UP:
				endStroke();
				invalidate();
				break;
			}
			
			// Returning true on ACTION_DOWN lets this view receive the move and up events that
			// follow; while the layout is hidden, false passes touches on.
			touchHandled =  true;
		}
		return touchHandled ;
	}
	
	public void setPaintColor(int color){
		paintColor = color;
	}
	
	public void setStrokeWidth(int strokeWidth){
		this.strokeWidth = strokeWidth;
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		
		super.addFocusables(views, direction, focusableMode);
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction) {
		
		super.addFocusables(views, direction);
	}

	@Override
	public void addTouchables(ArrayList<View> views) {
		
		super.addTouchables(views);
	}
}
