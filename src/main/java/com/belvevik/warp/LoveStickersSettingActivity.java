/*
 * Inflates the settings XML resource into this preference screen once, during creation, after the
 * superclass has finished setting up the activity.
 */
package com.belvevik.warp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: each entry of res/xml/settings.xml opens its own destination by the intent
 * that the XML gives it.
 */
public class LoveStickersSettingActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
