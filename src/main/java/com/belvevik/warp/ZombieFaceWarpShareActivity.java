/*
 * Displays the editing screen's static finalBitmap. When the share button is pressed, it wraps the
 * saved file's path in a file URI inside an ACTION_SEND intent and offers that intent through a
 * chooser. The path is read once in onCreate, and the click relies on it having been set there.
 */
package com.belvevik.warp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the picture the editing screen just saved and shares its file, whose path comes as the
 * "message" extra.
 */
public class ZombieFaceWarpShareActivity extends Activity implements View.OnClickListener {
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		imagePath = getIntent().getStringExtra("message");
		((ImageView) findViewById(R.id.img_share)).setImageBitmap(ZombieFaceWarpEditingActivity.finalBitmap);
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		// The type matches the JPEG files that the editor saves and passes here.
		send.setType("image/jpeg");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		startActivity(Intent.createChooser(send, "Share"));
	}
}
