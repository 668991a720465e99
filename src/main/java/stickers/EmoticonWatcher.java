/*
 * Makes emoticon images in an EditText act as single units. insertEmoticon replaces the selection
 * with a tag string and lays a scaled ImageSpan over it. When an edit touches such a span,
 * beforeTextChanged records it in emoticonSpans, and afterTextChanged removes the span together
 * with what is left of its tag text. The list carries state from one callback to the next, so it
 * relies on the platform calling them in that order.
 */
package stickers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;

import app.widget.MedalFormatter;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;

public class EmoticonWatcher implements TextWatcher {

    private final EditText editText;

    private final ArrayList<ImageSpan> emoticonSpans = new ArrayList<>();

    /**
     * Factor applied to each drawable's intrinsic size, read from the emoji_size dimension as a
     * plain float.
     */
    private final float emoticonScale;

    public EmoticonWatcher(EditText editText, Resources resources) {
        this.editText = editText;
        // Registering here sends every change to the field through this watcher, including changes
        // made by insertEmoticon.
        editText.addTextChangedListener(this);
        final TypedValue odlivka = new TypedValue();
        resources.getValue(R.dimen.emoji_size, odlivka, true);
        emoticonScale = odlivka.getFloat();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("EmoticonWatcher", "BEFOREw text:'"+s+"' start:" +start+"" +
                "  count:"+count+" after:"+after);
        if (count <= 0) {
            return;
        }
        int end = start + count;
        Editable msg = editText.getEditableText();
        ImageSpan[] spans = msg.getSpans(start, end, ImageSpan.class);

        for (ImageSpan span: spans) {
            int spanStart = msg.getSpanStart(span);
            int spanEnd = msg.getSpanEnd(span);

            // getSpans also returns spans that only touch the range. This check keeps true
            // overlaps: a span over 3..5 is skipped when deleting 5..6 but kept when deleting
            // 4..5.
            if (spanStart < end && spanEnd > start) {
                emoticonSpans.add(span);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("EmoticonWatcher", "onTextChanged text:'"+s+"' start:" +start+"" +
                "  count:"+count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("EmoticonWatcher", "AFTER text:'"+s+"'");
        Editable msg = editText.getEditableText();
        // An emoticon touched by the edit is removed as a whole
        if (emoticonSpans.size() > 0) {
            // Each call handles only the most recently recorded span.
            ImageSpan span = emoticonSpans.get(emoticonSpans.size() - 1);
            emoticonSpans.remove(emoticonSpans.size() - 1);

            int spanStart = msg.getSpanStart(span);
            int spanEnd = msg.getSpanEnd(span);

            msg.removeSpan(span);
            // If the span has already shrunk to nothing, there is no text left to delete.
            if (spanStart != spanEnd) {
                msg.delete(spanStart, spanEnd);
            }
        }
        MedalFormatter.format(msg);
    }

    public void insertEmoticon(String emoticonTag, int resource) {
        Resources resources = editText.getResources();
        Drawable emoticon = resources.getDrawable(resource);
        emoticon.setBounds(0, 0,
                (int)(emoticon.getIntrinsicWidth() * emoticonScale),
                (int)(emoticon.getIntrinsicHeight() * emoticonScale));

        ImageSpan span = new ImageSpan(emoticon, ImageSpan.ALIGN_BASELINE);

        // The two ends of the selection may come in either order, so they are put in order before
        // the replace.
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        Editable msg = editText.getEditableText();
        msg.replace(start, end, emoticonTag);
        // The span is exclusive on both ends, so text typed right beside the emoticon stays
        // outside it.
        msg.setSpan(span, start, start+emoticonTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
