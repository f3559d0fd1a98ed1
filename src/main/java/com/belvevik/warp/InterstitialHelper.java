package com.belvevik.warp;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Process-wide holder for a single interstitial; each load replaces the previous instance.
 */
public class InterstitialHelper {

	private static InterstitialAd interstitialAd;

	// Load the interstitial ad
	public static void loadInterstitial(Context context) {

		// Initialize the InterstitialAd
		interstitialAd = new InterstitialAd(context);

		// Set the ad unit id of the InterstitialAd
		interstitialAd.setAdUnitId(context.getResources().getString(
				R.string.interestial_id));

		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder().build();

		// Load ads into Interstitial Ads
		interstitialAd.loadAd(adRequest);

	}

	// Check the interstitial ad is loaded
	public static boolean isInterstitialLoaded() {
		// False when no load has been started, or after a show has cleared the instance.
		if (interstitialAd != null)
			return interstitialAd.isLoaded();
		else
			return false;
	}

	// Show interstitial ad
	public static void showInterstitial() {
		// The reference is dropped after show() whether or not the ad had loaded, so later calls
		// do nothing until loadInterstitial runs again.
		if (interstitialAd != null) {
			interstitialAd.show();
			// make the interstitialAd to null so that this will not be used
			// again, by this way we can prevent redisplay of interstitial ads
			interstitialAd = null;
		}
	}

	public boolean equals(Object o) {
		return super.equals(o);
	}

	public int hashCode() {
		return super.hashCode();
	}

	public String toString() {
		return super.toString();
	}

}
