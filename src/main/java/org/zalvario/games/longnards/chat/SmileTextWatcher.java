/*
 * Treats each smile in an EditText as one unit. insertSmile replaces the selection with the
 * smile's text code and covers that code with a scaled ImageSpan. The constructor registers this
 * watcher on the field. beforeTextChanged records every smile span that overlaps the range about
 * to be replaced. afterTextChanged then removes each recorded span and deletes the text it still
 * covers, so editing any part of a smile erases the whole code.
 */
package org.zalvario.games.longnards.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;

public final class SmileTextWatcher implements TextWatcher {

    private final ArrayList<ImageSpan> smileSpans = new ArrayList<ImageSpan>();
    private final EditText editText;

    /**
     * Float read from a dimension resource and multiplied into the drawable's intrinsic width and
     * height.
     */
    private final float smileScale;

    public SmileTextWatcher(EditText editText, Resources resources) {
        this.editText = editText;
        this.editText.addTextChangedListener(this);

        TypedValue tmp = new TypedValue();
        resources.getValue(R.dimen.smile_size_koef, tmp, true);

        smileScale = tmp.getFloat();
    }

    public void insertSmile(String smile, int resource) {
        Drawable d = editText.getResources().getDrawable(resource);
        d.setBounds(0, 0,
                (int) (d.getIntrinsicWidth() * smileScale),
                (int) (d.getIntrinsicHeight() * smileScale));
        ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);

        // The selection ends can come in either order, so min and max give a forward range. With
        // no selection, both equal the cursor and the code is inserted there.
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        Editable editable = editText.getEditableText();
        editable.replace(start, end, smile);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the smile out of its span.
        editable.setSpan(span, start, start + smile.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        final Editable editable = editText.getEditableText();

        // The list is copied and cleared before any deletion because editable.delete fires this
        // watcher again. The nested call then finds an empty list, and this loop runs over a copy
        // the nested call cannot change.
        final ArrayList<ImageSpan> spans = new ArrayList<ImageSpan>(smileSpans);
        smileSpans.clear();
        for (final ImageSpan span : spans) {
            final int start = editable.getSpanStart(span);
            final int end = editable.getSpanEnd(span);
            editable.removeSpan(span);
            // If the replaced text covered the whole span, the span has collapsed to start == end
            // and there is nothing left to delete. For example, erasing one character of a
            // four-character code leaves three spanned characters, which are deleted here.
            if (start != end) {
                editable.delete(start, end);
            }
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s,
            final int start, final int count, final int after) {
        if (count > 0) {
            // Remember smile spans touched by the replaced range so that
            // afterTextChanged removes them together with their text.

            final int end = start + count;
            final Editable editable = editText.getEditableText();

            final ImageSpan[] spans = editable.getSpans(start, end,
                    ImageSpan.class);
            for (final ImageSpan span : spans) {
                final int spanStart = editable.getSpanStart(span);
                final int spanEnd = editable.getSpanEnd(span);
                // getSpans also returns spans that only touch the edges of the range, and this
                // check keeps only real overlaps. For example, a span from 5 to 9 is kept for a
                // replaced range of 8 to 10 but not for 9 to 11.
                if (spanStart < end && spanEnd > start) {
                    smileSpans.add(span);
                }
            }
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

}
