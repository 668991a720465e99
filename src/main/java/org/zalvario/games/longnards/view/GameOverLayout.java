/*
 * Shows the end-of-game overlay: a title, a footer, an optional rating line, a win or lose crown
 * image, up to six achievement labels, a close button and a new-game button. init inflates the
 * layout and keeps the overlay hidden with its OpenGL glow surface paused. show stores the texts
 * and result, refreshes the views through updateViews, plays the win or lose sound on first
 * appearance and fades in the labels built by setAchievements. The glow surface is resumed only
 * for a win and is paused on hide, on a loss and in onPause, and its visibility follows the
 * overlay's through the setVisibility override. saveState and restoreState carry the displayed
 * values across a Bundle with matching string keys.
 */
package org.zalvario.games.longnards.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.ads.InterstitialAdHelper;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.openGL.GameOverGlow;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.settings.FontManager;

public class GameOverLayout extends FrameLayout {

    private ImageView centerImage;
    private View glowView;
    private View woodLayout;
    private Button closeButton;
    private Button newGameButton;
    private GameOverListener listener;
    private GridLayout messagesLayout;
    /**
     * Read by init to set the button's visibility and written by saveState and restoreState. The
     * hide and show methods update it only while the button has not been looked up yet.
     */
    private boolean isNewGameButtonVisible = true;
    /**
     * A two-element buffer reused by onLayout for getLocationOnScreen, holding x and then y, so
     * each layout pass avoids a new array.
     */
    private int[] location = new int[2];
    private boolean isWin;
    private String titleText;
    private String footerText;
    private String ratingText;
    private TextView mTitleTextView;
    private TextView footerView;
    private Typeface typeface;
    private GLSurfaceView glowSurface;
    private TextView ratingView;

    public GameOverLayout(Context context) {
        super(context);
        init();
    }

    public GameOverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameOverLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Pushes the stored fields into the views. The rating line is made INVISIBLE rather than GONE
     * when its text is null or empty, so the layout keeps its space.
     */
    private void updateViews() {
        mTitleTextView.setText(titleText);
        footerView.setText(footerText);
        ratingView.setText(ratingText);
        if(TextUtils.isEmpty(ratingText)){
            ratingView.setVisibility(INVISIBLE);
        }else{
            ratingView.setVisibility(VISIBLE);
        }
        if (isWin) {
            glowSurface.setVisibility(VISIBLE);
            glowView.setVisibility(VISIBLE);
            centerImage.setImageResource(R.drawable.game_over_crown_win);
            // The glow renderer only runs while the result is a win, so a loss stops its GL work.
            glowSurface.onResume();
        } else {
            glowSurface.setVisibility(GONE);
            glowView.setVisibility(INVISIBLE);
            centerImage.setImageResource(R.drawable.game_over_crown_lose);
            glowSurface.onPause();
        }

    }

    private void init() {
        long startedTime = System.currentTimeMillis();

        typeface = FontManager.getInstance().getTypeface("Olympia");

        // Inflated with no parent and then added, so the inflated root becomes this FrameLayout's
        // only child.
        View view = inflate(getContext(), R.layout.gameover_dialog_layout, null);
        addView(view);

        mTitleTextView = (TextView) view.findViewById(R.id.game_over_title_top);
        mTitleTextView.setTypeface(typeface);
        footerView = (TextView) view.findViewById(R.id.game_over_title_bottom);
        footerView.setTypeface(typeface);

        centerImage = (ImageView) view.findViewById(R.id.game_over_center_image);

        glowSurface = (GLSurfaceView) view.findViewById(R.id.game_over_glow_surface);
        // The glow is drawn with an OpenGL ES 2 context on an 8-bit RGBA surface with a 16-bit
        // depth buffer and no stencil. It is placed on top with a translucent pixel format so it
        // blends over the layout beneath.
        glowSurface.setEGLContextClientVersion(2);
        GameOverGlow gameOverGlow = new GameOverGlow(getContext());
        glowSurface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glowSurface.setZOrderOnTop(true);
        glowSurface.getHolder().setFormat(PixelFormat.RGBA_8888);
        glowSurface.setRenderer(gameOverGlow);

        glowView = view.findViewById(R.id.game_over_glow);

        closeButton = (Button) view.findViewById(R.id.game_over_close);
        closeButton.setTypeface(typeface);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCloseClicked();
            }
        });

        newGameButton = (Button) view.findViewById(R.id.game_over_new_game);
        newGameButton.setTypeface(typeface);
        newGameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown only when the dump-stored setting is false, and it is
                // shown before the listener reacts.
                if(!AppSettings.getInstance().isDumpStored()){
                    // The cast requires this view's context to be an Activity; any other context
                    // throws ClassCastException on this click.
                    InterstitialAdHelper.getInstance().showAd((Activity) getContext());
                }
                if (listener != null) listener.onNewGameClicked();
            }
        });
        newGameButton.setVisibility(isNewGameButtonVisible ? VISIBLE : GONE);

        ratingView = (TextView) view.findViewById(R.id.game_over_change_rating);
        ratingView.setTypeface(typeface);

        // The overlay starts hidden with rendering paused, so nothing draws until show is called.
        setVisibility(INVISIBLE);
        glowSurface.onPause();

        // Swallow clicks so they do not reach views underneath
        findViewById(R.id.game_over_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        messagesLayout = (GridLayout) view.findViewById(R.id.game_over_top_messages_layout);

        woodLayout = view.findViewById(R.id.game_over_wood_layout);

        AppLog.info("GameOverFragment", "init finished in " + (System.currentTimeMillis() - startedTime));
    }


    public final void hideNewGameButton() {
        if (newGameButton != null) {
            newGameButton.setVisibility(GONE);
        } else {
            isNewGameButtonVisible = false;
        }
    }


    public final void showNewGameButton() {
        if (newGameButton != null) {
            newGameButton.setVisibility(VISIBLE);
        } else {
            isNewGameButtonVisible = true;
        }
    }


    /**
     * Pausing before hiding stops the GL thread from rendering while the overlay is not on screen.
     */
    public final void hide() {
        glowSurface.onPause();
        glowSurface.setVisibility(GONE);
        setVisibility(INVISIBLE);
    }


    /**
     * Can be called again while the overlay is already visible to change its content; the
     * visibility check before setVisibility keeps repeat calls from playing the sound again.
     */
    public final void show(boolean isWin, String titleText, String footerText, String ratingText) {
        boolean wasVisible = getVisibility() == VISIBLE;
        setVisibility(VISIBLE);
        this.isWin = isWin;
        this.titleText = titleText;
        this.footerText = footerText;
        this.ratingText = ratingText;
        updateViews();
        if (!wasVisible) {
            if (this.isWin) {
                if(AppSettings.getInstance().isSoundWinEnabled()){
                    AppUtils.playSound(getContext(), R.raw.winner);
                }
            } else {
                if(AppSettings.getInstance().isSoundLoseEnabled()) {
                    AppUtils.playSound(getContext(), R.raw.looser);
                }
            }
        }
        // Every call restarts the fade-in. Child i fades to full opacity over 800 ms after a 300*i
        // ms delay, so the third label starts at 600 ms.
        for (int i = 0; i < messagesLayout.getChildCount(); i++) {
            View child = messagesLayout.getChildAt(i);
            child.animate().setDuration(800).setStartDelay(300 * i).alpha(1).start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (glowView.getVisibility() == VISIBLE) {
            woodLayout.getLocationOnScreen(location);
            int woodCenter = location[1] + woodLayout.getHeight() / 2;
            glowView.getLocationOnScreen(location);
            int glowCenter = location[1] + glowView.getHeight() / 2;
            if (woodCenter != glowCenter) {
                glowView.setTranslationY(woodCenter - glowCenter);
            }
        }
    }

    /**
     * The host must forward its lifecycle calls here, because a GLSurfaceView needs onPause and
     * onResume to stop and restart its render thread.
     */
    public final void onPause() {
        glowSurface.onPause();
    }

    public final void onResume() {
        // Rendering stays paused while the overlay is hidden, even when the host resumes.
        if (getVisibility() == VISIBLE) {
            glowSurface.onResume();
        }
    }

    /**
     * Rebuilds the grid of achievement labels, each starting at alpha 0 so that show fades it in.
     * A null or empty list leaves the grid empty.
     */
    public void setAchievements(@Nullable List<Achievement> achievements) {
        messagesLayout.removeAllViews();
        if (achievements == null || achievements.isEmpty()) {
            return;
        }
        // Extra entries are removed from the caller's list itself, keeping the first six.
        while (achievements.size() > 6) {
            achievements.remove(achievements.size() - 1);
        }

        if (achievements.size() <= 3) {
            messagesLayout.setColumnCount(1);
        } else if (achievements.size() <= 6) {
            messagesLayout.setColumnCount(2);
        } else {
            messagesLayout.setColumnCount(3);
        }

        int availableHeight;
        // Integer division sets the row count: 5 labels in 2 columns gives 2 rows, and 3 labels in
        // 1 column gives 3 rows.
        int rows = achievements.size() / messagesLayout.getColumnCount();
        // The band for labels grows with the row count: one row gets a seventh of the screen
        // height, two rows a fifth and three or more a quarter.
        switch (rows) {
            case 1:
                availableHeight = BoardRenderer.screenHeight / 7;
                break;
            case 2:
                availableHeight = BoardRenderer.screenHeight / 5;
                break;
            default:
                availableHeight = BoardRenderer.screenHeight / 4;
                break;
        }

        // With screenHeight 1080 and 4 labels there are 2 columns and 2 rows, so the band is 216
        // and each row is 108 px. Padding is then 21, text size 66 px and the icon 103 px square.
        int rowHeight = availableHeight / rows;
        for (Achievement achievement : achievements) {
            StrokeTextView twView = new StrokeTextView(getContext());
            messagesLayout.addView(twView);
            int gameCenterMessageColor = R.color.game_overlay_center_message_color;
            int gameCenterMessageColorLightBlue = R.color.game_overlay_center_message_border_color;
            Resources res = getResources();
            int padding = rowHeight * 4 / 20;
            int stokeSize = (int) res.getDimension(R.dimen.game_center_message_stroke_size);
            twView.setTypeface(FontManager.getInstance().getTypeface("Bernard"));
            twView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight - padding * 2);
            twView.setTextColor(res.getColor(gameCenterMessageColor));
            twView.setStrokeColor(res.getColor(gameCenterMessageColorLightBlue));
            twView.setStrokeColorPressed(res.getColor(gameCenterMessageColorLightBlue));
            twView.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight)));
            twView.setStrokeSize(stokeSize);
            twView.setGravity(Gravity.CENTER);
            twView.setBackgroundResource(R.drawable.glow_);
            twView.setPadding(padding, padding, padding, padding);
            twView.setText(achievement.getName());
            twView.setShadowLayer(stokeSize, 0, 0, 0);
            Drawable star = getResources().getDrawable(achievement.getIconRes());
            // The icon has fixed bounds, not its intrinsic size, so it scales with the row height;
            // setCompoundDrawables needs the bounds set first.
            star.setBounds(0, 0, rowHeight - 5, rowHeight - 5);
            twView.setCompoundDrawables(star, null, null, null);
            twView.setCompoundDrawablePadding(4);
            twView.setAlpha(0);
        }
        AppLog.debug("GameOverFragment", "setAchievements " + woodLayout.getTop() + " row height=" + rowHeight);
    }

    public void setListener(GameOverListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the GL surface in step with the overlay: it is VISIBLE only when the overlay is
     * VISIBLE and GONE for both INVISIBLE and GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == VISIBLE){
            glowSurface.setVisibility(VISIBLE);
        }else{
            glowSurface.setVisibility(GONE);
        }
    }

    /**
     * The key strings must match those read in restoreState.
     */
    public final void saveState(Bundle bundle) {
        bundle.putString("footer type key", footerText);
        bundle.putBoolean("is win key", isWin);
        bundle.putBoolean("is new game button key", isNewGameButtonVisible);
        bundle.putString("title key", titleText);
        bundle.putString("rating key", ratingText);
        bundle.putBoolean("visibility key", getVisibility() == VISIBLE);
    }

    /**
     * Keys absent from the bundle come back as null strings and false flags, which leaves the
     * overlay hidden with no win state. The views are refreshed only when it was visible, and that
     * refresh also resumes the glow for a win.
     */
    public final void restoreState(Bundle bundle) {
        footerText = bundle.getString("footer type key");
        isWin = bundle.getBoolean("is win key");
        isNewGameButtonVisible = bundle.getBoolean("is new game button key");
        titleText = bundle.getString("title key");
        ratingText = bundle.getString("rating key");
        boolean visible = bundle.getBoolean("visibility key");
        setVisibility(visible ? VISIBLE : INVISIBLE);
        if(visible){
            updateViews();
        }
    }

    public interface GameOverListener {
        void onNewGameClicked();

        void onCloseClicked();
    }
}
