/*
 * Shows a plain message dialog with a title, an optional leading icon and body text, plus one
 * confirm button that closes it. All content is captured by the constructor and applied in
 * onCreate, which also gives the window a rounded bitmap background and lets a touch outside the
 * dialog close it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.BitmapBackgroundDrawable;
import org.zalvario.games.longnards.R;

public class IconMessageDialog extends Dialog {
    private String title, message;
    private int iconRes;

    public IconMessageDialog(@NonNull Context context, String title, int iconRes, String message) {
        super(context);
        this.title = title;
        this.message = message;
        this.iconRes = iconRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_message_dialog);

        TextView titleView = (TextView) findViewById(R.id.message_title);
        titleView.setText(title);

        // An iconRes of 0 means no icon, and any compound drawables the layout put on the title
        // are cleared.
        if(iconRes == 0) {
            titleView.setCompoundDrawables(null, null, null, null);
        }else{
            Paint.FontMetrics metrics = titleView.getPaint().getFontMetrics();
            // The icon is sized to the full line height of the title font. FontMetrics.top is
            // negative, so for example bottom 5 and top -20 give 5 + 20 = 25, a square 25 by 25
            // pixel icon.
            int iconSize = (int) (metrics.bottom + (-metrics.top));
            Drawable drawable = getContext().getResources().getDrawable(iconRes);
            // setCompoundDrawables uses the drawable's own bounds rather than intrinsic size, so
            // without these bounds the icon would not be drawn at the computed size.
            drawable.setBounds(0, 0, iconSize, iconSize);
            titleView.setCompoundDrawables(drawable, null, null, null);
        }

        ((TextView) findViewById(R.id.message_body)).setText(message);

        View confirmButton = findViewById(R.id.message_confirm_button);
        // The shared message layout has a cancel button, but this dialog offers only confirm, so
        // cancel is removed from the layout entirely.
        findViewById(R.id.message_cancel_button).setVisibility(View.GONE);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Resources resources = getContext().getResources();

        Bitmap dialogBitmap = BitmapFactory.decodeResource(resources, R.drawable.dialog_background);
        // The corner dimension is truncated to whole pixels before it is handed to the background
        // drawable.
        int corners = (int) resources.getDimension(R.dimen.dialog_corner);
        BitmapBackgroundDrawable background = new BitmapBackgroundDrawable(dialogBitmap, corners, resources);
        getWindow().setBackgroundDrawable(background);
        setCanceledOnTouchOutside(true);
    }
}
