/*
 * Robolectric tests for the three ways a photo reaches the crop screen (gallery, camera and link),
 * and for the crop screen's pan, pinch, limits and Done output. Each intake test feeds a PNG of
 * the quadrants picture through a platform shadow: the content resolver, a file or a local HTTP
 * server. It then checks that the crop screen shows that picture, by its size and corner colours.
 * The crop tests compare the Done bitmap with the source, mapped back through the zoom view's
 * scale and offsets.
 */
package com.belvevik.warp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIntakeTest {
	/**
	 * PNG is lossless, so the decoded corners keep their exact colours.
	 */
	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Opens the crop screen that the welcome screen started and returns the picture it shows. */
	private static Bitmap shownByCropScreen(Intent intent) {
		assertEquals(ZombieFaceWarpPhotoResizeActivity.class.getName(), intent.getComponent().getClassName());
		ZombieFaceWarpPhotoResizeActivity crop = Robolectric.buildActivity(ZombieFaceWarpPhotoResizeActivity.class, intent).setup().get();
		// Returns the zoom view's bitmap field, which is the decoded photo itself rather than what
		// the view draws.
		return zoomView(crop).bitmap;
	}

	private static ZoomImageView zoomView(Activity crop) {
		return (ZoomImageView) ((ViewGroup) crop.findViewById(R.id.rel_zoom)).getChildAt(0);
	}

	private static void assertQuadrants(Bitmap shown, int width, int height) {
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
		// Pixels 5 in from opposite corners fall in the red and yellow quadrants whenever both
		// sides exceed 10.
		assertEquals(Color.RED, shown.getPixel(5, 5));
		assertEquals(Color.YELLOW, shown.getPixel(width - 5, height - 5));
	}

	@Test
	public void galleryResultOpensCropScreenWithThePickedPicture() {
		ZombieFaceWarpWelcomeActivity welcome = Screens.welcome();
		welcome.findViewById(R.id.img_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The gallery result must come back with this request code and intent, which receiveResult
		// reuses.
		assertEquals(11, pick.requestCode);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Registers the PNG so that opening this URI through the content resolver returns its
		// bytes.
		shadowOf(welcome.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(Screens.quadrants(400, 300))));
		shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(uri, next.getData());
		assertQuadrants(shownByCropScreen(next), 400, 300);
	}

	@Test
	public void cameraResultOpensCropScreenWithTheCapturedFile() throws Exception {
		// Marks external storage as mounted before the camera click, whose output URI the test
		// then writes to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ZombieFaceWarpWelcomeActivity welcome = Screens.welcome();
		welcome.findViewById(R.id.img_camera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Checks only the last 20 characters of the output path. The camera app is simulated by
		// writing the PNG to that file, and the result intent is null because the photo already
		// sits at the URI.
		assertEquals("FaceChanger/temp.jpg", output.getPath().substring(output.getPath().length() - 20));
		File file = new File(output.getPath());
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(png(Screens.quadrants(200, 160)));
		}
		shadowOf(welcome).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(output, next.getData());
		assertQuadrants(shownByCropScreen(next), 200, 160);
	}

	@Test
	public void linkResultLoadsThePictureAndOpensCropScreen() throws Exception {
		byte[] body = png(Screens.quadrants(300, 300));
		// Port 0 lets the system choose a free port, which is read back to build the link.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/face.png", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			ZombieFaceWarpWelcomeActivity welcome = Screens.welcome();
			Intent link = new Intent().putExtra("bitmap", "http://127.0.0.1:" + server.getAddress().getPort() + "/face.png");
			// 33 is the link's request code, and the address goes in the "bitmap" extra.
			welcome.onActivityResult(33, Activity.RESULT_OK, link);
			Intent next = null;
			// The download finishes asynchronously, so the test polls up to 500 times, 10 ms apart
			// (about 5 s). Each time it runs the main looper, until the crop screen's start
			// appears.
			for (int i = 0; i < 500 && next == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(welcome).getNextStartedActivity();
			}
			assertNotNull(next);
			assertQuadrants(ZombieFaceWarpWelcomeActivity.sourceBitmap, 300, 300);
			// The link path carries no data URI, so the crop screen shows the very sourceBitmap
			// object.
			assertSame(ZombieFaceWarpWelcomeActivity.sourceBitmap, shownByCropScreen(next));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void doneHandsTheShownSquareAfterPanAndPinchToTheEditor() {
		Bitmap picture = Screens.quadrants(800, 600);
		ZombieFaceWarpPhotoResizeActivity crop = Screens.crop(picture);
		ZoomImageView zoom = zoomView(crop);
		// Pans 100 px left and 50 px up, then pinches the fingers from 100 px apart to 180 px
		// apart.
		Screens.drag(zoom, 200, 200, 100, 150);
		zoom.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_DOWN, 100, 160));
		zoom.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 160, 200, 160));
		for (int i = 1; i <= 10; i++) {
			zoom.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_MOVE, 100 - 4 * i, 160, 200 + 4 * i, 160));
		}
		// The index bits select pointer 1, so the second finger lifts before the first goes up.
		zoom.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_POINTER_UP | 1 << 8, 60, 160, 240, 160));
		zoom.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_UP, 60, 160));

		crop.findViewById(R.id.btn_done).performClick();
		Bitmap cropped = ZombieFaceWarpPhotoResizeActivity.originalBitmap;
		int size = ZombieFaceWarpPhotoResizeActivity.imageSize;
		// The square's side comes from the width that the welcome screen stored, 320 in this test
		// setup.
		assertEquals(320, size);
		assertEquals(size, cropped.getWidth());
		assertEquals(size, cropped.getHeight());
		for (int y = 2; y < size; y += 13) {
			for (int x = 2; x < size; x += 13) {
				// Maps each sampled crop pixel back to the photo by dividing by the scale and
				// subtracting the offset, which is in photo pixels. For example, at scale 1 with
				// offsetX -10, crop x 2 maps to photo x 12.
				float sourceX = x / zoom.scale - zoom.offsetX, sourceY = y / zoom.scale - zoom.offsetY;
				// Skips samples within 3 px of the quadrant borders at 400 and 300, where
				// resampling blends colours.
				if (Math.abs(sourceX - 400) > 3 && Math.abs(sourceY - 300) > 3) {
					assertEquals(picture.getPixel((int) sourceX, (int) sourceY), cropped.getPixel(x, y));
				}
			}
		}
		Intent next = shadowOf(crop).getNextStartedActivity();
		assertEquals(ZombieFaceWarpEditingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void panAndZoomStopAtTheirLimits() {
		ZoomImageView zoom = zoomView(Screens.crop(Screens.quadrants(800, 600)));
		// At minimum scale the shorter side (600) exactly fills the 320 px square, and the maximum
		// scale is twice that.
		assertEquals(320f / 600, zoom.minScale, 1e-6);
		assertEquals(2 * zoom.minScale, zoom.maxScale, 1e-6);
		// Dragging right and down past the limit pins both offsets at -cropMargin, so 10 photo
		// pixels overhang the top and left edges.
		Screens.drag(zoom, 10, 10, 310, 310);
		assertEquals(-ZombieFaceWarpPhotoResizeActivity.cropMargin, zoom.offsetX, 1e-6);
		assertEquals(-ZombieFaceWarpPhotoResizeActivity.cropMargin, zoom.offsetY, 1e-6);
		// Three long drags toward the top left reach the far limit, 320 / scale - 800 +
		// cropMargin. At minimum scale this is 600 - 800 + 10 = -190.
		Screens.drag(zoom, 310, 310, 0, 0);
		Screens.drag(zoom, 310, 310, 0, 0);
		Screens.drag(zoom, 310, 310, 0, 0);
		assertEquals(zoom.minOffsetX, zoom.offsetX, 1e-6);
		assertEquals(320 / zoom.scale - 800 + ZombieFaceWarpPhotoResizeActivity.cropMargin, zoom.minOffsetX, 1e-4);

		// The fingers start 20 px apart and spread to 320 px apart, a 16x spread, which the zoom
		// clamps at maxScale.
		zoom.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_DOWN, 150, 160));
		zoom.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 150, 160, 170, 160));
		for (int i = 1; i <= 30; i++) {
			zoom.dispatchTouchEvent(Screens.event(MotionEvent.ACTION_MOVE, 150 - 5 * i, 160, 170 + 5 * i, 160));
		}
		assertEquals(zoom.maxScale, zoom.scale, 1e-6);
		assertEquals(320 / zoom.maxScale - 800 + ZombieFaceWarpPhotoResizeActivity.cropMargin, zoom.minOffsetX, 1e-4);
		// After the zoom, the offset still lies within the limits recomputed for the new scale.
		assertTrue(zoom.offsetX >= zoom.minOffsetX && zoom.offsetX <= zoom.maxOffsetX);
	}
}
