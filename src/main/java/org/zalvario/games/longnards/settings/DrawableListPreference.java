/*
 * Lets the user pick one of a set of Drawable objects from a dialog of image tiles, and shows the
 * current pick as a square preview added to the preference row. The caller supplies the drawables
 * and the initial index through setDrawables. A click on the row goes to a
 * DrawableListClickListener built with this preference, and showDialog builds the chooser. A tile
 * click stores the chosen index under the preference key and updates the tick mark, the preview
 * and the cached selection, which onBindView reuses on each rebind.
 */
package org.zalvario.games.longnards.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;

public class DrawableListPreference extends Preference {
    
	private Drawable[] drawables;
	private ImageView selectedView;
	private int selectedIndex;
	private Drawable selectedDrawable;
	private ImageView previewView;
	/**
	 * Side length in pixels of both the chooser tiles and the row preview, computed once per
	 * instance in initialize.
	 */
	int itemSize;
	
	public DrawableListPreference(Context context) {
		super(context);
		initialize(context);
	}
	
	public DrawableListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public DrawableListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		// A tenth of the smaller screen dimension; for example, 1080x1920 pixels gives min(108,
		// 192) = 108.
		itemSize = Math.min(context.getResources().getDisplayMetrics().widthPixels / 10, context.getResources().getDisplayMetrics().heightPixels / 10);
		setOnPreferenceClickListener(new DrawableListClickListener(this));
	}

	/**
	 * A fresh chooser view is built on every call, so the tick matches selectedIndex at the moment
	 * of opening. The close button needs no listener because each tile click saves immediately.
	 */
	static void showDialog(DrawableListPreference owner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
		View chooserView = owner.createChooserView();
		builder.setView(chooserView);
		builder.setTitle(owner.getTitle());
		builder.setPositiveButton(R.string.close, null);
		builder.create().show();
	}
	
 	private View createChooserView() {
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		Resources res = getContext().getResources();
		int mainPadding = (int)res.getDimension(R.dimen.settings_chooser_dialog_padding);
		mainLayout.setPadding(mainPadding, mainPadding, mainPadding, mainPadding);
		
		int imageSize = itemSize;
		int padding	= (int)res.getDimension(R.dimen.settings_chooser_dialog_item_margin);
		int imagePadding = (int)res.getDimension(R.dimen.settings_chooser_dialog_item_margin);
		
		LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(imageSize, imageSize);
		imageViewLP.setMargins(padding, padding, padding, padding);
		imageViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		
		// drawables must already be set through setDrawables. Each tile shows its drawable as the
		// background, so the tick image can sit on top as the foreground.
		for (int i = 0; i < drawables.length; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(imageViewLP);
			imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
			final Drawable drawable = drawables[i];
			AppUtils.setBackground(imageView, drawable);
			mainLayout.addView(imageView);
			// Only the tile at the stored index starts ticked, and selectedView then points at the
			// tile whose tick the click handler clears.
			if (i == selectedIndex) {
				selectedView = imageView;
				selectedView.setImageResource(R.drawable.green_tick);
			}
			final int id = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("CommitPrefEdits")
				@Override
				public void onClick(View view) {
					if (selectedView != null) {
						selectedView.setImageDrawable(null);
					}
					selectedView = (ImageView)view;
					selectedView.setImageResource(R.drawable.green_tick);
					// commit writes synchronously. The stored value is the tile position, so it
					// only has meaning against the same order of the drawables array.
					getSharedPreferences().edit().putInt(getKey(), id).commit();
					AppUtils.setBackground(previewView, drawable);
					selectedIndex = id;
					selectedDrawable = drawable;
				}
			});
		}
		return mainLayout;
	}
	
	/**
	 * selectedIndex must be a valid position in drawables, since that entry is read right away. If
	 * the row is already bound the preview updates now; otherwise onBindView applies it later.
	 */
	public final void setDrawables(Drawable[] drawables, int selectedIndex) {
		this.drawables = drawables;
		this.selectedDrawable = this.drawables[selectedIndex];
		this.selectedIndex = selectedIndex;
		if (previewView != null) {
			updatePreview();
		}
	}
	
	private void updatePreview() {
		AppUtils.setBackground(previewView, selectedDrawable);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (view instanceof LinearLayout) {
			// A row can be bound more than once onto the same view. The class-object tag finds the
			// preview added by an earlier bind, so that preview is removed rather than stacked.
			View oldPreview = view.findViewWithTag(DrawableListPreference.class);
			if (oldPreview != null) {
				((ViewGroup)oldPreview.getParent()).removeView(oldPreview);
			}
			previewView = new ImageView(view.getContext());
			previewView.setTag(DrawableListPreference.class);
			previewView.setAdjustViewBounds(false);
			((LinearLayout)view).addView(previewView);
			// The layout params exist here because addView assigned default ones; they are then
			// resized to the square item size.
			ViewGroup.LayoutParams imageLP = previewView.getLayoutParams();
			imageLP.width = itemSize;
			imageLP.height = itemSize;
			previewView.setLayoutParams(imageLP);
		}
		if (selectedDrawable != null) {
			updatePreview();
		}
	}
}
