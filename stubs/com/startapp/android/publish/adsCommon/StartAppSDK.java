/*
 * init ignores both ids and returnAds here.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the second ad network's set-up call (not rebuilt here): it contacts nothing.
 */
public class StartAppSDK {
	private StartAppSDK() {
	}

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
