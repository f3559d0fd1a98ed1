/*
 * Launch screen where the user picks a photo from the gallery or takes one with the camera, then
 * opens ZombieFaceWarpPhotoResizeActivity with that image and shows a full-screen ad. onCreate
 * stores display metrics in static fields and the application object, sets up banner and
 * interstitial ads, counts app runs in default shared preferences, and shows either a rating
 * dialog or a more-apps dialog. Results come back through onActivityResult, keyed by the request
 * codes set in onClick and openCamera. A string extra under code 33 is loaded by LoadImageTask
 * into the static sourceBitmap before the resize screen opens.
 */
package com.belvevik.warp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.belvevik.warp.media.ImageUtils;

import java.io.File;

public class ZombieFaceWarpWelcomeActivity extends Activity implements
View.OnClickListener {
	private Uri imageUri;
	private Intent intent;
	private ProgressDialog progressDialog;
	/**
	 * These are static, so other classes can read them without this instance. sourceBitmap is
	 * written on LoadImageTask's background thread.
	 */
	public static Bitmap sourceBitmap;
	public static int stickerScale;
	private int densityDpi;
	public static int screenWidth;
	/**
	 * Built once when the class loads. openCamera deletes any old file here and passes its URI to
	 * the camera as the output, and the camera result reads the same path.
	 */
	final static String tempImagePath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "FaceChanger"
			+ File.separator
			+ "temp.jpg";
	private ZombieFaceWarpMyApplication app;
	private ImageUtils bitmapLoader;
	private AdView adView;
	private PlusOneButton plusOneButton;
	private StartAppAd startAppAd = new StartAppAd(this);
	private SharedPreferences defaultPrefs;
	private SharedPreferences counterPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity_welcome);
		// The same default preferences file that incrementRunCounter opens, so the "rated" flag
		// and the run counter live together.
		defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		InterstitialHelper.loadInterstitial(this);
		findViewById(R.id.settingBtn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ZombieFaceWarpWelcomeActivity.this,
								LoveStickersSettingActivity.class);
						startActivity(intent);

					}
				});
		// Shown before and hidden after LoadImageTask's download, then reused for later downloads.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait....");
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		// This activity-owned interstitial is used only on back press. It must exist before
		// loadInterstitial runs further down in onCreate.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.interestial_id));
		app = (ZombieFaceWarpMyApplication) getApplication();
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		densityDpi = metrics.densityDpi;
		screenWidth = metrics.widthPixels;
		app.setScreenWidth(screenWidth);
		// Depends only on screen width: 1080 px gives (1080 + 260) * 1.2 / 180 = 8.93, truncated
		// to 8.
		stickerScale = (int) ((screenWidth + 260) * 1.2f / 180);
		bitmapLoader = new ImageUtils(this);
		findViewById(R.id.img_gallery).setOnClickListener(this);
		findViewById(R.id.img_camera).setOnClickListener(this);
		findViewById(R.id.img_past_edits)
				.setOnClickListener(this);
		StartAppSDK.init(this, getResources().getString(R.string.startapp_dev_id),
				 getResources().getString(R.string.startapp_app_id), false);
		StartAppAd.disableSplash();
		InterstitialHelper.loadInterstitial(this);
		loadInterstitial();
		startAppAd.loadAd();
		incrementRunCounter();
		// Must follow incrementRunCounter, which assigns counterPrefs and has already counted this
		// run.
		showRateOrMoreApps();
	}

	@SuppressLint("NewApi")
	private void showMoreAppsDialog() {
		AlertDialog.Builder alert;
		// The two-argument builder that takes a theme exists only from Honeycomb on, so older
		// systems get the default style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			alert = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Panel);
		} else {
			alert = new AlertDialog.Builder(this);
		}
		alert.setMessage("I'm sure, you would love these free apps, Give it a try!");
		alert.setPositiveButton("Let's Try",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://more-apps.example/")));

					}

				});

		alert.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}

				});
		alert.create().show();
	}

	@SuppressLint("NewApi")
	public void showRateDialog() {
		try {
			AlertDialog.Builder alertbox = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				alertbox = new AlertDialog.Builder(this,
						android.R.style.Theme_Holo_Light_Panel);
			} else {
				alertbox = new AlertDialog.Builder(this);
			}

			alertbox.setIcon(R.drawable.icon);
			alertbox.setTitle(R.string.app_name);
			// Not cancelable, so only one of the three buttons closes the dialog. Any exception
			// while building or showing it is swallowed, and no dialog appears.
			alertbox.setMessage(
					"We are constantly working to improve this app for you. "
							+ "\nIf you enjoy using "
							+ getString(R.string.app_name)
							+ ", please take a moment to rate it. Thanks for your support!")
					.setCancelable(false)
					.setNegativeButton("Later",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}

								public String toString() {
									return super.toString();
								}

							})
					.setNeutralButton("Needs Work",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent Email = new Intent(
											Intent.ACTION_SEND);
									Email.setType("message/rfc822");
									Email.putExtra(
											Intent.EXTRA_EMAIL,
											new String[] { "support@mail.example" });
									Email.putExtra(
											Intent.EXTRA_SUBJECT,
											"Feedback for Stickers For Facebook");
									Email.putExtra(Intent.EXTRA_TEXT, "");
									startActivity(Intent.createChooser(Email,
											"Choose"));
									dialog.cancel();
								}

							})
					.setPositiveButton("Love It!",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Storing 1 under "rated" stops every later rating prompt.
									// commit writes it synchronously before the store page opens.
									SharedPreferences.Editor ed = defaultPrefs.edit();
									ed.putInt("rated", 1);
									ed.commit();
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ getPackageName())));
									dialog.cancel();
								}

								public boolean equals(Object o) {
									return super.equals(o);
								}

								public int hashCode() {
									return super.hashCode();
								}

							});
			AlertDialog alert = alertbox.create();
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads, increments and synchronously saves the run count. It also assigns counterPrefs, which
	 * showRateOrMoreApps reads.
	 */
	private void incrementRunCounter() {
		counterPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		int currentCounter = counterPrefs.getInt("appRunCounter", 0);
		SharedPreferences.Editor editor = counterPrefs.edit();
		editor.putInt("appRunCounter", currentCounter + 1);
		editor.commit();
	}

	// Every third launch asks for a rating until the user has rated, otherwise promotes other apps
	private void showRateOrMoreApps() {
		int appRunCount = counterPrefs.getInt("appRunCounter", 0);
		// The count already includes this run, so runs 3, 6 and 9 prompt for a rating while
		// "rated" is 0. Every other run, and every run after rating, shows the more-apps dialog.
		if (appRunCount % 3 == 0 && defaultPrefs.getInt("rated", 0) == 0) {
			showRateDialog();
		} else {
			showMoreAppsDialog();
		}

	}

	@Override
	public PendingIntent createPendingResult(int requestCode, Intent data,
			int flags) {
		return super.createPendingResult(requestCode, data, flags);
	}

	private InterstitialAd mInterstitialAd;

	public void loadInterstitial() {
		AdRequest adReq = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adReq);
	}

	public void showInterstitial() {
		// Does nothing while the ad is still loading or failed to load.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
		plusOneButton.initialize(
				"https://play.google.com/store/apps/details?id="
						+ getPackageName(), 0);
	}

	@Override
	public void onBackPressed() {
		// The first back press only shows the ad, if it is loaded, and keeps the activity open.
		// Later presses leave normally. The counter is an instance field, so a recreated activity
		// starts again at zero.
		backPressCount++;
		if (backPressCount == 1) {
			showInterstitial();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void closeContextMenu() {
		super.closeContextMenu();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(
			AccessibilityEvent event) {
		return super.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	private int backPressCount;

	@Override
	public void onClick(View v) {
		// Gallery uses request code 11 and camera uses 22. onActivityResult branches on these
		// codes, and clicks on any other registered view do nothing here.
		switch (v.getId()) {
		case R.id.img_gallery:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 11);
			break;

		case R.id.img_camera:
			Log.d("check", "open camera buttton ");
			openCamera();
			break;
		}
	}

	private void openCamera() {
		Boolean isSDPresent = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		Log.d("check", "open camera executed " + isSDPresent);
		// The camera is opened only when external storage is mounted. Otherwise the tap has no
		// effect.
		if (isSDPresent) {
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "FaceChanger");
			// The temp path's parent folder has to exist before the camera can write the photo
			// there.
			if (!dir.exists()) {

				dir.mkdirs();
			}
			File file = new File(tempImagePath);
			// Removes the previous capture so the camera writes a fresh file at the same path.
			if (file.exists()) {
				file.delete();
			}
			imageUri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 22);
			Log.d("check", "open camera activity");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 33:
				// The "bitmap" extra is read as a String and passed to downloadBitmap, not used as
				// a Bitmap.
				if (data.getExtras().get("bitmap") != null) {
					new LoadImageTask().execute((String) data.getExtras().get(
							"bitmap"));

				}
				break;

			// The camera result does not read data. The photo is picked up from tempImagePath, the
			// file handed to the camera as its output.
			case 22:
				Log.d("check", "onactivity result executed ");
				intent = new Intent(ZombieFaceWarpWelcomeActivity.this,
						ZombieFaceWarpPhotoResizeActivity.class);
				intent.setData(Uri.fromFile(new File(tempImagePath)));
				startActivity(intent);
				showAdThenContinue();
				break;

			case 11:
				// The gallery returns the chosen image as data's URI. A null URI opens nothing.
				if (data.getData() != null) {
					intent = new Intent(ZombieFaceWarpWelcomeActivity.this,
							ZombieFaceWarpPhotoResizeActivity.class);
					intent.setData(data.getData());
					startActivity(intent);
					showAdThenContinue();
				}
				break;
			}
		}
	}

	/**
	 * Prefers the StartApp ad when it is ready and starts loading the next one. Otherwise both
	 * helper branches run the same calls: showInterstitial clears the helper's ad, and
	 * loadInterstitial creates and loads a new one for next time.
	 */
	private void showAdThenContinue() {

		Log.d("check", "showInterestial Method executed "
				+ startAppAd.isReady());
		if (startAppAd.isReady()) {
			startAppAd.showAd();
			startAppAd.loadAd();

		} else {
			if (InterstitialHelper.isInterstitialLoaded()) {
				InterstitialHelper.showInterstitial();
				InterstitialHelper.loadInterstitial(this);

			} else {
				InterstitialHelper.showInterstitial();
				InterstitialHelper.loadInterstitial(this);
			}
		}

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the background download, so the
	 * progress dialog covers it. The bitmap is handed on only through the static sourceBitmap,
	 * because the intent started afterwards carries no data.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		protected Void doInBackground(String... params) {
			sourceBitmap = bitmapLoader.downloadBitmap(params[0]);
			return null;
		}

		protected void onPostExecute(Void result) {
			openResizeScreen(result);
		}

		protected void openResizeScreen(Void result) {
			progressDialog.hide();
			Intent intent = new Intent(ZombieFaceWarpWelcomeActivity.this,
					ZombieFaceWarpPhotoResizeActivity.class);
			startActivity(intent);
			super.onPostExecute(result);
		}
	}
}
