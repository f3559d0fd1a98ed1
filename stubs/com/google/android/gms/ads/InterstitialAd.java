/*
 * setAdUnitId and loadAd ignore their arguments here, unlike the library, which loads for that
 * unit.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad (not rebuilt here): no ad ever loads, so
 * isLoaded() stays false and show() shows nothing.
 */
public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
