/*
 * Robolectric tests of the text tool: typing into its dialog, styling the text from the font, size
 * and colour pickers, and dragging it over the photo. type() fills the latest alert dialog's edit
 * field and presses its done image, so it must follow a click that opens that dialog. Each test
 * reads txt_view from a fresh editing screen.
 */
package com.belvevik.warp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {
	private final ZombieFaceWarpEditingActivity editing = Screens.editing();
	private final TextView text = editing.findViewById(R.id.txt_view);

	private void click(int id) {
		editing.findViewById(id).performClick();
	}

	private void type(String words) {
		// Takes whichever alert dialog was shown last; the assertion makes sure it is still open
		// rather than a stale one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.<EditText>findViewById(R.id.edit_text).setText(words);
		dialog.findViewById(R.id.img_edit_done).performClick();
	}

	@Test
	public void typedTextShowsOnThePhotoAsOneUndoStep() {
		click(R.id.img_text);
		type("BRAINS");
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("BRAINS", text.getText().toString());
		assertEquals(Color.RED, text.getCurrentTextColor());
		click(R.id.edit_btn);
		type("MORE BRAINS");
		assertEquals("MORE BRAINS", text.getText().toString());
		// Editing the text a second time replaces it without adding an undo step, so the stack
		// still holds the single entry 2.
		assertEquals(Arrays.asList(2), ZombieFaceWarpEditingActivity.undoStack);
		click(R.id.img_undo_paint);
		// Undo hides the text as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, text.getVisibility());
	}

	@Test
	public void fontSizeAndColourPickersStyleTheText() {
		click(R.id.img_text);
		type("BRAINS");
		click(R.id.font_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertSame(Typeface.SERIF, text.getTypeface());
		click(R.id.size_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// Size item 3 is 50 sp, and getTextSize reports pixels, so at a scaledDensity of 2 it must
		// read 100.
		assertEquals(50 * editing.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);

		click(R.id.color_btn);
		// The colour picker dialog has to be shown before the latest dialog is read.
		Screens.idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// A touch at the top-left corner of the saturation–brightness square, where saturation is
		// 0 and brightness is full, picks white.
		picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri).dispatchTouchEvent(Screens.event(MotionEvent.ACTION_DOWN, 0, 0));
		Screens.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Color.WHITE, text.getCurrentTextColor());
	}

	@Test
	public void dragMovesTheTextWithinThePhotoOnlyWhileTheTextPanelShows() {
		click(R.id.img_text);
		type("BRAINS");
		Screens.idle();
		int size = ZombieFaceWarpPhotoResizeActivity.imageSize;
		// Dragging far past the photo clamps the margins, so the text's right and bottom edges
		// meet the photo's edges at imageSize.
		Screens.drag(text, 0, 0, 1000, 1000);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		assertEquals(size - text.getWidth(), params.leftMargin);
		assertEquals(size - text.getHeight(), params.topMargin);

		click(R.id.img_objects);
		Screens.addStickers(editing, 2);
		click(R.id.img_text);
		// Even with stickers added, a drag on the photo area moves the text while the text panel
		// shows: by −40 and −30 here, starting near the corner.
		Screens.drag(editing.findViewById(R.id.rel_main), size - 5, size - 5, size - 45, size - 35);
		params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		assertEquals(size - text.getWidth() - 40, params.leftMargin);
		assertEquals(size - text.getHeight() - 30, params.topMargin);

		click(R.id.back_text);
		assertFalse(Screens.drag(text, 100, 100, 10, 10));
		// Once back_text closes the panel, the drag is declined and the same layout params object
		// stays in place.
		assertSame(params, text.getLayoutParams());
	}
}
