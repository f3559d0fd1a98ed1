/*
 * Robolectric tests that reach the editing screen through the real crop-screen path. They check
 * stickers, painting, undo and redo, reset, saving, sharing and leaving. Each test starts on a
 * fresh editing screen that Screens.editing opens, and the fields take the main layer and the
 * painting view from it. Results are read from pixels that views draw and from static stacks and
 * fields of the activities.
 */
package com.belvevik.warp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvevik.warp.paint.ZombieFaceWarpPaintingView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode makes views draw real pixels, which drawnBounds and the checks on the saved
 * JPEG depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingActivityTest {
	/**
	 * JUnit creates a new instance for each test method, so these initialisers open a new editing
	 * screen for every test.
	 */
	private ZombieFaceWarpEditingActivity editing = Screens.editing();
	private RelativeLayout main = editing.findViewById(R.id.rel_main);
	private View glass = editing.findViewById(R.id.view_glass);

	private void click(int id) {
		editing.findViewById(id).performClick();
	}

	private void addSticker(int position) {
		Gallery gallery = editing.findViewById(R.id.object_gallery);
		gallery.performItemClick(null, position, 0);
	}

	/**
	 * Opens the paint panel, then drags horizontally 100 px across the painting view at height y.
	 * The assertion checks that the view consumed the down event.
	 */
	private void stroke(int y) {
		click(R.id.img_paint);
		assertTrue(Screens.drag(glass, 20, y, 120, y));
	}

	/**
	 * The view must already be laid out; with a zero width or height, createBitmap fails.
	 */
	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Left, top, right and bottom of what the view draws. */
	private static int[] drawnBounds(View view) {
		Bitmap bitmap = drawn(view);
		// Starts as an inverted box, so the first opaque pixel sets all four edges. A view with no
		// opaque pixel returns the box unchanged.
		int[] bounds = { bitmap.getWidth(), bitmap.getHeight(), -1, -1 };
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Only alpha above half counts as drawn, which ignores faint anti-aliased edges.
				if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
					bounds = new int[] { Math.min(bounds[0], x), Math.min(bounds[1], y), Math.max(bounds[2], x), Math.max(bounds[3], y) };
				}
			}
		}
		return bounds;
	}

	@Test
	public void showsTheCroppedPhotoUnderTheFourFixedViews() {
		assertSame(ZombieFaceWarpPhotoResizeActivity.originalBitmap, ((BitmapDrawable) ZombieFaceWarpEditingActivity.mainImageView.getDrawable()).getBitmap());
		assertEquals(4, main.getChildCount());
		assertSame(ZombieFaceWarpEditingActivity.mainImageView, main.getChildAt(0));
		assertEquals(ZombieFaceWarpPhotoResizeActivity.imageSize, glass.getHeight());
	}

	@Test
	public void eachCategoryOffersItsStickersAndATapAddsOneThatDragsAndScales() {
		click(R.id.img_objects);
		int[] buttons = { R.id.img_object_hair, R.id.img_object_beard, R.id.img_object_glasses, R.id.img_object_hat };
		// Sticker counts per category. The last item of each category is added, and each addition
		// appends one child after the four fixed views.
		int[] counts = { 21, 20, 20, 32 };
		for (int i = 0; i < 4; i++) {
			click(buttons[i]);
			assertEquals(counts[i], ((Gallery) editing.findViewById(R.id.object_gallery)).getAdapter().getCount());
			addSticker(counts[i] - 1);
			assertEquals(5 + i, main.getChildCount());
			assertTrue(main.getChildAt(4 + i) instanceof ImageTouchView);
		}
		View sticker = main.getChildAt(7);
		// Layout has to run before the sticker draws anything that can be measured.
		Screens.idle();
		int[] before = drawnBounds(sticker);
		Screens.drag(sticker, 160, 160, 200, 190);
		int[] moved = drawnBounds(sticker);
		// A drag of (40, 30) should move the drawn box by the same amount, within 1 px.
		assertEquals(before[0] + 40, moved[0], 1);
		assertEquals(before[1] + 30, moved[1], 1);

		sticker.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_DOWN, 150, 190));
		// Pointer index 1 goes in the action's index bits. The two fingers start 100 px apart.
		sticker.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 150, 190, 250, 190));
		for (int i = 1; i <= 10; i++) {
			// After ten moves the fingers are 200 px apart, double the start, so the drawn width
			// should double within 3 px.
			sticker.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_MOVE, 150 - 5 * i, 190, 250 + 5 * i, 190));
		}
		sticker.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_POINTER_UP, 100, 190, 300, 190));
		int[] scaled = drawnBounds(sticker);
		assertEquals(2 * (moved[2] - moved[0]), scaled[2] - scaled[0], 3);
		for (int i = 1; i <= 4; i++) {
			// Pointer 0 has lifted, and the remaining finger (id 1) alone drags 20 px down. The
			// top edge should follow it by 20 px without a jump.
			sticker.dispatchTouchEvent(Screens.eventFromId(1, MotionEvent.ACTION_MOVE, 300, 190 + 5 * i));
		}
		assertEquals(scaled[1] + 20, drawnBounds(sticker)[1], 1);
	}

	@Test
	public void stickersStayAfterBackAndTakeTouchesOnlyWhileTheObjectsPanelShows() {
		click(R.id.img_objects);
		Screens.addStickers(editing, 2);
		View newest = main.getChildAt(5);
		click(R.id.back_object);
		assertEquals(View.VISIBLE, newest.getVisibility());
		int[] before = drawnBounds(newest);
		// With the objects panel closed, the main layer does not consume the down event.
		assertFalse(Screens.drag(main, 160, 160, 200, 190));
		Screens.selectMenuItem(editing, R.id.action_done);
		// Samples a pixel 10 px inside the sticker's left edge, at its vertical middle, and
		// expects the saved picture to hold the sticker's colour there.
		int x = before[0] + 10, y = (before[1] + before[3]) / 2;
		assertEquals(drawn(newest).getPixel(x, y), ZombieFaceWarpEditingActivity.finalBitmap.getPixel(x, y));

		click(R.id.img_objects);
		// Once the panel is open again, a drag on the layer moves the newest sticker.
		assertTrue(Screens.drag(main, 160, 160, 200, 190));
		assertEquals(before[0] + 40, drawnBounds(newest)[0], 1);
		click(R.id.img_paint);
		// An undo from the paint panel hides the newest sticker (child 5) and leaves the older one
		// showing.
		click(R.id.img_undo_paint);
		assertEquals(View.INVISIBLE, newest.getVisibility());
		assertEquals(View.VISIBLE, main.getChildAt(4).getVisibility());
	}

	@Test
	public void strokesArePaintedWhileThePaintPanelShowsAndUndoRemovesThem() {
		ZombieFaceWarpPaintingView painting = (ZombieFaceWarpPaintingView) glass;
		// Before the paint panel opens, the painting view declines touches.
		assertFalse(painting.onTouchEvent(Screens.event(MotionEvent.ACTION_DOWN, 10, 10)));
		stroke(50);
		// Each action pushes a kind code onto the activity's undo stack (1 for a stroke), while
		// the painting view keeps its own stack of Stroke objects.
		assertEquals(Arrays.asList(1), ZombieFaceWarpEditingActivity.undoStack);
		assertEquals(1, ZombieFaceWarpPaintingView.undoStack.size());
		assertEquals(Color.BLACK, ZombieFaceWarpPaintingView.undoStack.peek().getColor());

		click(R.id.rel_color);
		Screens.idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View satVal = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// A touch far past the right of the saturation and brightness square, at its top, picks
		// full saturation and brightness; the test expects this to yield red.
		satVal.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_DOWN, 10000, 0));
		Screens.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Color.RED, ((ColorDrawable) editing.findViewById(R.id.rel_color).getBackground()).getColor());
		stroke(90);
		assertEquals(Color.RED, ZombieFaceWarpPaintingView.undoStack.peek().getColor());

		click(R.id.img_undo_paint);
		click(R.id.img_undo_paint);
		assertTrue(ZombieFaceWarpPaintingView.undoStack.isEmpty());
		// The two undone strokes leave two stroke codes on the redo stack.
		assertEquals(Arrays.asList(1, 1), ZombieFaceWarpEditingActivity.redoStack);
	}

	@Test
	public void undoGoesBackThroughTextStrokeAndStickerAndStopsAtMaxUndo() {
		click(R.id.img_objects);
		addSticker(0);
		View sticker = main.getChildAt(4);
		stroke(50);
		click(R.id.img_text);
		ShadowAlertDialog.getLatestAlertDialog().<android.widget.EditText>findViewById(R.id.edit_text).setText("BRAINS");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.img_edit_done).performClick();
		// Kind codes in push order: 0 for the sticker, 1 for the stroke, 2 for the text.
		assertEquals(Arrays.asList(0, 1, 2), ZombieFaceWarpEditingActivity.undoStack);

		click(R.id.img_undo_paint);
		assertEquals(View.INVISIBLE, editing.findViewById(R.id.txt_view).getVisibility());
		click(R.id.img_undo_paint);
		assertTrue(ZombieFaceWarpPaintingView.undoStack.isEmpty());
		click(R.id.img_undo_paint);
		assertEquals(View.INVISIBLE, sticker.getVisibility());
		assertEquals(View.VISIBLE, glass.getVisibility());
		assertEquals(1, ZombieFaceWarpEditingActivity.actionCount);

		click(R.id.img_objects);
		addSticker(1);
		assertEquals(5, main.getChildCount());
		// After the undos, a new sticker replaces the hidden one in child slot 4 instead of being
		// added beside it, and the redo stack is cleared.
		assertNotSame(sticker, main.getChildAt(4));
		assertTrue(ZombieFaceWarpEditingActivity.redoStack.isEmpty());

		for (int i = 0; i < 11; i++) {
			addSticker(i);
		}
		// There are now twelve stickers in children 4 to 15. Twelve undo clicks hide only the ten
		// newest, so two entries stay on the stack and children 4 and 5 stay visible.
		for (int i = 0; i < 12; i++) {
			click(R.id.img_undo_gallery);
		}
		assertEquals(10, ZombieFaceWarpEditingActivity.actionCount);
		assertEquals(2, ZombieFaceWarpEditingActivity.undoStack.size());
		assertEquals(View.VISIBLE, main.getChildAt(5).getVisibility());
		assertEquals(View.INVISIBLE, main.getChildAt(6).getVisibility());
	}

	@Test
	public void undoneStickersLeaveTheLayerWhenAStrokeOrTextStartsANewBranch() {
		click(R.id.img_objects);
		Screens.addStickers(editing, 3);
		// Three stickers fill children 4 to 6, and the third is undone. The stroke drops that
		// sticker from the layer, so two undos reach the second sticker (child 5). The text then
		// drops that one, so two more undos reach the first sticker (child 4).
		click(R.id.img_undo_gallery);
		stroke(50);
		click(R.id.img_undo_paint);
		click(R.id.img_undo_paint);
		assertEquals(View.INVISIBLE, main.getChildAt(5).getVisibility());
		click(R.id.img_text);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.img_edit_done).performClick();
		click(R.id.img_undo_paint);
		click(R.id.img_undo_paint);
		assertEquals(View.INVISIBLE, main.getChildAt(4).getVisibility());
	}

	@Test
	public void resetFromTheMenuLeavesTheFixedViewsAndTheOriginalPhoto() {
		click(R.id.img_objects);
		addSticker(0);
		addSticker(1);
		stroke(50);
		Screens.selectMenuItem(editing, R.id.action_reset);
		Screens.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Reset removes every added sticker, empties both undo stacks and shows originalBitmap
		// again, with the painting view back as child 1.
		assertEquals(4, main.getChildCount());
		assertSame(glass, main.getChildAt(1));
		assertTrue(ZombieFaceWarpEditingActivity.undoStack.isEmpty());
		assertTrue(ZombieFaceWarpPaintingView.undoStack.isEmpty());
		assertSame(ZombieFaceWarpPhotoResizeActivity.originalBitmap, ((BitmapDrawable) ZombieFaceWarpEditingActivity.mainImageView.getDrawable()).getBitmap());
	}

	@Test
	public void savesNumberedPicturesAndSharesTheSavedFile() {
		for (int n = 0; n < 2; n++) {
			// Each Done saves Image_n.jpg, with n read from the "counter" preference, and then
			// increments that counter. The file decodes to the square size.
			Screens.selectMenuItem(editing, R.id.action_done);
			Intent share = shadowOf(editing).getNextStartedActivity();
			assertEquals(ZombieFaceWarpShareActivity.class.getName(), share.getComponent().getClassName());
			String path = share.getStringExtra("message");
			assertTrue(path.endsWith("FaceChanger/Image_" + n + ".jpg"));
			Bitmap saved = BitmapFactory.decodeFile(path);
			assertEquals(ZombieFaceWarpPhotoResizeActivity.imageSize, saved.getWidth());
			assertEquals(ZombieFaceWarpPhotoResizeActivity.imageSize, saved.getHeight());
			assertEquals(n + 1, editing.getSharedPreferences("add", 0).getInt("counter", 0));

			// The share screen is built from the very intent the editor started, so it receives
			// the same "message" path.
			ZombieFaceWarpShareActivity shareScreen = Robolectric.buildActivity(ZombieFaceWarpShareActivity.class, share).setup().get();
			shareScreen.findViewById(R.id.btn_share).performClick();
			Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
			// The chooser carries the send intent in its EXTRA_INTENT extra.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/jpeg", send.getType());
			assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void backAsksBeforeLeavingAndHomeLeaves() {
		// Back shows a confirm dialog: the negative button keeps the screen and the positive
		// button finishes it. The home menu item finishes without asking.
		editing.onBackPressed();
		assertEquals("Really want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Screens.pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(editing.isFinishing());
		editing.onBackPressed();
		Screens.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(editing.isFinishing());

		ZombieFaceWarpEditingActivity other = Screens.editing();
		other.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(other.isFinishing());
	}
}
