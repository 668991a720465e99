/*
 * Lets the user choose one image, given as drawable resource ids, and shows it as the background
 * of the row's text view in a custom layout. A row click opens a dialog of tiles built from the
 * ids. A tile click moves the tick, commits the index under the preference key and repaints the
 * row. Binding reads the stored index, falling back to the default value, and draws that image, so
 * the stored int and the order of the ids array must stay in step. setDrawableIds has to run
 * before the dialog opens.
 */
package org.zalvario.games.longnards.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;

public class DrawablePreference extends Preference {

    ImageView selectedView;
	TextView previewText;
	private int[] drawableIds;
	/**
	 * Fallback index used when nothing is stored yet; setDefaultValue replaces it.
	 */
	private Integer defaultIndex = 0;
	/**
	 * Index of the ticked tile, reloaded from shared preferences on every bind.
	 */
	Integer selectedIndex = 0;
	
	public DrawablePreference(Context context) {
		super(context);
		init();
	}
	
	public DrawablePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public DrawablePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setLayoutResource(R.layout.settings_drawable_preference_layout);
		setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				View chooserView = createChooserView();
				builder.setView(chooserView);
				builder.setTitle(getTitle());
				builder.setPositiveButton(R.string.close, null);
				builder.create().show();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
	private View createChooserView() {
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		Resources res = getContext().getResources();
		int mainPadding = (int)res.getDimension(R.dimen.settings_chooser_dialog_padding);
		mainLayout.setPadding(mainPadding, mainPadding, mainPadding, mainPadding);
		
		// The tile size comes from a dimension resource here, unlike the screen-based size of the
		// list variant.
		int imageSize = (int)res.getDimension(R.dimen.settings_chooser_dialog_item_width);
		int padding	= (int)res.getDimension(R.dimen.settings_chooser_dialog_item_margin);
		int imagePadding = (int)res.getDimension(R.dimen.settings_chooser_dialog_item_margin);
		
		LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(imageSize, imageSize);
		imageViewLP.setMargins(padding, padding, padding, padding);
		imageViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		
		for (int i = 0; i < drawableIds.length; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(imageViewLP);
			imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
			// A new Drawable is loaded for each tile every time the dialog is built. Its bounds
			// are set to the tile size before it becomes the background.
			final Drawable drawable = res.getDrawable(drawableIds[i]);
			drawable.setBounds(0, 0, imageSize, imageSize);
			AppUtils.setBackground(imageView, drawable);
			mainLayout.addView(imageView);
			if (i == selectedIndex) {
				selectedView = imageView;
				selectedView.setImageResource(R.drawable.green_tick);
			}
			final int id = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedView != null) {
						selectedView.setImageDrawable(null);
					}
					selectedView = (ImageView)view;
					selectedView.setImageResource(R.drawable.green_tick);
					// The listener captures its tile position and drawable, so the stored value is
					// the position within drawableIds.
					getSharedPreferences().edit().putInt(getKey(), id).commit();
					// The row preview is repainted with the tile's drawable, so the change shows
					// without a rebind.
					AppUtils.setBackground(previewText, drawable);
					selectedIndex = id;
				}
			});
		}
		return mainLayout;
	}
	
	public final void setDrawableIds(int[] drawableIds) {
		this.drawableIds = drawableIds;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		previewText = (TextView)view.findViewById(R.id.settings_row_text_view);
		Resources res = getContext().getResources();
		int imageSize = (int)res.getDimension(R.dimen.settings_chooser_dialog_item_width);
		// Forces the row text view into an imageSize square so that it serves as an image preview.
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(imageSize, imageSize);
		previewText.setLayoutParams(textLP);
		selectedIndex = getSharedPreferences().getInt(getKey(), defaultIndex);
		// Skips the preview when the ids are not set or the stored index falls outside them; for
		// example, index 4 with four ids leaves the background unchanged.
		if (drawableIds != null && selectedIndex < drawableIds.length) {
			Drawable drawable = res.getDrawable(drawableIds[selectedIndex]);
			drawable.setBounds(0, 0, imageSize, imageSize);
			AppUtils.setBackground(previewText, drawable);
		}
	}
	
	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		// Expects an Integer default. The preview is repainted only when the row is already bound
		// and the index lies within drawableIds.
		defaultIndex = (Integer)defaultValue;
		if (previewText != null) {
			if (defaultIndex < drawableIds.length) {
    			Resources res = getContext().getResources();
    			int imageSize = (int)res.getDimension(R.dimen.settings_chooser_dialog_item_width);
    			Drawable drawable = res.getDrawable(drawableIds[defaultIndex]);
    			drawable.setBounds(0, 0, imageSize, imageSize);
    			AppUtils.setBackground(previewText, drawable);
			}
		}
	}
}
