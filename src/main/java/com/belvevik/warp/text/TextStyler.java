/*
 * Shows two list dialogs whose choices restyle the activity's text view. FONT_NAMES and FONTS are
 * parallel arrays indexed by the tapped row. SIZE_NAMES serves both as the labels and as the size
 * values. The text view is looked up each time a choice is made, not when the styler is built.
 */
package com.belvevik.warp.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.belvevik.warp.R;

/**
 * Font and size pickers for the editing screen's text, which it reaches through its activity
 * (txt_view).
 */
public class TextStyler {
	private static final String[] FONT_NAMES = { "Default", "Sans serif", "Serif", "Monospace" };
	private static final Typeface[] FONTS = { Typeface.DEFAULT, Typeface.SANS_SERIF,
			Typeface.SERIF, Typeface.MONOSPACE };
	private static final String[] SIZE_NAMES = { "20", "30", "40", "50", "60" };
	private final Activity activity;

	public TextStyler(Activity activity) {
		this.activity = activity;
	}

	public void showFontDialog() {
		new AlertDialog.Builder(activity).setTitle("Font")
				.setItems(FONT_NAMES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						textView().setTypeface(FONTS[which]);
					}
				}).show();
	}

	public void showSizeDialog() {
		new AlertDialog.Builder(activity).setTitle("Size")
				.setItems(SIZE_NAMES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The label is parsed back into a number in sp. For example, the row "40"
						// sets 40 sp.
						textView().setTextSize(TypedValue.COMPLEX_UNIT_SP,
								Integer.parseInt(SIZE_NAMES[which]));
					}
				}).show();
	}

	private TextView textView() {
		return (TextView) activity.findViewById(R.id.txt_view);
	}
}
