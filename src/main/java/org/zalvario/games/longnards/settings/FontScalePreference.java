/*
 * Stores a font size as a scale relative to a base size in pixels. The base size comes from the
 * defaultValue dimension attribute, or from the list font size dimension when that attribute is
 * absent. loadValue turns the stored scale into a size, and setFontSize turns a size back into a
 * scale.
 */
package org.zalvario.games.longnards.settings;

import org.zalvario.games.longnards.R;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontScalePreference extends FontSizePreference {
    float baseSize;

    public FontScalePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readDefaultValue(attrs);
    }

    @Override
    protected int getDefaultSize(Resources r) {
        return (int)baseSize;
    }

    protected void readDefaultValue(AttributeSet attrs){
        int defaultValue = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "defaultValue",
                R.dimen.list_font_size);
        Resources r = getContext().getResources();
        baseSize = r.getDimension(defaultValue);
    }

    @Override
    protected void loadValue() {
        float scale = getSharedPreferences().getFloat(getKey(), 1f);
        // For example, a base of 20 with a saved scale of 1.5 gives 30; with no saved value the
        // scale is 1, giving the base.
        fontSize = (int)(baseSize * scale);
    }

    @Override
    protected void setFontSize(int size) {
        TextView view = sampleText;
        // Unit 0 is pixels, which matches the pixel value that getDimension returns.
        view.setTextSize(0, size);
        // The division is in float, so 30 over a base of 20 stores 1.5 rather than 1.
        float scale = size / baseSize;
        getSharedPreferences().edit().putFloat(getKey(), scale).apply();
    }

    public FontScalePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDefaultValue(attrs);
    }

    public FontScalePreference(Context context) {
        super(context);
    }
}
