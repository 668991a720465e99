/*
 * Popup that shows a message together with six floating action buttons that fly out around it onto
 * an ellipse. The constructor inflates the layout, registers the buttons in a fixed order through
 * addButton, wires each one to a click listener class, and reads the screen size once. show stores
 * the message and clip text, sizes the container from the measured text and button sizes, places
 * the window on screen and starts the button animations. The static action methods are what those
 * listeners call; each reports the message to the Callback when both are set, and each dismisses
 * the window.
 */
package ui.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import app.widget.TagStore;

public class SharePopup extends BasePopup {

    /**
     * Receives the current message when the matching button is tapped; onCopy comes from the
     * secondary button, while the copy button writes clipText to the clipboard without calling
     * back.
     */
    public interface Callback {
        void onPrimary(String str);

        void onFavorite(String str);

        void onShare(String str);

        void onCopy(String str);
    }

    private int buttonHeight;
    private int buttonWidth;
    private Callback listener;

    private final FloatingActionButton primaryButton;
    private final FloatingActionButton secondaryButton;
    private final RelativeLayout container;
    private final TextView textView;
    /**
     * Holds the buttons in addButton order; the index sets each button's angle on the ellipse and
     * its start delay in show.
     */
    private final List<View> buttons = new ArrayList<>();

    /**
     * Pixel gap between the text row and the button row, read once from a dimension resource.
     */
    private final int spacing;
    private int textHeight;
    private int textWidth;
    private int totalHeight;
    private int totalWidth;
    /**
     * Captured in the constructor and never refreshed, so show keeps the popup within the screen
     * size from construction time.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * clipText is what copy writes, and message is what the callbacks and the tag store receive;
     * show sets both, and they stay null until the first show.
     */
    private String clipText;
    private String message;


    public SharePopup(Context context) {
        super(context);
        this.contentView = View.inflate(context, 2131492866, null);
        this.container = this.contentView.findViewById(2131296322);
        View inflate = this.contentView;
        this.contentView = inflate;
        this.popupWindow.setContentView(inflate);
        this.textView = this.container.findViewById(2131296323);
        // This first button keeps the default listener, so tapping it only closes the popup.
        addButton(2131296316);
        this.primaryButton = addButton(2131296318);
        // Each listener set below replaces the dismiss-only listener that addButton set.
        this.primaryButton.setOnClickListener(new ActionClickListener(this, 0));
        FloatingActionButton floatingActionButton = addButton(2131296321);
        floatingActionButton.setOnClickListener(new CallbackClickListener(this, 0));
        floatingActionButton = addButton(2131296319);
        floatingActionButton.setOnClickListener(new ItemClickListener(this, 0));
        addButton(2131296317).setOnClickListener(new ActionClickListener(this, 1));
        this.secondaryButton = addButton(2131296320);
        this.secondaryButton.setOnClickListener(new CallbackClickListener(this, 1));
        this.spacing = context.getResources().getDimensionPixelSize(2131165541);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    public static void copyToClipboard(SharePopup popup, View view) {
        // An empty or null clip text copies nothing, but the popup still closes; otherwise the
        // clip text is used as both the label and the content.
        if (!TextUtils.isEmpty(popup.clipText)) {
            ((ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(popup.clipText, popup.clipText));
        }
        popup.popupWindow.dismiss();
    }

    public static void favorite(SharePopup popup, View view) {
        // The tag is toggled even when no listener is set, and the window closes before the
        // callback runs.
        TagStore.getInstance().toggleTag(popup.context, popup.message);
        popup.popupWindow.dismiss();
        if (popup.listener != null && popup.message != null) {
            popup.listener.onFavorite(popup.message);
        }
    }

    public static void share(SharePopup popup, View view) {
        if (!(popup.listener == null || popup.message == null)) {
            popup.listener.onShare(popup.message);
        }
        popup.popupWindow.dismiss();
    }

    // every button starts hidden and closes the popup unless it gets its own listener
    private FloatingActionButton addButton(int resId) {
        FloatingActionButton fab = this.container.findViewById(resId);
        fab.setOnClickListener(new ItemClickListener(this, 1));
        fab.setAlpha(0);
        this.buttons.add(fab);
        return fab;
    }

    public static void secondaryAction(SharePopup popup, View view) {
        if (!(popup.listener == null || popup.message == null)) {
            popup.listener.onCopy(popup.message);
        }
        popup.popupWindow.dismiss();
    }

    public static void primaryAction(SharePopup popup, View view) {
        if (!(popup.listener == null || popup.message == null)) {
            popup.listener.onPrimary(popup.message);
        }
        popup.popupWindow.dismiss();
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Precondition: contentView must be set, which the constructor does. The text row ends up half
     * a gap above yPos, centred on xPos within the screen, with the buttons animating out of it.
     */
    public void show(View anchor, String message, int xPos, int yPos, String clipText) {
        this.clipText = clipText;
        if (this.contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(this.context.getResources()));
        // -2 is WRAP_CONTENT, for both width and height.
        this.popupWindow.setWidth(-2);
        this.popupWindow.setHeight(-2);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(this.contentView);
        this.textView.setText(message);
        this.message = message;
        this.textView.measure(-2, -2);
        this.secondaryButton.measure(-2, -2);
        this.textWidth = this.textView.getMeasuredWidth();
        this.textHeight = this.textView.getMeasuredHeight();
        this.buttonWidth = this.secondaryButton.getMeasuredWidth();
        this.buttonHeight = this.secondaryButton.getMeasuredHeight();
        // The container fits the text plus one button on each side and is never narrower than five
        // buttons: with text 200 px wide and buttons 56 px, max(200 + 112, 280) = 312.
        this.totalWidth = Math.max(this.textWidth + (this.buttonWidth * 2), this.buttonWidth * 5);
        // With text 40 px high, a 16 px gap and 56 px buttons, the height is 40 + 16 + 56 = 112.
        this.totalHeight = (this.textHeight + this.spacing) + this.buttonHeight;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.totalWidth, this.totalHeight);
        this.container.setLayoutParams(layoutParams);
        this.container.requestLayout();
        // The primary button's icon shows whether the message is already tagged, matching what
        // favorite will toggle.
        if (TagStore.getInstance().contains(this.message))
            this.primaryButton.setIcon(2131230797);
        else
            this.primaryButton.setIcon(2131230779);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // keep the popup horizontally on screen
        int x = xPos - (this.totalWidth / 2);
        // With xPos 100 and a width of 312, x = 100 - 156 = -56, which becomes 0.
        if (x < 0) {
            x = 0;
        } else {
            if (x + this.totalWidth > this.screenWidth)
                x = this.screenWidth - this.totalWidth;
        }
        // The top of the text row sits one text height plus half a gap above yPos: 1900 - 40 - 8 =
        // 1852 for yPos 1900.
        int y = (yPos - this.textHeight) - (this.spacing / 2);
        // If the window would run past the bottom, it is raised by the button band so the text
        // keeps its place: on a 1920 px screen, 1852 + 112 > 1920, so the window is shown at 1852
        // - 72 = 1780.
        this.popupWindow.showAtLocation(anchor, 0, x, y + this.totalHeight > this.screenHeight ? y - (this.totalHeight - this.textHeight) : y);
        // Both branches centre the text. totalWidth is at least textWidth plus two buttons, so the
        // else branch runs only when dx is exactly two button widths, and dx minus one button is
        // then its half: 312 - 200 = 112 gives 56, while a 100 px text gives a width of 280 and dx
        // = 180 / 2 = 90.
        int dx = this.totalWidth - this.textWidth;
        if (dx > this.buttonWidth * 2) {
            dx /= 2;
        } else {
            dx -= this.buttonWidth;
        }
        // when the popup would run off the bottom, the buttons go above the text
        boolean bottomHalf = y + this.totalHeight > this.screenHeight;
        // In that case the text moves down past the button band, by 112 - 40 = 72 px with the
        // numbers above.
        int dy = bottomHalf ? this.totalHeight - this.textHeight : 0;
        this.textView.setTranslationX((float) dx);
        this.textView.setTranslationY((float) dy);
        // the buttons fly out from the text onto an ellipse
        float radiusX = (((float) this.totalWidth) / 2.0f) - (((float) this.buttonWidth) / 2.0f);
        float radiusY = (((float) this.totalHeight) - ((float) this.textHeight)) - (((float) this.buttonHeight) / 2.0f);
        // pi times (radiusX + radiusY) approximates the ellipse's perimeter, so length is roughly
        // how many button widths fit around it and angle is the step per button: 172 × pi / 56 ≈
        // 9.65, so the angle is about 0.65 rad.
        double length = (double) (((radiusX + radiusY) * 3.1415927f) / ((float) this.buttonWidth));
        Double.isNaN(length);
        float angle = (float) (6.283185307179586d / length);
        // Every button starts at the centre of the text after the text's translation.
        Point textDest = new Point((this.textWidth / 2) + dx, (this.textHeight / 2) + dy);
        for (int i = 0; i < this.buttons.size(); i++) {
            double d = (double) radiusX;
            double d2 = (double) (((float) i) * angle);
            double cos = Math.cos(d2);
            Double.isNaN(d);
            Double.isNaN(d);
            Double.isNaN(d);
            // Button x is centred on the container: at i = 0 it is 128 + 156 - 28 = 256, so the
            // button's right edge meets the 312 px edge.
            dx = (int) (d * cos) + (this.totalWidth / 2);
            dx -= this.buttonWidth / 2;
            d = radiusY;
            double sin = Math.sin(d2);
            Double.isNaN(d);
            Double.isNaN(d);
            Double.isNaN(d);
            // y grows with the sine and is measured down from the top of the container.
            Point dest = new Point(dx, (int) (d * sin));
            // In the bottom case y is mirrored within the container: at i = 0 it becomes 112 - 0 -
            // 56 = 56.
            if (bottomHalf)
                dest.y = (this.totalHeight - dest.y) - this.buttonHeight;
            View view = this.buttons.get(i);
            view.setTranslationX((float) textDest.x);
            view.setTranslationY((float) textDest.y);
            // The buttons start transparent from addButton, so each one fades in while turning
            // once and moving out over 300 ms, starting 10 ms after the one before it.
            view.animate().setDuration(300).translationX((float) dest.x)
                    .translationY((float) dest.y)
                    .rotationBy(360.0f)
                    .alpha(1.0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setStartDelay((long) (i * 10)).start();
        }
    }
}
