/*
 * Unit tests of TouchPointers, fed synthetic MotionEvents from Screens.event and
 * Screens.eventFromId in order, plus Vector2.angleBetween. Each move's offset is measured from
 * that pointer's previous position. The tests pin down how large jumps, pointer-up, lifting the
 * first finger and pointer ids beyond the slot count are handled.
 */
package com.belvevik.warp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchPointersTest {
	@Test
	public void movesCountPerEventJumpsAreIgnoredAndPointerUpClearsItsSlot() {
		TouchPointers pointers = new TouchPointers(2);
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_DOWN, 0, 0));
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_MOVE, 10, 0));
		assertEquals(10, pointers.getOffset(0).getX(), 0);
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_MOVE, 80, 0));
		// A jump from 10 to 80 reports no offset, yet it still updates the stored position: the
		// next move to 85 gives 5, not 75.
		assertEquals(0, pointers.getOffset(0).length(), 0);
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_MOVE, 85, 0));
		assertEquals(5, pointers.getOffset(0).getX(), 0);

		// The pointer index sits above bit 8 of the action. The pointers at (10, 0) and (40, 40)
		// differ by (30, 40), so their distance is 50.
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 10, 0, 40, 40));
		assertEquals(2, pointers.countActivePointers());
		assertEquals(50, pointers.getDiff(0, 1).length(), 1e-4);
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_POINTER_UP | 1 << 8, 10, 0, 40, 40));
		assertTrue(pointers.hasPointer(0));
		assertFalse(pointers.hasPointer(1));
	}

	@Test
	public void slotsFollowPointerIdsWhenTheFirstFingerLiftsAndIdsBeyondTheSlotsAreLeftOut() {
		TouchPointers pointers = new TouchPointers(2);
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_DOWN, 0, 0));
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 0, 0, 40, 0));
		// A third pointer is ignored because only 2 slots exist.
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_POINTER_DOWN | 2 << 8, 0, 0, 40, 0, 80, 0));
		// Lifting index 0 frees the first finger's slot, and the later events carry only the
		// remaining pointers.
		pointers.updatePointers(Screens.event(MotionEvent.ACTION_POINTER_UP, 0, 0, 40, 0, 80, 0));
		pointers.updatePointers(Screens.eventFromId(1, MotionEvent.ACTION_MOVE, 45, 0, 80, 0));
		pointers.updatePointers(Screens.eventFromId(1, MotionEvent.ACTION_POINTER_UP | 1 << 8, 45, 0, 80, 0));
		// Only one slot was active before this pointer-up, so the lifted third pointer never held
		// a slot.
		assertEquals(1, pointers.countActivePointers());
		pointers.updatePointers(Screens.eventFromId(1, MotionEvent.ACTION_MOVE, 50, 0));
		// Slot 1 keeps following its pointer after the first finger lifts: 45 to 50 gives an
		// offset of 5.
		assertEquals(5, pointers.getOffset(1).getX(), 0);
		pointers.updatePointers(Screens.eventFromId(1, MotionEvent.ACTION_UP, 50, 0));
		assertEquals(0, pointers.countActivePointers());
	}

	@Test
	public void angleBetweenIsSignedFromTheFirstVectorToTheSecond() {
		assertEquals(Math.PI / 2, Vector2.angleBetween(new Vector2(1, 0), new Vector2(0, 1)), 1e-6);
		// The sign follows the turn from the first vector to the second: (0, 3) to (2, 0) is
		// clockwise, giving −π/2.
		assertEquals(-Math.PI / 2, Vector2.angleBetween(new Vector2(0, 3), new Vector2(2, 0)), 1e-6);
		// Zero vectors give 0, not NaN.
		assertEquals(0, Vector2.angleBetween(new Vector2(), new Vector2()), 0);
	}
}
