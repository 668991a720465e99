/*
 * Shows a seek bar for a chat font size in pixels, together with a sample text that previews the
 * size, shadow, background colour and typeface. The seek bar's zero position maps to the minimum
 * size from resources, and every move stores the new size under the preference key. The setters
 * for shadow, colour and typeface record their values and apply them to the sample only when it
 * exists. onBindView reapplies them, so calls made before binding take effect later. Subclasses
 * can change the default and the load step through getDefaultSize and loadValue.
 */
package org.zalvario.games.longnards.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.chat.MessageColorResolver;

public class FontSizePreference extends Preference {
	
	int minFontSize;
	private int maxFontSize;
	protected int fontSize;
	private SeekBar seekBar;
	private boolean shadowEnabled;
	private MessageColorResolver colors;
	private int colorIndex;
	protected TextView sampleText;
	private Typeface typeface;

	public FontSizePreference(Context c, AttributeSet a, int d) {
		super(c, a, d);
		init();
	}
	
	public FontSizePreference(Context c, AttributeSet a) {
		super(c, a);
		init();
	}
	
	public FontSizePreference(Context c) {
		super(c);
		init();
	}
	
	private void init () {
		setLayoutResource(R.layout.aa_settings_font_size_layout);
		colors = new MessageColorResolver(getContext().getResources());
	}
	
	public final void setShadowEnabled(boolean shadowEnabled) {
		this.shadowEnabled = shadowEnabled;
		if (sampleText != null) {
			if (shadowEnabled) {
				// Radius 2 with a 2-pixel offset down and to the right, in opaque black; a radius
				// of 0 removes the shadow.
				sampleText.setShadowLayer(2, 2, 2, 0xff000000);
			} else {
				sampleText.setShadowLayer(0, 0, 0, 0);
			}
		}
	}
	
	public final void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
		// colorIndex serves as a resource id for the background and as the key for the text
		// colour; 0 leaves the sample as it is.
		if (sampleText != null && colorIndex != 0) {
			sampleText.setBackgroundResource(this.colorIndex);
			sampleText.setTextColor(colors.getDefaultColor(this.colorIndex));
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Resources res = getContext().getResources();
		minFontSize = (int)res.getDimension(R.dimen.settings_chat_font_size_min);
		maxFontSize = (int)res.getDimension(R.dimen.settings_chat_font_size_max);
		loadValue();
		seekBar = (SeekBar)view.findViewById(R.id.settings_font_size_seek_bar);
		// Progress runs from 0 to max minus min. With min 12 and max 30 the bar spans 0 to 18, a
		// stored 20 sets progress 8, and progress 15 means size 27.
		seekBar.setMax(maxFontSize - minFontSize);
		seekBar.setProgress(fontSize - minFontSize);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every step, including intermediate positions during a drag, writes the size with
				// apply.
				setFontSize(minFontSize + progress);
			}
		});
		sampleText = (TextView)view.findViewById(R.id.settings_font_size_sample);
		// The sizes come from getDimension in pixels, so the unit is pixels rather than scaled
		// points.
		sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		setShadowEnabled(shadowEnabled);
		setColorIndex(colorIndex);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	protected int getDefaultSize(Resources r) {
		return (int)r.getDimension(R.dimen.settings_chat_font_size_default);
	}

	protected void loadValue() {
		fontSize = getSharedPreferences().getInt(getKey(), getDefaultSize(getContext().getResources()));
	}

	protected void setFontSize(int size) {
		sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		getSharedPreferences().edit().putInt(getKey(), size).apply();
	}

	public final void setTypeface(Typeface typeFace) {
		this.typeface = typeFace;
		if (sampleText != null) {
			sampleText.setTypeface(typeFace);
		}
	}
}
