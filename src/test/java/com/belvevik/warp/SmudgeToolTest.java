/*
 * Robolectric tests of the smudge and eraser tools on the editing screen. Each test builds a fresh
 * editing screen, drags across the red–blue edge at x = 232 and reads pixels from the image view's
 * current bitmap through shown(). The untouched original bitmap is the yardstick: smudging must
 * leave it blue at (250, 100) and draw onto another bitmap. smudgeAcrossTheEdge picks the smudge
 * tool and drags 60 pixels to the right along one row, so the tests differ only in what happens
 * before or after that drag.
 */
package com.belvevik.warp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The photo shows red left of x = 232 and blue right of it, above y = 232. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmudgeToolTest {
	private final ZombieFaceWarpEditingActivity editing = Screens.editing();
	private final View photoArea = editing.findViewById(R.id.rel_main);
	/**
	 * Read after editing is built, so it sees whatever originalBitmap holds once the editing
	 * screen exists.
	 */
	private final Bitmap original = ZombieFaceWarpPhotoResizeActivity.originalBitmap;

	/**
	 * Looks the drawable up on every call, because a drag or a reset may install a different
	 * bitmap; the cast requires the main image to hold a BitmapDrawable.
	 */
	private Bitmap shown() {
		return ((BitmapDrawable) ZombieFaceWarpEditingActivity.mainImageView.getDrawable()).getBitmap();
	}

	private void smudgeAcrossTheEdge(int y) {
		editing.findViewById(R.id.img_smulge).performClick();
		// From x = 200 to 260 the drag crosses the edge at 232, and the test requires drag to
		// report the touch as handled.
		assertTrue(Screens.drag(photoArea, 200, y, 260, y));
	}

	@Test
	public void dragPushesColourAlongAndLeavesTheRestAndTheOriginal() {
		assertEquals(Color.BLUE, original.getPixel(250, 100));
		smudgeAcrossTheEdge(100);
		assertNotSame(original, shown());
		assertEquals(Color.RED, shown().getPixel(240, 100));
		// At 250 the red has been pushed past the edge, while row 160 lies outside the brush and
		// stays blue.
		assertEquals(Color.RED, shown().getPixel(250, 100));
		assertEquals(Color.BLUE, shown().getPixel(250, 160));
		assertEquals(Color.RED, shown().getPixel(150, 100));
		assertEquals(Color.BLUE, original.getPixel(250, 100));
	}

	@Test
	public void eraserRestoresTheOriginalInsideItsCircleOnly() {
		smudgeAcrossTheEdge(100);
		editing.findViewById(R.id.img_eraser).performClick();
		((SeekBar) editing.findViewById(R.id.seek_eraser)).setProgress(6);
		// A zero-length drag erases only around that one point.
		Screens.drag(photoArea, 240, 100, 240, 100);
		assertEquals(Color.BLUE, shown().getPixel(240, 100));
		assertEquals(Color.BLUE, shown().getPixel(244, 100));
		assertEquals(Color.RED, shown().getPixel(250, 100));

		// A second click must switch the eraser off, because the next drag on row 150 smudges red
		// to 250 again.
		editing.findViewById(R.id.img_eraser).performClick();
		Screens.drag(photoArea, 200, 150, 260, 150);
		assertEquals(Color.RED, shown().getPixel(250, 150));
	}

	@Test
	public void stickersOnThePhotoLetTheSmudgeThrough() {
		editing.findViewById(R.id.img_objects).performClick();
		// Stickers placed over the photo must not take the drag from the photo area.
		Screens.addStickers(editing, 2);
		smudgeAcrossTheEdge(100);
		assertEquals(Color.RED, shown().getPixel(250, 100));
	}

	@Test
	public void otherToolsLeaveThePhotoAlone() {
		editing.findViewById(R.id.img_objects).performClick();
		// With the objects tool active the photo area declines the drag and 240 keeps its blue.
		assertFalse(Screens.drag(photoArea, 200, 100, 260, 100));
		assertEquals(Color.BLUE, shown().getPixel(240, 100));
	}

	@Test
	public void resetShowsTheOriginalAndTheNextDragWarpsFromIt() {
		smudgeAcrossTheEdge(100);
		Screens.selectMenuItem(editing, R.id.action_reset);
		Screens.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		// After confirming the reset, the view shows the original object itself, not a copy.
		assertSame(original, shown());
		smudgeAcrossTheEdge(180);
		assertNotSame(original, shown());
		// Row 100 is blue at 240 again, so the next smudge started from the original and not from
		// the first smudge.
		assertEquals(Color.BLUE, shown().getPixel(240, 100));
		assertEquals(Color.RED, shown().getPixel(240, 180));
	}
}
