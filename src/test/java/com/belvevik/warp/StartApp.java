/*
 * Boots whichever activity the manifest names as launcher, then runs the main looper's pending
 * work so posted dialogs and layout happen before anything is read. print walks the decor view
 * tree depth-first and write renders a view into a PNG file. Both are used first on the resumed
 * activity's window and then on the dialogs.
 */
package com.belvevik.warp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric, its host here: `mvn -B -q test -Dtest=StartApp`. Takes the
 * launcher activity from the manifest, drives it to resumed, prints what the screen shows and
 * writes target/screen.png and target/dialog.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With no launcher activity in the manifest this intent is null, and the next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// attached and laid out.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs tasks posted to the main looper, such as dialogs shown from a handler, before the
		// screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
		print(activity.getWindow().getDecorView(), "  ");
		write(activity.getWindow().getDecorView(), "target/screen.png");
		// getShownDialogs also lists dialogs that were later dismissed, so isShowing filters to
		// those still on screen.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog showing:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
		}
		// Writes the most recent dialog even if it has since been dismissed; the run needs at
		// least one dialog to have been shown.
		write(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/dialog.png");
		System.out.println("Wrote target/screen.png and target/dialog.png");
	}

	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views with neither an id nor text are not printed, but their children still are; the
		// indent is never deepened, so the listing is flat.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static void write(View view, String path) throws IOException {
		// A view that was never laid out has width or height 0, for which createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
