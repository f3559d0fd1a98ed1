/*
 * Shared Robolectric helpers. They build multi-pointer touch events on a clock that only moves
 * forward, and draw a picture in four known colours. They also open the welcome, crop and editing
 * screens in the order the app opens them, so the statics those screens share are set: the screen
 * width, sourceBitmap and originalBitmap.
 */
package com.belvevik.warp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.android.providers.media.MediaProvider;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: touches, a picture of known colours, and the screens opened as the app opens them. */
final class Screens {
	/**
	 * Event time in ms, advanced by 20 per event and by 1000 per drag. Every event's down time is
	 * fixed at 1000.
	 */
	private static long time = 1000;

	private Screens() {
	}

	/** A picture whose quadrants are red (top left), blue, green and yellow (bottom right). */
	static Bitmap quadrants(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] colors = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW };
		Paint paint = new Paint();
		for (int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			// i % 2 picks the column and i / 2 the row. For i = 3 (yellow), the rectangle runs
			// from (width / 2, height / 2) to (width, height); integer division rounds odd sizes
			// down.
			canvas.drawRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
		}
		return bitmap;
	}

	/** An event whose pointers, ids 0, 1, …, stand at the given x, y pairs. */
	static MotionEvent event(int action, float... xy) {
		return eventFromId(0, action, xy);
	}

	/** An event whose pointers, ids firstId, firstId + 1, …, stand at the given x, y pairs. */
	static MotionEvent eventFromId(int firstId, int action, float... xy) {
		// The pointer count is half the number of coordinates, so an odd trailing value is
		// ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 20;
		// The arguments after the coordinates are meta state and button state 0, precision 1 on
		// both axes, and device, edge flags, source and flags all 0.
		return MotionEvent.obtain(1000, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger from (x0, y0) to (x1, y1) in steps of at most 5 pixels; returns what down returned. */
	static boolean drag(View view, float x0, float y0, float x1, float y1) {
		time += 1000; // apart from the last touch, so no two drags make a double tap
		boolean handled = view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
		// Moves are at most 5 px each: a 100 px drag makes 20 moves, and a zero-length drag makes
		// none.
		int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / 5);
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps));
		}
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
		return handled;
	}

	/** Taps the first n stickers of the editing screen's objects gallery and lays them out. */
	static void addStickers(ZombieFaceWarpEditingActivity editing, int n) {
		for (int i = 0; i < n; i++) {
			editing.<Gallery>findViewById(R.id.object_gallery).performItemClick(null, i, 0);
		}
		// Layout runs once, after all the taps, so the new stickers have sizes.
		idle();
	}

	/** Runs what the main looper has due, layout and drawing included. */
	static void idle() {
		// Advances the looper clock by 100 ms and runs everything that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Clicks a button of the dialog shown last and runs the click, which the dialog posts. */
	static void pressDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Picks an item of the editing screen's options menu, as inflated by the screen. */
	static void selectMenuItem(ZombieFaceWarpEditingActivity editing, int id) {
		Menu menu = new RoboMenu(editing);
		// The screen inflates its own menu into a new RoboMenu, so findItem returns the screen's
		// real item.
		editing.onCreateOptionsMenu(menu);
		editing.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	/** The welcome screen, with the device's media provider that the camera intent calls. */
	static ZombieFaceWarpWelcomeActivity welcome() {
		// Registered before the welcome screen is built, so the camera path finds the provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		return Robolectric.buildActivity(ZombieFaceWarpWelcomeActivity.class).setup().get();
	}

	/** The crop screen for a picture that came by link (sourceBitmap, no data URI). */
	static ZombieFaceWarpPhotoResizeActivity crop(Bitmap picture) {
		// welcome() runs first so that the application holds the screen width the crop screen
		// reads.
		welcome();
		ZombieFaceWarpWelcomeActivity.sourceBitmap = picture;
		// An intent without data makes the crop screen take sourceBitmap.
		return Robolectric.buildActivity(ZombieFaceWarpPhotoResizeActivity.class, new Intent()).setup().get();
	}

	/** The editing screen, opened by the crop screen's Done for a 640 x 640 quadrants picture. */
	static ZombieFaceWarpEditingActivity editing() {
		ZombieFaceWarpPhotoResizeActivity crop = crop(quadrants(640, 640));
		// Done is pressed without any pan or pinch, so originalBitmap holds the crop screen's
		// initial framing.
		crop.findViewById(R.id.btn_done).performClick();
		Intent next = shadowOf(crop).getNextStartedActivity();
		assertEquals(ZombieFaceWarpEditingActivity.class.getName(), next.getComponent().getClassName());
		// Built from the intent the crop screen started, as the app itself would build it.
		ZombieFaceWarpEditingActivity editing = Robolectric.buildActivity(ZombieFaceWarpEditingActivity.class, next).setup().get();
		idle();
		return editing;
	}
}
