/*
 * Shows a chat-user action popup: a name label plus four floating buttons for private message,
 * profile, ignore and cancel. The constructor inflates the layout, wires each button to report the
 * stored user name to the optional listener and then dismiss, and makes every button transparent.
 * show() must run before any action is useful, because it stores the user name, sizes the popup
 * from the measured label and button, and places it beside the anchor, flipping sideways or upward
 * near a screen edge. animateIn() then slides each button from one shared corner to its slot while
 * fading it in.
 */
package org.zalvario.games.longnards.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import org.zalvario.games.longnards.R;
import ui.popup.BasePopup;

public final class UserActionPopup extends BasePopup {

    /**
     * May stay null; the buttons then only dismiss the popup.
     */
    private UserActionListener userActionListener;

    public interface UserActionListener {
        void onViewProfile(String username);

        void onPrivateMessage(String username);

        void onIgnore(String username);
    }

    /**
     * Inflates the popup layout, finds its views and registers click callbacks for the
     * action buttons.
     */
    public UserActionPopup(Context context) {
        super(context);
        // The root layout and every button are looked up inside this inflated view, so the layout
        // must contain all the ids used below.
        contentView = View.inflate(context, R.layout.aa_chat_popup_layout, null);
        mRootLayout = (RelativeLayout) contentView.findViewById(R.id.aa_popup_relative_layout);
        setContentView(contentView);

        userNameView = (TextView) mRootLayout.findViewById(R.id.aa_popup_user_text_view);

        privateButton = (FloatingActionButton) mRootLayout
                .findViewById(R.id.aa_popup_private_button);
        privateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mUsername is set only by show(), so a click before any show() reports nothing
                // and just closes the popup.
                if (userActionListener != null && mUsername != null) {
                    userActionListener.onPrivateMessage(mUsername);
                }
                popupWindow.dismiss();
            }
        });
        // Each action button starts fully transparent so that the alpha(1f) step in animateIn()
        // fades it in each time the popup is shown.
        privateButton.setAlpha(0);

        profileButton = (FloatingActionButton) mRootLayout
                .findViewById(R.id.aa_popup_profile_button);
        profileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userActionListener != null && mUsername != null) {
                    userActionListener.onViewProfile(mUsername);
                }
                popupWindow.dismiss();
            }
        });
        profileButton.setAlpha(0);

        ignoreButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_ignore_button);
        ignoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userActionListener != null && mUsername != null) {
                    userActionListener.onIgnore(mUsername);
                }
                popupWindow.dismiss();
            }
        });
        ignoreButton.setAlpha(0);

        cancelButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        cancelButton.setAlpha(0);

        // getDimension returns pixels, matching the pixel offsets computed in show().
        popupMargin = (int) context.getResources().getDimension(
                R.dimen.global_chat_popup_margin_login);
    }

    private static boolean isPreHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Selected user name and the popup's views
     */
    String mUsername;

    TextView userNameView;

    FloatingActionButton profileButton;

    FloatingActionButton ignoreButton;

    FloatingActionButton privateButton;

    FloatingActionButton cancelButton;

    RelativeLayout mRootLayout;

    /**
     * width, height and margin of popUp in PX
     */
    int popupWidth;

    int popupHeight;

    int popupMargin;

    /**
     * Slides a view from (fromX, fromY) to (toX, toY) while fading it in.
     */
    private void animateIn(final View anchorView, int fromX, int fromY, final int toX,
            final int toY) {
        // On these versions the button's resting place is held in its layout margins, so they are
        // cleared first to keep the animation relative to the popup's top-left corner.
        if (isPreHoneycomb()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
            lp.topMargin = 0;
            lp.leftMargin = 0;
            anchorView.setLayoutParams(lp);
        }

        anchorView.setTranslationX(fromX);
        anchorView.setTranslationY(fromY);

        // Every button runs for 300 ms with ease-in-out, so the four buttons started together in
        // show() move in step.
        anchorView.animate()
                .setDuration(300)
                .translationX(toX)
                .translationY(toY)
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The final offset is moved from the translation into the margins, and the
                        // translation is then reset so the button is not shifted twice.
                        if (isPreHoneycomb()) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
                            lp.topMargin = toY;
                            lp.leftMargin = toX;
                            anchorView.setLayoutParams(lp);

                            anchorView.setTranslationX(0);
                            anchorView.setTranslationY(0);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }).start();
    }

    public void setUserActionListener(UserActionListener listener) {
        userActionListener = listener;
    }

    /**
     * Shows the popup for the given user next to the anchor view.
     *
     * @param anchorCenterX horizontal screen position the user name is centered on
     */
    public void show(View anchorView, String pUserName, int anchorCenterX) {
        prepare();

        userNameView.setText(pUserName);
        mUsername = pUserName;
        // The measured sizes feed the popup size below; the private button stands in for all four
        // buttons, which are assumed to share its size.
        userNameView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privateButton.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int nameWidth = userNameView.getMeasuredWidth();
        int oneButtonWidth = privateButton.getMeasuredWidth();
        // Leaves room for the name plus 1.3 button widths, but never less than three buttons wide;
        // a 200 px name and 100 px buttons give max(330, 300) = 330 wide and 200 high.
        int gap = (int) (nameWidth + oneButtonWidth * 1.3f);
        popupWidth = Math.max(gap, oneButtonWidth * 3);
        popupHeight = oneButtonWidth * 2;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(popupWidth, popupHeight);
        mRootLayout.setLayoutParams(frameParams);
        mRootLayout.requestLayout();

        // Only the anchor's vertical centre is used, to line the name up with it.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(),
                location[1] + anchorView.getHeight());

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int userNameViewWidth = userNameView.getMeasuredWidth();
        int userNameViewHeight = userNameView.getMeasuredHeight();
        int btnWidth = privateButton.getMeasuredWidth();
        int btnHeight = privateButton.getMeasuredHeight();

        // all buttons slide out from this common start point
        int animStartX;
        int animStartY;

        int profileLeft;
        int profileTop;

        int ignoreLeft;
        int ignoreTop;

        int privateLeft;
        int privateTop;

        int cancelLeft;
        int cancelTop;

        // Centres the name on anchorCenterX, then keeps it 10 px inside the screen if it would
        // spill over the left or right edge.
        int popupX = anchorCenterX - userNameViewWidth / 2;
        if (popupX < 0) {
            popupX = 10;
        } else if (popupX + userNameViewWidth > screenWidth) {
            popupX = screenWidth - userNameViewWidth - 10;
        }

        int nameY = anchorRect.centerY() - userNameViewHeight / 2;

        int popupLeft;
        int popupTop;

        // If the popup would run past the right edge, it grows leftward so its right edge meets
        // the name's right edge. With a 1080 px screen, popupX 800, name 200 and popup 330, the
        // name shifts to 130 inside the popup and popupX becomes 670, so the name still ends at
        // 1000.
        if (popupX + popupWidth > screenWidth) {
            popupLeft = popupWidth - userNameViewWidth;
            popupX = popupX + userNameViewWidth - popupWidth;

            // In the flipped layout the buttons start from the top-right corner and fill the left
            // side, with private and cancel sharing column 0; otherwise they start at the top-left
            // corner and fill the right side.
            animStartX = popupWidth - btnWidth;
            privateLeft = 0;
            cancelLeft = 0;
            profileLeft = btnWidth;
            ignoreLeft = 2 * btnWidth;
        } else {
            popupLeft = 0;
            animStartX = 0;
            privateLeft = popupWidth - btnWidth;
            cancelLeft = popupWidth - btnWidth;
            profileLeft = popupWidth - 2 * btnWidth;
            ignoreLeft = popupWidth - 3 * btnWidth;
        }

        // By default the name sits popupMargin below the popup's top, and the buttons fill the
        // bottom row, except private, which stays in the top row beside the name.
        int popupY = nameY - popupMargin;

        // If the popup would pass the bottom edge, it grows upward so the name ends popupMargin
        // above the popup's bottom. The buttons then start from the bottom row, private stays
        // there, and the other three move to the top row.
        if (popupY + popupHeight > screenHeight) {
            popupTop = popupHeight - userNameViewHeight - popupMargin;
            popupY = nameY + userNameViewHeight - popupHeight + popupMargin;

            animStartY = popupHeight - btnHeight;
            privateTop = popupHeight - btnHeight;
            cancelTop = 0;
            profileTop = 0;
            ignoreTop = 0;
        } else {
            popupTop = popupMargin;
            animStartY = 0;
            privateTop = 0;
            cancelTop = popupHeight - btnHeight;
            profileTop = popupHeight - btnHeight;
            ignoreTop = popupHeight - btnHeight;
        }

        // The name is placed with a translation rather than layout params, so it moves with the
        // popup's internal offset.
        userNameView.setTranslationX(popupLeft);
        userNameView.setTranslationY(popupTop);
        // The popup is shown before the buttons animate, so they slide in inside a visible window.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, popupY);
        animateIn(privateButton, animStartX, animStartY, privateLeft, privateTop);
        animateIn(cancelButton, animStartX, animStartY, cancelLeft, cancelTop);
        animateIn(profileButton, animStartX, animStartY, profileLeft, profileTop);
        animateIn(ignoreButton, animStartX, animStartY, ignoreLeft, ignoreTop);
    }
}
