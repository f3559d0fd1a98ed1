/*
 * Robolectric tests of the welcome screen. They cover the launch counter kept in default shared
 * preferences under appRunCounter, the dialog shown on each launch, the rate dialog's buttons, the
 * settings list's links and the back button. Preferences persist within one test, so the loop in
 * the first test sees the counter grow across three Screens.welcome() launches.
 */
package com.belvevik.warp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private static String latestMessage() {
		// Reads the message of the most recently shown alert dialog, which must exist.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void launchesAreCountedAndEveryThirdAsksForARating() {
		for (int launch = 1; launch <= 3; launch++) {
			ZombieFaceWarpWelcomeActivity welcome = Screens.welcome();
			assertEquals(launch, PreferenceManager.getDefaultSharedPreferences(welcome).getInt("appRunCounter", 0));
			// Each launch adds exactly one shown dialog, so after launch n there are n.
			assertEquals(launch, ShadowDialog.getShownDialogs().size());
			assertEquals(launch == 3, latestMessage().contains("please take a moment to rate it"));
			// The third launch shows the rating request; the others show the free-apps message.
			assertTrue(latestMessage().contains(launch == 3 ? "rate" : "free apps"));
		}
	}

	@Test
	public void rateDialogButtonsStoreTheRatingAndOpenStoreOrMail() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Starting the counter at 2 makes the next launch the third, which shows the rate dialog.
		prefs.edit().putInt("appRunCounter", 2).commit();
		ZombieFaceWarpWelcomeActivity welcome = Screens.welcome();
		Screens.pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
		Intent chooser = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// The neutral button opens mail through a chooser wrapping an ACTION_SEND intent and
		// leaves rated unset.
		assertEquals(0, prefs.getInt("rated", 0));

		// The rate dialog is shown again directly, so the positive button can be tested in the
		// same run.
		welcome.showRateDialog();
		Screens.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, prefs.getInt("rated", 0));
		Intent store = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.belvevik.warp", store.getDataString());
	}

	@Test
	public void settingsButtonOpensSettingsWhoseEntriesOpenTheirDestinations() {
		ZombieFaceWarpWelcomeActivity welcome = Screens.welcome();
		welcome.findViewById(R.id.settingBtn).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoveStickersSettingActivity.class.getName(), intent.getComponent().getClassName());

		LoveStickersSettingActivity settings = Robolectric.buildActivity(LoveStickersSettingActivity.class, intent).setup().get();
		ListView list = settings.getListView();
		String[] expected = { "market://details?id=com.belvevik.warp", "http://more-apps.example/", "mailto:support@mail.example" };
		for (int i = 0; i < expected.length; i++) {
			// getView builds a fresh row to pass as the clicked view; row i must start an intent
			// with the i-th data string.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(expected[i], shadowOf(settings).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void firstBackTriesAnAdAndSecondLeaves() {
		ZombieFaceWarpWelcomeActivity welcome = Screens.welcome();
		welcome.onBackPressed();
		// The first press must not finish the screen even though the stubbed ads never load; only
		// the second one finishes it.
		assertFalse(welcome.isFinishing());
		welcome.onBackPressed();
		assertTrue(welcome.isFinishing());
	}
}
