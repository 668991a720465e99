/*
 * Builds fixed, single-line, styled text once at construction, so no later call changes it. A bold
 * title gets its first two characters in red and the rest in the ARGB color 0xFF010101. A space
 * and the current year in black follow the title.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class ZalvaRioView extends TextView {

    public ZalvaRioView(Context context) {
        super(context);
        init();
    }

    public ZalvaRioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZalvaRioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        String title = "Gamewerk";
        Spannable spannable = new SpannableString(title);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // INCLUSIVE_EXCLUSIVE means text inserted at a span's start takes that color and text
        // inserted at its end does not, though this text is never edited after init.
        spannable.setSpan(new ForegroundColorSpan(0xFF010101), 2, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        StyleSpan span = new StyleSpan(Typeface.BOLD);
        // A flags value of 0 is accepted here, and the bold style covers the whole title but not
        // the year that follows.
        spannable.setSpan(span, 0, spannable.length(), 0);

        // The year comes from the device clock and time zone when the view is created and is not
        // updated while the view exists.
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String year = String.valueOf(c.get(Calendar.YEAR));

        Spannable yearSpan = new SpannableString(year);
        yearSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, year.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps the spans of each piece, so the colors and bold style carry into
        // the combined text.
        setText(TextUtils.concat(spannable, " ", yearSpan));
        setSingleLine(true);
    }
}
