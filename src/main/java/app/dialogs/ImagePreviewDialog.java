package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one image; a tap on the image closes the dialog. The view is made in onCreate, so
 * requestWindowFeature may still be called after setImage.
 */
public class ImagePreviewDialog extends Dialog {
    private Drawable image;
    private ImageView imageView;

    public ImagePreviewDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(getContext());
        // Lets the view's bounds follow the drawable's aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setImageDrawable(image);
        imageView.setOnClickListener(v -> dismiss());
        setContentView(imageView);
    }

    /**
     * Before onCreate the drawable is only stored and applied when the view is built; afterwards
     * it goes straight to the view.
     */
    public void setImage(Drawable image) {
        this.image = image;
        if (imageView != null)
            imageView.setImageDrawable(image);
    }
}
