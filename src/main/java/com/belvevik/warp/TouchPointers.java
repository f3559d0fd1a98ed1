package com.belvevik.warp;

import android.view.MotionEvent;

/**
 * Tracks up to pointerCount touch points by pointer id. Each has a current position and a "start"
 * that holds the position from the previous event.
 */
public class TouchPointers
{
	private final int pointerCount;
	private final Vector2[] currentPoints, startPoints;
	
	public TouchPointers(int pointerCount)
	{
		this.pointerCount = pointerCount;
		
		currentPoints = new Vector2[pointerCount];
		startPoints = new Vector2[pointerCount];
	}
	
	public boolean hasPointer(int index)
	{
		// index must be below pointerCount, otherwise an ArrayIndexOutOfBoundsException is thrown.
		return (currentPoints[index] != null);
	}
	
	public int countActivePointers()
	{
		int count = 0;
		
		for (Vector2 point : currentPoints)
		{
			if (point != null)
				++count;
		}
		
		return count;
	}
	
	public Vector2 getOffset(int index)
	{
		Vector2 offset;
		
		if (hasPointer(index))
		{
			// On a pointer's first event there is no start point yet, so the offset is zero.
			Vector2 startPoint = startPoints[index] != null ? startPoints[index] : currentPoints[index];
			offset = Vector2.subtract(currentPoints[index], startPoint);
		}
		else
		{
			offset = new Vector2();
		}
		
		return offset;
	}
	
	private static Vector2 difference(Vector2 v1, Vector2 v2)
	{
		if (v1 == null || v2 == null)
			throw new RuntimeException("can't do this on nulls");
		
		// Returns v2 - v1, the vector from the first point to the second.
		return Vector2.subtract(v2, v1);
	}
	
	public Vector2 getCurrent(int index)
	{
		// Absent pointers get a fresh zero vector. Present ones return the stored instance, which
		// later updates mutate.
		return currentPoints[index] != null ? currentPoints[index] : new Vector2();
	}
	
	public Vector2 getStart(int index)
	{
		return startPoints[index] != null ? startPoints[index] : new Vector2();
	}
	
	public Vector2 getDiff(int index1, int index2)
	{
		return difference(currentPoints[index1], currentPoints[index2]);
	}
	
	public Vector2 getStartDiff(int index1, int index2)
	{
		Vector2 difference;
		
		if (startPoints[index1] == null || startPoints[index2] == null)
			difference = difference(currentPoints[index1], currentPoints[index2]);
		else
			difference = difference(startPoints[index1], startPoints[index2]);
		
		return difference;
	}

	public void updatePointers(MotionEvent event)
	{
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		if (action == MotionEvent.ACTION_POINTER_UP
			|| action == MotionEvent.ACTION_UP)
		{
			// Bits 8 to 15 of a pointer-up action hold the pointer's index in the event; the slot of
			// that pointer's id is cleared.
			int id = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			
			if (id < pointerCount)
				currentPoints[id] = startPoints[id] = null;
		}
		else
		{
			for (int index = 0; index < pointerCount; ++index)
			{
				if (index < event.getPointerCount() && event.getPointerId(index) < pointerCount)
				{
					// Slots are keyed by pointer id; ids from pointerCount up are not tracked.
					int id = event.getPointerId(index);
					Vector2 newPoint = new Vector2(event.getX(index), event.getY(index));
					
					if (currentPoints[id] == null)
					{
						currentPoints[id] = newPoint;
					}
					else
					{
						// Start becomes the previous current position, so start-to-current is
						// always one event's motion.
						if (startPoints[id] != null)
							startPoints[id].set(currentPoints[id]);
						else
							startPoints[id] = new Vector2(currentPoints[id]);
						
						Vector2 displacement = Vector2.subtract(currentPoints[id], newPoint);

						// Ignore jumps of 64 pixels or more: start moves with the pointer, so the
						// jump gives a zero offset and the next moves count from its new position.
						if (displacement.length() >= 64)
							startPoints[id].set(newPoint);
						currentPoints[id].set(newPoint);
					}
				}
				else if (event.findPointerIndex(index) < 0)
				{
					// Slots whose id no pointer of the event has are cleared, so lifting fingers
					// also drops their entries.
					startPoints[index] = currentPoints[index] = null;
				}
			}
		}		
	}
	
}
