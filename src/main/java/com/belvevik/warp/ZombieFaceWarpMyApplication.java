/*
 * Keeps one application-wide integer. The crop screen reads it as the side of its square, and it
 * stays 0 until something calls the setter.
 */
package com.belvevik.warp;

import android.app.Application;

/**
 * Holds the screen width that the welcome screen measures, so ZoomImageView can size itself
 * without a reference to that activity.
 */
public class ZombieFaceWarpMyApplication extends Application {
	private int screenWidth;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
}
