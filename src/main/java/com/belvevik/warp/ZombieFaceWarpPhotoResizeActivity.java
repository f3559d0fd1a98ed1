/*
 * Takes the chosen photo and lets the user frame it in a square view. On Done it renders that view
 * into a new bitmap, which later screens read through static fields. Creation reads the square's
 * side from the application object. It then loads the photo from the intent's URI, or else from
 * the welcome screen's static bitmap, and gives it to the zoom view before attaching the view.
 * originalBitmap is assigned before the editing screen starts, because that screen reads it as
 * soon as it opens.
 */
package com.belvevik.warp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen: one finger pans and two fingers pinch the picked photo in a square ZoomImageView,
 * and Done hands exactly the square it shows to the editing screen as originalBitmap.
 */
public class ZombieFaceWarpPhotoResizeActivity extends Activity implements
		View.OnClickListener {
	/** Side of the square crop, in pixels: the screen width. */
	public static int imageSize;
	/** Pixels of the photo that must overhang every edge of the square. */
	public static int cropMargin = 10;
	/** The cropped photo; the editing screen shows it and its reset restores it. */
	public static Bitmap originalBitmap;
	private ZoomImageView zoomImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_resize);
		imageSize = ((ZombieFaceWarpMyApplication) getApplication()).getScreenWidth();
		zoomImageView = new ZoomImageView(this);
		// The field is assigned before refreshBitmap runs, so that call sees the loaded photo.
		zoomImageView.bitmap = loadPhoto();
		zoomImageView.refreshBitmap();
		((RelativeLayout) findViewById(R.id.rel_zoom)).addView(zoomImageView);
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	/**
	 * The gallery and the camera pass the photo as the intent's data; the link path leaves it in
	 * ZombieFaceWarpWelcomeActivity.sourceBitmap.
	 */
	private Bitmap loadPhoto() {
		Uri uri = getIntent().getData();
		if (uri == null) {
			return ZombieFaceWarpWelcomeActivity.sourceBitmap;
		}
		// Try-with-resources closes the stream. A failed open or read yields null, and an
		// undecodable stream also gives null from decodeStream; either way the zoom view receives
		// that null.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// Drawing the view onto an imageSize square canvas captures exactly what the square shows,
		// at screen scale.
		originalBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
		zoomImageView.draw(new Canvas(originalBitmap));
		startActivity(new Intent(this, ZombieFaceWarpEditingActivity.class));
	}
}
