/*
 * Builder here offers only build(), unlike the ads library's, which takes options.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (not rebuilt here): it carries nothing and loads nothing.
 */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
