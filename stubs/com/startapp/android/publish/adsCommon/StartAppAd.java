/*
 * disableSplash, onPause and onResume are empty here, unlike the network's own class.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the second ad network's interstitial (not rebuilt here): no ad ever loads, so
 * isReady() stays false and showAd() shows nothing.
 */
public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void disableSplash() {
	}

	public void loadAd() {
	}

	public boolean isReady() {
		return false;
	}

	public void showAd() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
