/*
 * Runs the photo editing screen. It shows ZombieFaceWarpPhotoResizeActivity.originalBitmap in
 * mainLayer and offers four tools, each with a panel that hideAllPanels resets before one is
 * shown: smudge and eraser, sticker objects drawn from four drawable sets, painting on
 * paintingView, and a draggable text label. Each object is appended to mainLayer as an
 * ImageTouchView. undoStack records the type of each step, and actionCount counts the trailing
 * object views that undo has hidden; those views are removed when a new object or text is
 * committed. Saving captures mainLayer, writes it under a counter kept in shared preferences, asks
 * the media scanner to index it and opens ZombieFaceWarpShareActivity with the file path. The
 * resize activity's imageSize and originalBitmap must be set before onCreate runs.
 */
package com.belvevik.warp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvevik.warp.media.ImageUtils;
import com.belvevik.warp.media.ThumbnailAdapter;
import com.belvevik.warp.paint.ZombieFaceWarpPaintingView;
import com.belvevik.warp.smudge.SmudgeTool;
import com.belvevik.warp.text.TextStyler;

import java.util.Stack;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Serves as the click listener for tool and dialog buttons and as the change listener for the
 * three seek bars. As a Refreshable, its refresh() closes the activity.
 */
public class ZombieFaceWarpEditingActivity extends AppCompatActivity implements OnClickListener,
                OnSeekBarChangeListener, Refreshable {
	// activity layout components
	private ImageTouchView currentObject;
	/**
	 * Shows the base photo. Reset puts originalBitmap back into it; being public static, it can be
	 * reached without the activity instance.
	 */
	public static ImageView mainImageView;
	/**
	 * mainLayer keeps four fixed children at indexes 0 to 3. Reset, setObjectsEnabled and the undo
	 * index arithmetic all assume that objects come only after them.
	 */
	private RelativeLayout mainLayer, paintLayer, objectLayer, smudgeLayer,
	                textLayer;
	/**
	 * Set back to 50 each time an object is added.
	 */
	private SeekBar objectSeekBar;
	/**
	 * Gets a new ThumbnailAdapter whenever the object category changes, and its positions index
	 * the resource array chosen by objectType.
	 */
	private Gallery objectGallery;
	private ZombieFaceWarpPaintingView paintingView;
	private AlertDialog.Builder editTextDialogBuilder, resetDialogBuilder,
	                exitDialogBuilder;
	/**
	 * Each dialog is built once in onCreate and reused. None can be cancelled by back or an
	 * outside touch.
	 */
	private Dialog editTextDialog, resetDialog, exitDialog;
	// editing support components
	private SmudgeTool eraserTool;
	private TextStyler textStyler;
	// notified when this activity finishes
	private static Refreshable exitListener;
	// composition tools
	public ImageUtils imageComposer;
	private View editTextView;
	private TextView textView;
	private EditText editText;
	private InputMethodManager inputMethodManager;
	/**
	 * objectType is 0 to 3 and picks the array for gallery taps: 0 eyeResIds, 1 hatResIds, 2
	 * faceResIds, 3 imageResIds. minTopMargin is the top limit for dragging the text, and
	 * imageSize plus it is the bottom limit.
	 */
	private int objectType, minTopMargin;
	/**
	 * The display width in pixels, read in onCreate.
	 */
	public static int screenWidth;
	private AdView adView;
	private final int firstMode = 0, secondMode = 1, thirdMode = 2;
	private final int firstStyle = 0, secondStyle = 1;
	/**
	 * Undo stops once actionCount reaches this value, so at most ten object steps can be hidden in
	 * a row.
	 */
	private final int maxUndo = 10; // maximum undo steps
	// shared preferences
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	// utility
	private ImageUtils imageSaver;
	// constants
	public static final int objectStep = 0, paintStep = 1, textStep = 2;
	private final int typeThree = 3;
	/**
	 * The last capture of mainLayer, set on each save.
	 */
	public static Bitmap finalBitmap;
	/**
	 * Hold the type codes of the steps that can be undone: objectStep, paintStep and textStep.
	 * They are static and recreated in each onCreate.
	 */
	public static Stack<Integer> undoStack, redoStack;
	/**
	 * actionCount counts object steps currently undone, whose views stay hidden at the end of
	 * mainLayer. saveCounter is read from "counter" before each save, passed to saveBitmap and
	 * stored plus one under "counter".
	 */
	public static int actionCount, textColor, saveCounter;
	/**
	 * Mirrors the mode last given to eraserTool.setEraserMode. The eraser button flips it, and the
	 * smudge button clears it.
	 */
	private boolean eraserActive;
	/**
	 * Starts black. It is the colour picker's start value for paint and the colour handed to
	 * paintingView.
	 */
	private int paintColor;
	private int screenDensity;
	/**
	 * Eye stickers for objectType 0, 21 entries. A gallery position at or above 21 would throw
	 * ArrayIndexOutOfBoundsException when the item is decoded.
	 */
	private int[] eyeResIds = { R.drawable.zombie_face_eye1,
	                R.drawable.zombie_face_eye2, R.drawable.zombie_face_eye3,
	                R.drawable.zombie_face_eye4, R.drawable.zombie_face_eye5,
	                R.drawable.zombie_face_eye6, R.drawable.zombie_face_eye7,
	                R.drawable.zombie_face_eye8, R.drawable.zombie_face_eye9,
	                R.drawable.zombie_face_eye10, R.drawable.zombie_face_eye11,
	                R.drawable.zombie_face_eye12, R.drawable.zombie_face_eye13,
	                R.drawable.zombie_face_eye14, R.drawable.zombie_face_eye15,
	                R.drawable.zombie_face_eye16, R.drawable.zombie_face_eye17,
	                R.drawable.zombie_face_eye18, R.drawable.zombie_face_eye19,
	                R.drawable.zombie_face_eye20, R.drawable.zombie_face_eye0
	};
	/**
	 * Stickers for objectType 3, 32 entries.
	 */
	private int[] imageResIds = { R.drawable.zombie_face_img1,
	                R.drawable.zombie_face_img2, R.drawable.zombie_face_img3,
	                R.drawable.zombie_face_img4, R.drawable.zombie_face_img5,
	                R.drawable.zombie_face_img6, R.drawable.zombie_face_img7,
	                R.drawable.zombie_face_img8, R.drawable.zombie_face_img9,
	                R.drawable.zombie_face_img10, R.drawable.zombie_face_img11,
	                R.drawable.zombie_face_img12, R.drawable.zombie_face_img13,
	                R.drawable.zombie_face_img14, R.drawable.zombie_face_img15,
	                R.drawable.zombie_face_img16, R.drawable.zombie_face_img17,
	                R.drawable.zombie_face_img18, R.drawable.zombie_face_img19,
	                R.drawable.zombie_face_img20, R.drawable.zombie_face_img21,
	                R.drawable.zombie_face_img22, R.drawable.zombie_face_img23,
	                R.drawable.zombie_face_img24, R.drawable.zombie_face_img25,
	                R.drawable.zombie_face_img26, R.drawable.zombie_face_img27,
	                R.drawable.zombie_face_img28, R.drawable.zombie_face_img29,
	                R.drawable.zombie_face_img30, R.drawable.zombie_face_img31,
	                R.drawable.zombie_face_img32
	};
	/**
	 * Stickers for objectType 2, 20 entries.
	 */
	private int[] faceResIds = { R.drawable.zombie_face_face1,
	                R.drawable.zombie_face_face3, R.drawable.zombie_face_face4,
	                R.drawable.zombie_face_face5, R.drawable.zombie_face_face6,
	                R.drawable.zombie_face_face7, R.drawable.zombie_face_face8,
	                R.drawable.zombie_face_face9, R.drawable.zombie_face_face10,
	                R.drawable.zombie_face_face11, R.drawable.zombie_face_face12,
	                R.drawable.zombie_face_face13, R.drawable.zombie_face_face14,
	                R.drawable.zombie_face_face15, R.drawable.zombie_face_face16,
	                R.drawable.zombie_face_face17, R.drawable.zombie_face_face18,
	                R.drawable.zombie_face_face19, R.drawable.zombie_face_face20,
	                R.drawable.zombie_face_face0 };
	/**
	 * Stickers for objectType 1, 20 entries, indexed 0 to 19 by gallery position.
	 */
	private int[] hatResIds = { R.drawable.zombie_face_hat0,
	                R.drawable.zombie_face_hat1, R.drawable.zombie_face_hat2,
	                R.drawable.zombie_face_hat3, R.drawable.zombie_face_hat4,
	                R.drawable.zombie_face_hat5, R.drawable.zombie_face_hat6,
	                R.drawable.zombie_face_hat7, R.drawable.zombie_face_hat8,
	                R.drawable.zombie_face_hat9, R.drawable.zombie_face_hat10,
	                R.drawable.zombie_face_hat11, R.drawable.zombie_face_hat12,
	                R.drawable.zombie_face_hat13, R.drawable.zombie_face_hat14,
	                R.drawable.zombie_face_hat15, R.drawable.zombie_face_hat16,
	                R.drawable.zombie_face_hat17, R.drawable.zombie_face_hat18,
	                R.drawable.zombie_face_hat19 };

	/**
	 * Builds the screen. It resets the static undo state, so each new instance starts with empty
	 * history and actionCount 0, then wires every listener and dialog before any user input can
	 * arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 13 and lower, a custom action bar view is set whose action_ok button saves
		// through onClick. setupActionBar below still runs on every version.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {// for old devices
			setupCustomActionBar();
		}
		setupActionBar();
		setContentView(R.layout.activity_editing);
		// The "add" preferences file holds the "counter" used to number saved images.
		prefs = getSharedPreferences("add", MODE_PRIVATE);
		imageSaver = new ImageUtils(this);
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		undoStack = new Stack<Integer>();
		redoStack = new Stack<Integer>();
		actionCount = 0;
		paintColor = Color.BLACK;
		textColor = Color.RED;
		eraserActive = false;
		inputMethodManager = (InputMethodManager) this
		                .getSystemService(Context.INPUT_METHOD_SERVICE);
		objectLayer = (RelativeLayout) findViewById(R.id.rel_object);
		DisplayMetrics d = getResources().getDisplayMetrics();
		screenDensity = d.densityDpi;
		screenWidth = d.widthPixels;
		paintLayer = (RelativeLayout) findViewById(R.id.rel_paint);
		textLayer = (RelativeLayout) findViewById(R.id.rel_text);
		smudgeLayer = (RelativeLayout) findViewById(R.id.rel_smudge);
		mainLayer = (RelativeLayout) findViewById(R.id.rel_main);
		objectGallery = (Gallery) findViewById(R.id.object_gallery);
		objectSeekBar = (SeekBar) findViewById(R.id.seekbar_object);
		editTextView = getLayoutInflater().inflate(R.layout.dialog_edit_text,
		                null);
		// view_glass is the same view as paintingView. Its height is set to the photo size so the
		// drawing surface spans the image height.
		findViewById(R.id.view_glass).getLayoutParams().height = ZombieFaceWarpPhotoResizeActivity.imageSize;
		textView = (TextView) findViewById(R.id.txt_view);
		// Black shadow at alpha 100 of 255, offset 3 px right and down. The text colour picker
		// sets it again after changing the colour.
		textView.setShadowLayer(0.01f, 3, 3, Color.argb(100, 0, 0, 0));
		mainImageView = (ImageView) findViewById(R.id.img_main);
		// Depends on the resize activity having set originalBitmap before this activity starts.
		mainImageView.setImageBitmap(ZombieFaceWarpPhotoResizeActivity.originalBitmap);
		eraserTool = new SmudgeTool(this, true);
		textStyler = new TextStyler(this);
		imageComposer = new ImageUtils(this);
		paintingView = (ZombieFaceWarpPaintingView) findViewById(R.id.view_glass);
		editTextDialogBuilder = new AlertDialog.Builder(this)
		                .setView(editTextView);
		resetDialogBuilder = new AlertDialog.Builder(this);
		exitDialogBuilder = new AlertDialog.Builder(this);
		// The text dialog's content is editTextView, whose done and cancel images route to
		// onClick. Those are its only ways to close, because it is not cancelable.
		editTextDialog = editTextDialogBuilder.create();
		resetDialog = resetDialogBuilder
		                .setTitle("Reset Image to Original?")
		                .setPositiveButton("Yes",
		                                new DialogInterface.OnClickListener() {
			                                public void onClick(
			                                                DialogInterface dialog,
			                                                int id) {
				                                // Removes every child from index 4 on, which covers
				                                // all objects, including those hidden by undo. With
				                                // exactly four children the count is 0 and nothing
				                                // is removed. The stacks and actionCount are then
				                                // cleared so that undo indexes match the shortened
				                                // list.
				                                mainLayer.removeViews(
				                                                4,
				                                                mainLayer
				                                                                .getChildCount() - 4);
				                                undoStack.clear();
				                                redoStack.clear();
				                                actionCount = 0;
				                                paintingView.applyAction(2);
				                                mainImageView
				                                                .setImageBitmap(ZombieFaceWarpPhotoResizeActivity.originalBitmap);
				                                mainImageView.invalidate();
				                                mainLayer.invalidate();
			                                }
		                                })
		                .setNegativeButton("No",
		                                new DialogInterface.OnClickListener() {
			                                public void onClick(
			                                                DialogInterface dialog,
			                                                int which) {
			                                }
		                                }).create();
		exitDialog = exitDialogBuilder
		                .setTitle("Really want to exit?")
		                .setPositiveButton("Yes",
		                                new DialogInterface.OnClickListener() {
			                                public void onClick(
			                                                DialogInterface dialog,
			                                                int id) {
				                                // finish the activity
				                                (ZombieFaceWarpEditingActivity.this)
				                                                .finish();
			                                }
		                                })
		                .setNegativeButton("No",
		                                new DialogInterface.OnClickListener() {
			                                public void onClick(
			                                                DialogInterface dialog,
			                                                int which) {
			                                }
		                                }).create();
		// Back presses and outside touches no longer close these dialogs; only their buttons do.
		resetDialog.setCancelable(false);
		exitDialog.setCancelable(false);
		editTextDialog.setCancelable(false);
		// add listeners
		((SeekBar) findViewById(R.id.seek_eraser))
		                .setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.seek_paint))
		                .setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.seekbar_object))
		                .setOnSeekBarChangeListener(this);
		findViewById(R.id.img_smulge).setOnClickListener(this);
		findViewById(R.id.img_objects).setOnClickListener(this);
		findViewById(R.id.img_paint).setOnClickListener(this);
		findViewById(R.id.img_text).setOnClickListener(this);
		findViewById(R.id.img_undo_gallery).setOnClickListener(this);
		findViewById(R.id.img_undo_paint).setOnClickListener(this);
		findViewById(R.id.back_object).setOnClickListener(this);
		findViewById(R.id.img_eraser).setOnClickListener(this);
		editTextView.findViewById(R.id.img_edit_done)
		                .setOnClickListener(this);
		editText = (EditText) editTextView.findViewById(R.id.edit_text);
		// Keeps the keyboard down until the user taps into the text field.
		inputMethodManager.hideSoftInputFromWindow(
		                editText.getWindowToken(),
		                InputMethodManager.HIDE_IMPLICIT_ONLY);
		editTextView.findViewById(R.id.img_edit_cancel).setOnClickListener(
		                this);
		findViewById(R.id.rel_color).setOnClickListener(this);
		// Adding an object commits a new step. Objects hidden by undo are dropped, and both this
		// class's redo stack and the painting view's static redo stack are emptied.
		objectGallery
		                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
			                public void onItemClick(
			                                AdapterView<?> parent,
			                                View v, int position, long id) {
				                // Removes the last actionCount children, which are the objects
				                // undo hid, so the new one follows the visible ones. For example,
				                // with 7 children and actionCount 2, indexes 5 and 6 go. With
				                // actionCount 0, nothing is removed.
				                mainLayer.removeViews(mainLayer
				                                .getChildCount()
				                                - actionCount,
				                                actionCount);
				                switch (objectType) {
				                case 0:
					                currentObject = new ImageTouchView(
					                                ZombieFaceWarpEditingActivity.this,
					                                BitmapFactory
					                                                .decodeResource(
					                                                                getResources(),
					                                                                eyeResIds[position]));
					                break;
				                case 1:
					                currentObject = new ImageTouchView(
					                                ZombieFaceWarpEditingActivity.this,
					                                BitmapFactory
					                                                .decodeResource(
					                                                                getResources(),
					                                                                hatResIds[position]));
					                break;
				                case 2:
					                currentObject = new ImageTouchView(
					                                ZombieFaceWarpEditingActivity.this,
					                                BitmapFactory
					                                                .decodeResource(
					                                                                getResources(),
					                                                                faceResIds[position]));
					                break;
				                case 3:
					                currentObject = new ImageTouchView(
					                                ZombieFaceWarpEditingActivity.this,
					                                BitmapFactory
					                                                .decodeResource(
					                                                                getResources(),
					                                                                imageResIds[position]));
					                break;
				                }
				                // Appended last, so undo can find it at the end of the child list.
				                mainLayer.addView(currentObject);
				                actionCount = 0;
				                undoStack.push(objectStep);
				                objectSeekBar.setProgress(50);
				                redoStack.clear();
				                ZombieFaceWarpPaintingView.redoStack
				                                .clear();
			                }
		                });
		// Drags the text label inside the photo area, but only while the text panel is visible.
		// Otherwise it returns false and leaves the touch unconsumed.
		textView.setOnTouchListener(new OnTouchListener() {
			// These fields live across the events of one gesture: the raw finger position at the
			// down event and the label's starting margins.
			int downX = 0, downY = 0, deltaX, deltaY, startLeft = 0,
			                startTop = 0;

			public boolean onTouch(View v, MotionEvent event) {
				boolean response = false;
				if (textLayer.getVisibility() == View.VISIBLE) {
					// The params are copied from the view, so the margins set below are applied
					// through a fresh RelativeLayout.LayoutParams each time.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					                v.getLayoutParams());
					int touchX, touchY;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Pins the label's current position as margins, so move offsets are
						// measured from where it actually sits. Raw screen coordinates keep the
						// reference steady while the view itself moves.
						layoutParams.topMargin = textView.getTop();
						layoutParams.leftMargin = textView.getLeft();
						startLeft = layoutParams.leftMargin;
						startTop = layoutParams.topMargin;
						v.setLayoutParams(layoutParams);
						downX = (int) event.getRawX();
						downY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						touchX = (int) event.getRawX();
						touchY = (int) event.getRawY();
						// Clamps the finger's x to imageSize, so dragging past the image's right
						// edge adds no further offset.
						if (touchX > ZombieFaceWarpPhotoResizeActivity.imageSize) {
							touchX = ZombieFaceWarpPhotoResizeActivity.imageSize;
						}
						deltaX = touchX - downX;
						deltaY = touchY - downY;
						// leftMargin is clamped to 0 first and then to imageSize minus the label
						// width. For example, with imageSize 720, width 200, startLeft 500 and
						// deltaX 100, the margin 600 fails 600 + 200 <= 720 and becomes 520.
						layoutParams.leftMargin = startLeft + deltaX;
						if (layoutParams.leftMargin < 0) {
							layoutParams.leftMargin = 0;
						}
						if (layoutParams.leftMargin + textView.getWidth() > ZombieFaceWarpPhotoResizeActivity.imageSize) {
							layoutParams.leftMargin = ZombieFaceWarpPhotoResizeActivity.imageSize
							                - textView.getWidth();
						}
						// The top margin is clamped to the bottom limit first and to minTopMargin
						// last, so the top limit wins when the label is taller than the image.
						layoutParams.topMargin = startTop + deltaY;
						if (layoutParams.topMargin + textView.getHeight() > ZombieFaceWarpPhotoResizeActivity.imageSize
						                + minTopMargin) {
							layoutParams.topMargin = ZombieFaceWarpPhotoResizeActivity.imageSize
							                + minTopMargin
							                - textView.getHeight();
						}
						if (layoutParams.topMargin < minTopMargin) {
							layoutParams.topMargin = minTopMargin;
						}
						v.setLayoutParams(layoutParams);
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					// Consuming the down event is what makes the later move events of the gesture
					// reach this listener.
					response = true;
				}
				return response;
			}
		});
	}

	@Override
	public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	/**
	 * Sets the bar colour and title and shows the up arrow. The up arrow arrives in
	 * onOptionsItemSelected as android.R.id.home and finishes the activity.
	 */
	private void setupActionBar() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff6f9298));
		actionBar.setTitle(getString(R.string.app_name));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Inflates the custom bar layout and sends clicks on action_ok and image to onClick. The
	 * display options mask covers custom, title and home, with only custom set, so the title and
	 * home icon are hidden.
	 */
	@SuppressLint("InflateParams")
	private void setupCustomActionBar() {

		LayoutInflater mInflater = (LayoutInflater) getSupportActionBar()
		                .getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(
		                R.layout.makeup_my_actionbar_editi, null);
		mCustomView.findViewById(R.id.title);
		View okButton = mCustomView
		                .findViewById(R.id.action_ok);
		okButton.setOnClickListener(this);

		View imageView = mCustomView.findViewById(R.id.image);
		imageView.setOnClickListener(this);
		ActionBar actionBar = getSupportActionBar();
		// display options for showing the custom view
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
		                | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		// custom view shown in the action bar
		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT,
		                ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The menu is inflated with the application context and holds the reset and done actions.
		MenuInflater menuInflater = new MenuInflater(getApplication());
		menuInflater.inflate(R.menu.edit_action, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean response;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			response = true;
			break;
		case R.id.action_reset:
			resetDialog.show();
			response = true;
			break;
		case R.id.action_done:
			finalBitmap = imageComposer.captureLayout(mainLayer); // capture the composed image
			Log.d("check", "finalBitmap");
			saveCounter = prefs.getInt("counter", 0);
			String imagePath = imageSaver.saveBitmap(saveCounter, finalBitmap);
			MediaScannerConnection.scanFile(this, new String[] { imagePath },
			                new String[] { "image/*" }, null);
			prefsEditor = prefs.edit();
			prefsEditor.putInt("counter", saveCounter + 1);
			prefsEditor.commit();
			finalBitmap = imageComposer.captureLayout(mainLayer);
			Intent shareIntent = new Intent(this,
			                ZombieFaceWarpShareActivity.class); // share the saved image
			shareIntent.putExtra("message", imagePath);
			startActivity(shareIntent);
			response = true;
			break;
		default:
			response = super.onOptionsItemSelected(item);
		}
		return response;
	}

	/**
	 * Notifies exitListener before finishing. This runs for the up arrow, the exit dialog's Yes
	 * button and refresh().
	 */
	@Override
	public void finish() {
		if (exitListener != null) {
			Log.i("OnFinishTest", "in the if");
			exitListener.refresh();
		}
		super.finish();
	}

	/**
	 * Switches the sticker category for the tapped button. It restores all four category icons,
	 * highlights the chosen one, and gives the gallery a ThumbnailAdapter with the same index that
	 * objectType takes.
	 */
	public void relObject(View v) {
		findViewById(R.id.rel_gallery)
		                .setVisibility(View.VISIBLE);
		resetObjectButtons();
		if (v.getId() == R.id.img_object_hair) {
			((ImageView) findViewById(R.id.img_object_hair))
			                .setImageResource(R.drawable.haunted_haunted_eyes_hovar);
			objectGallery.setAdapter(new ThumbnailAdapter(this, 0));
			objectType = 0;
		} else if (v.getId() == R.id.img_object_beard) {
			((ImageView) findViewById(R.id.img_object_beard))
			                .setImageResource(R.drawable.haunted_haunted_head_hovar);
			objectGallery.setAdapter(new ThumbnailAdapter(this, 1));
			objectType = 1;
		} else if (v.getId() == R.id.img_object_glasses) {
			((ImageView) findViewById(R.id.img_object_glasses))
			                .setImageResource(R.drawable.haunted_haunted_face_hovar);
			objectGallery.setAdapter(new ThumbnailAdapter(this, 2));
			objectType = 2;
		} else if (v.getId() == R.id.img_object_hat) {
			((ImageView) findViewById(R.id.img_object_hat))
			                .setImageResource(R.drawable.haunted_haunted_haunted_hover);
			objectGallery.setAdapter(new ThumbnailAdapter(this, 3));
			objectType = 3;
		}
	}

	/**
	 * Handles the text panel buttons after restoring their normal icons. The edit, colour, font
	 * and size buttons open their dialogs, and back returns to the control panel by hiding
	 * rel_text, which is the same view as textLayer.
	 */
	public void textClick(View v) {
		resetTextButtons();
		if (v.getId() == R.id.edit_btn) {
			((ImageView) findViewById(R.id.edit_btn))
			                .setImageResource(R.drawable.haunted_haunted_edit_selected);
			editTextDialog.show();
		} else if (v.getId() == R.id.color_btn) {
			((ImageView) findViewById(R.id.color_btn))
			                .setImageResource(R.drawable.haunted_haunted_fontcolor_selected);
			// The picker opens at the current text colour. OK applies the new colour and sets the
			// shadow again; cancel changes nothing.
			AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(
			                ZombieFaceWarpEditingActivity.this,
			                textColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

				                public void onCancel(AmbilWarnaDialog dialog) {
				                }

				                public void onOk(AmbilWarnaDialog dialog, int colorVal) {
					                textColor = colorVal;
					                textView.setTextColor(textColor);
					                textView.setShadowLayer(
					                                0.01f,
					                                3,
					                                3,
					                                Color.argb(
					                                                100,
					                                                0,
					                                                0,
					                                                0));
					                textView.invalidate();
				                }
			                });
			colorPicker.show();
		} else if (v.getId() == R.id.font_btn) {
			((ImageView) findViewById(R.id.font_btn))
			                .setImageResource(R.drawable.haunted_haunted_font_selected);
			textStyler.showFontDialog();
		} else if (v.getId() == R.id.size_btn) {
			((ImageView) findViewById(R.id.size_btn))
			                .setImageResource(R.drawable.haunted_haunted_fontsize_selected);
			textStyler.showSizeDialog();
		} else if (v.getId() == R.id.back_text) {
			findViewById(R.id.rel_control)
			                .setVisibility(View.VISIBLE);
			findViewById(R.id.rel_text)
			                .setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Dispatches clicks by view id. action_ok is checked on its own and runs the same save flow as
	 * the done menu item. Every tool button calls hideAllPanels first, so only one panel stays
	 * visible.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.action_ok) {
			finalBitmap = imageComposer.captureLayout(mainLayer); 
			Log.d("check", "finalBitmap");
			saveCounter = prefs.getInt("counter", 0);
			String imagePath = imageSaver.saveBitmap(saveCounter, finalBitmap);
			MediaScannerConnection.scanFile(this, new String[] { imagePath },
			                new String[] { "image/*" }, null);
			prefsEditor = prefs.edit();
			prefsEditor.putInt("counter", saveCounter + 1);
			prefsEditor.commit();
			finalBitmap = imageComposer.captureLayout(mainLayer);
			Intent shareIntent = new Intent(this,
			                ZombieFaceWarpShareActivity.class); 
			shareIntent.putExtra("message", imagePath);
			startActivity(shareIntent);
			
		}
		// Smudge turns on, and the eraser is switched off and shown unselected, so eraserActive
		// and the icon stay in step.
		if (v.getId() == R.id.img_smulge) {
			hideAllPanels();
			((ImageView) findViewById(R.id.img_smulge))
			                .setImageResource(R.drawable.haunted_haunted_smudge_selected);
			((ImageView) findViewById(R.id.img_eraser))
			                .setImageResource(R.drawable.haunted_haunted_eraser_normal);
			findViewById(R.id.rel_control)
			                .setVisibility(View.VISIBLE);
			eraserTool.setEraserMode(false);
			eraserActive = false;
			eraserTool.setSmudgeEnabled(true);
			smudgeLayer.setVisibility(View.VISIBLE); 
		} else if (v.getId() == R.id.img_eraser) {
			// Toggles the eraser. The flag, the icon and the tool's mode change together.
			if (eraserActive) {
				((ImageView) findViewById(R.id.img_eraser))
				                .setImageResource(R.drawable.haunted_haunted_eraser_normal);
				eraserTool.setEraserMode(false);
				eraserActive = false;
			} else {
				((ImageView) findViewById(R.id.img_eraser))
				                .setImageResource(R.drawable.haunted_haunted_eraser_selected);
				eraserTool.setEraserMode(true);
				eraserActive = true;
			}
		} else if (v.getId() == R.id.img_objects) {
			// Opens the gallery at category 0 and turns touches on for existing objects, which
			// hideAllPanels had turned off.
			hideAllPanels();
			((ImageView) findViewById(R.id.img_objects))
			                .setImageResource(R.drawable.haunted_haunted_funnyobject_selected);
			findViewById(R.id.rel_control)
			                .setVisibility(View.INVISIBLE);
			findViewById(R.id.rel_gallery)
			                .setVisibility(View.VISIBLE);
			objectGallery.setAdapter(new ThumbnailAdapter(this, 0));
			objectType = 0;
			objectLayer.setVisibility(View.VISIBLE);
			setObjectsEnabled(true);
		} else if (v.getId() == R.id.back_object) {
			hideAllPanels();
			findViewById(R.id.rel_control)
			                .setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.img_paint) {
			hideAllPanels();
			((ImageView) findViewById(R.id.img_paint))
			                .setImageResource(R.drawable.haunted_haunted_paint_selected);
			findViewById(R.id.rel_control)
			                .setVisibility(View.VISIBLE);
			paintLayer.setVisibility(View.VISIBLE);
			
			// A raised z draws the view above its siblings and gives it touches first, while the
			// child order that undo and the reset count on stays as it is.
			ViewCompat.setTranslationZ(paintingView, 1);
			mainLayer.invalidate();
			paintingView.invalidate();
		} else if (v.getId() == R.id.img_text) {
			hideAllPanels();
			((ImageView) findViewById(R.id.img_text))
			                .setImageResource(R.drawable.haunted_haunted_text_selected);
			textLayer.setVisibility(View.VISIBLE);
			// The edit dialog opens by itself only when no label is shown yet.
			if (textView.getVisibility() == View.INVISIBLE) {
				editTextDialog.show();
			}
		} else if (v.getId() == R.id.img_edit_cancel) {
			editTextDialog.dismiss();
		} else if (v.getId() == R.id.img_edit_done) {
			findViewById(R.id.rel_text)
			                .setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(
			                editText.getWindowToken(),
			                0);
			// textStep is pushed only when the label goes from invisible to visible, as after a
			// text undo. Editing a label that is already shown records no step, so undo can only
			// hide the label, not restore earlier text.
			if (textView.getVisibility() == View.INVISIBLE) {
				undoStack.push(textStep);
			}
			textView.setText(((EditText) editTextView
			                .findViewById(R.id.edit_text)).getText());
			textView.setTextColor(textColor);
			textView.invalidate();
			textView.setVisibility(View.VISIBLE);
			// As when an object is added, the objects hidden by undo can no longer come back.
			mainLayer.removeViews(mainLayer.getChildCount() - actionCount, actionCount);
			actionCount = 0;
			redoStack.clear();
			editTextDialog.dismiss();
		} else if (v.getId() == R.id.rel_color) {
			// The picker starts at the current paint colour. OK updates the swatch background and
			// paintingView's colour.
			AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(
			                ZombieFaceWarpEditingActivity.this,
			                paintColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

				                public void onOk(AmbilWarnaDialog dialog, int colorVal) {
					                paintColor = colorVal;
					                findViewById(R.id.rel_color)
					                                .setBackgroundColor(paintColor);
					                paintingView.setPaintColor(paintColor);
				                }

				                public void onCancel(AmbilWarnaDialog dialog) {
				                }
			                });
			colorPicker.show();
		} else if (v.getId() == R.id.img_undo_paint) {
			undo();
		} else if (v.getId() == R.id.img_undo_gallery) {
			undo();
		}
	}

	/**
	 * Restores the normal icons of the four text style buttons before one is highlighted.
	 */
	private void resetTextButtons() {
		((ImageView) findViewById(R.id.edit_btn))
		                .setImageResource(R.drawable.haunted_haunted_edit_normal);
		((ImageView) findViewById(R.id.color_btn))
		                .setImageResource(R.drawable.haunted_haunted_fontcolor_normal);
		((ImageView) findViewById(R.id.font_btn))
		                .setImageResource(R.drawable.haunted_haunted_font_normal);
		((ImageView) findViewById(R.id.size_btn))
		                .setImageResource(R.drawable.haunted_haunted_fontsize_normal);
	}

	/**
	 * Steps back one entry of undoStack, at most maxUndo times in a row, and moves it to
	 * redoStack. Only object steps change actionCount in the end: the paintStep and textStep
	 * cases decrement it before the shared increment below, so their net change is zero.
	 */
	private void undo() {
		// Both undo buttons reach this method. It does nothing when undoStack is empty or when ten
		// object steps are already hidden in a row.
		if (actionCount < maxUndo && !undoStack.isEmpty()) {

			switch (undoStack.lastElement()) {
			case objectStep:
				// The last child not yet hidden is at childCount - actionCount - 1. For example,
				// with 7 children and actionCount 1, index 5 is hidden, and after the increment
				// below the next object undo hides index 4.
				mainLayer.getChildAt(
				                mainLayer.getChildCount() - actionCount - 1)
				                .setVisibility(View.INVISIBLE);
				break;
			case paintStep:
				actionCount--;
				paintingView.applyAction(ZombieFaceWarpPaintingView.UNDO_CODE);
				break;
			case textStep:
				actionCount--;
				textView.setVisibility(View.INVISIBLE);
				break;
			}

			redoStack.push(undoStack.pop());
			actionCount++;
		}
	}

	/**
	 * Restores the normal icons of the four category buttons before one is highlighted.
	 */
	private void resetObjectButtons() {
		((ImageView) findViewById(R.id.img_object_beard))
		                .setImageResource(R.drawable.haunted_haunted_head);
		((ImageView) findViewById(R.id.img_object_glasses))
		                .setImageResource(R.drawable.haunted_haunted_face);
		((ImageView) findViewById(R.id.img_object_hair))
		                .setImageResource(R.drawable.haunted_haunted_eyes);
		((ImageView) findViewById(R.id.img_object_hat))
		                .setImageResource(R.drawable.haunted_haunted_haunted);
	}

	// A disabled object never calls its touch listener and passes touches to the views under it.
	private void setObjectsEnabled(boolean enabled) {
		// Starts at index 4 so that the four fixed children keep their enabled state.
		for (int i = 4; i < mainLayer.getChildCount(); i++) {
			mainLayer.getChildAt(i).setEnabled(enabled);
		}
	}

	/**
	 * Every tool button calls this first.
	 */
	private void hideAllPanels() {
		// Resets every panel and tab icon before one panel is shown. Smudge stays off and the
		// objects (mainLayer's children from index 4) stay shown but take no touches until a
		// tool turns them back on.
		eraserTool.setSmudgeEnabled(false);
		setObjectsEnabled(false);
		objectLayer.setVisibility(View.GONE);
		paintLayer.setVisibility(View.GONE);
		textLayer.setVisibility(View.GONE);
		smudgeLayer.setVisibility(View.GONE);
		findViewById(R.id.rel_gallery)
		                .setVisibility(View.GONE);
		findViewById(R.id.rel_control)
		                .setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.img_smulge))
		                .setImageResource(R.drawable.haunted_haunted_smudge_normal);
		((ImageView) findViewById(R.id.img_objects))
		                .setImageResource(R.drawable.haunted_haunted_funnyobject_normal);
		((ImageView) findViewById(R.id.img_paint))
		                .setImageResource(R.drawable.haunted_haunted_paint_normal);
		((ImageView) findViewById(R.id.img_text))
		                .setImageResource(R.drawable.haunted_haunted_text_normal);
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it only closes through the exit dialog's Yes
		// button.
		exitDialog.show();
	}

	/**
	 * The paint stroke width is half the progress, using integer division, so progress 25 gives
	 * 12. The eraser size takes the raw progress.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
		if (seekBar.getId() == R.id.seekbar_object) {
			if (currentObject != null && progress < 50) {
			}
		} else if (seekBar.getId() == R.id.seek_paint) {
			paintingView.setStrokeWidth(progress / 2);
		} else if (seekBar.getId() == R.id.seek_eraser) {
			eraserTool.setEraserSize(progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Lets another screen close this one through the Refreshable interface. finish then notifies
	 * exitListener in turn.
	 */
	@Override
	public void refresh() {
		this.finish();

	}

	@Override
	public ActionBar getSupportActionBar() {
		return super.getSupportActionBar();
	}
}
