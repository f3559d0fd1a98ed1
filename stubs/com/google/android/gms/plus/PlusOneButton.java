/*
 * initialize ignores its URL and request code here, unlike the library's button.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the sign-in service's +1 button (not rebuilt here): a plain, empty view that
 * layouts can hold. It signs in to nothing.
 */
public class PlusOneButton extends View {
	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String url, int activityRequestCode) {
	}
}
