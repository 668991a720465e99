/*
 * Base activity for the long nards game screen. It puts a board view, a game controller, a score
 * panel and a game-over overlay into one frame layout. Slide-menu actions, options-menu items,
 * back presses and dialog buttons all route to shared actions: new game, exit, undo and bug
 * report. Subclasses supply the controller through createController and the restart logic through
 * startNewGame. onResume dereferences gameView, controller and gameOverLayout without null checks,
 * so initGame must run first. State moves through save and restore calls on the controller, view
 * and overlay, and reports save a composite screenshot to a file before showing a send dialog or
 * uploading on a thread.
 */
package org.zalvario.games.longnards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.ads.InterstitialAdHelper;
import org.zalvario.games.longnards.bus.BusHelper;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.dialogs.SendLogsDialog;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.engine.ScorePanel;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.grafics.openGL.GameViewGL;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.view.GameOverLayout;
import org.zalvario.games.longnards.view.SlideMenu;

public abstract class AbstractGameActivity extends FragmentActivity
        implements AlertDialog2.AlertDialogListener, GameOverLayout.GameOverListener {

    /**
     * Item ids shared by onCreateOptionsMenu and onOptionsItemSelected; the switch needs them
     * distinct, and the gaps between the values play no part.
     */
    private static final int MENU_NEWGAME = 0;
    private static final int MENU_RULES = 2;
    private static final int MENU_EXITTOMENU = 3;
    private static final int MENU_OPTIONS = 5;
    private static final int MENU_DICE_STATS = 8;

    /**
     * Bundle from the last onSaveInstanceState. onResume reapplies it to the controller and view
     * and then clears it, so a given bundle is applied at most once there.
     */
    protected Bundle savedState;

    protected BoardView gameView;

    protected GameController controller;
    protected ScorePanel scoreTable;

    protected GameOverLayout gameOverLayout;
    protected FrameLayout frameLayout;

    /**
     * Makes onEvent send the automatic overflow report at most once per activity instance, however
     * many overflow events arrive.
     */
    private boolean reportSent;

    /**
     * Attached to the slide menu in onResume and detached in onPause and exitGame, so these
     * callbacks reach the activity only while it is resumed.
     */
    public SlideMenu.SlideMenuListener slideMenuListener = new SlideMenu.SlideMenuListener() {
        @Override
        public void showStatistic() {
            openDiceStats();
        }

        @Override
        public void cancel() {
            // Undo runs only when a controller exists and reports canUndo; otherwise the cancel
            // action does nothing.
            if (controller != null && controller.canUndo) {
                controller.undoMove();
            }
        }

        @Override
        public void exit() {
            showExitDialog();
        }

        @Override
        public void newGame() {
            showNewGameDialog();
        }

        @Override
        public void onDragStart() {
            onSlideMenuOpened();
        }

        @Override
        public void onDragEnd() {
            onSlideMenuClosed();
        }

        @Override
        public void report() {
            // Reports are rate limited. When sending is allowed, a confirmation dialog with id
            // dialog_report is shown, and its button lands in onDialogButtonClicked. Otherwise a
            // toast shows the minutes left before the next send.
            if (SendLogsDialog.canSendLogs()) {
                AlertDialog2.newOkDialogWithId(getString(R.string.report), getString(R.string.askforreport), R.id.dialog_report)
                        .show(getSupportFragmentManager(), "StyledAlertDialog");
            } else {
                String message = getString(R.string.send_logs_delay_error, String.valueOf(SendLogsDialog.minutesUntilNextSend()));
                Toast.makeText(AbstractGameActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void giveUp() {
            onGameRestartHook();
        }

        @Override
        public void sync() {
            // Delegates to onExtraBackPressed and ignores its boolean result; with the default
            // hook this does nothing.
            onExtraBackPressed();
        }

        @Override
        public void openSettings() {
            AbstractGameActivity.this.openSettings();
        }
    };

    /**
     * Runs the upload on a new plain thread so it stays off the UI thread; no reference to the
     * thread is kept, so it cannot be cancelled or joined.
     */
    private void sendReportInBackground(File filename, String comment) {
        SendLogsDialog.LogSendTask task = new SendLogsDialog.LogSendTask(comment, getApplicationContext(), filename);
        new Thread(task).start();
    }

    /**
     * Reuses the dialog's arguments bundle if one exists, so earlier arguments survive; the
     * screenshot file travels under the key "Screenshot file".
     */
    final void showLogSenderDialog(File fileName) {
        SendLogsDialog dialog = new SendLogsDialog();
        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("Screenshot file", fileName);
        dialog.setArguments(args);

        dialog.show(getSupportFragmentManager(), "LogSenderDialog");
    }

    /**
     * Order matters here. Preferences load before the view is built, the controller is created
     * from the view and then set back into it, and the score panel becomes the controller's UI
     * listener. The game-over overlay is added last, so it sits above the board in the frame.
     */
    protected final void initGame(Bundle savedInstanceState) {
        frameLayout = (FrameLayout)findViewById(R.id.gameFrameLayout);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.loadPreferences(preferences);

        gameView = GameSettings.getInstance().createGameView(frameLayout, this);

        controller = createController(gameView);
        gameView.setController(controller);
        scoreTable = new ScorePanel(findViewById(R.id.score_lay));
        // Default names are the localized player heading followed by 1 and 2.
        scoreTable.setNames(getResources().getString(R.string.tableheadplayer) + " 1",
                getResources().getString(R.string.tableheadplayer) + " 2");
        controller.setUiListener(scoreTable);

        gameOverLayout = new GameOverLayout(this);
        gameOverLayout.setListener(this);
        frameLayout.addView(gameOverLayout);

        // A fresh start resets the controller and hides the overlay; a recreated activity restores
        // overlay, controller and view from the same bundle instead.
        if (savedInstanceState == null) {
            controller.reset();
            gameOverLayout.hide();
        }
        else {
            gameOverLayout.restoreState(savedInstanceState);
            controller.restoreFromBundle(savedInstanceState);
            gameView.restoreState(savedInstanceState);
        }
    }

    public final void openDiceStats() {
        Intent intent = new Intent();
        intent.setClass(this, DiceStat.class);
        startActivity(intent);
    }

    public final void openSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * The top strip depends on isDumpStored: when true, a status layout whose score_lay view gets
     * the status height; otherwise an ad layout sized to the ad height. The int cast truncates the
     * pixel dimension, so for example 48.7 becomes 48.
     */
    protected final void inflateTopLayout() {
        ViewStub viewStub = (ViewStub)findViewById(R.id.game_top_layout_stub);
        int layoutId;
        int viewId;
        int height;
        if (AppSettings.getInstance().isDumpStored()) {
            height = (int)getResources().getDimension(R.dimen.game_status_layout_height);
            layoutId = R.layout.game_top_status_layout;
            viewId = R.id.score_lay;
        }
        else {
            height = (int)getResources().getDimension(R.dimen.ad_height);
            layoutId = R.layout.game_top_ad_layout;
            viewId = R.id.game_top_layout;
        }
        // setLayoutResource must precede inflate; after inflation the stub is replaced, so the new
        // view is looked up by its own id.
        viewStub.setLayoutResource(layoutId);
        viewStub.inflate();
        View view = findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onDialogButtonClicked(int id, Bundle extra) {
        switch(id) {
            case R.id.dialog_exit:
                exitGame();
                break;
            case R.id.dialog_new_game:
                startNewGame();
                break;
            case R.id.dialog_report:
                // The GL board returns its frame through a callback, and the other layers are
                // captured as views and stacked on top of that frame.
                if (gameView instanceof GameViewGL) {
                    final GameViewGL gameViewGL = (GameViewGL)gameView;
                    gameViewGL.captureScreenshot(new GameViewGL.ScreenshotCallback() {
                        @Override
                        public void onCaptured(Bitmap screenshot) {
                            AppLog.d("GameActivity", "onReport");
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            int width = dm.widthPixels;
                            int height = dm.heightPixels;
                            Bitmap topBar = AppUtils.captureView(findViewById(R.id.game_top_layout));
                            Bitmap overlay = AppUtils.captureView(gameViewGL.getOverlayView());
                            // Full-screen RGB_565 canvas. Later draws cover earlier ones: the top
                            // bar at the top; the GL frame and overlay bottom-aligned (height 1920
                            // and frame 1600 gives y 320); the no-internet banner at its window
                            // position; and last the game-over panel if it is visible.
                            Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(full);
                            canvas.drawBitmap(topBar, 0, 0, null);
                            canvas.drawBitmap(screenshot, 0, height - screenshot.getHeight(), null);
                            canvas.drawBitmap(overlay, 0, height - overlay.getHeight(), null);
                            Bitmap noInetBanner = null;
                            View banner = AbstractGameActivity.this.findViewById(R.id.web_activity_no_internet_banner);
                            if (banner != null) {
                                noInetBanner = AppUtils.captureView(banner);
                                int[] location = new int[2];
                                banner.getLocationInWindow(location);
                                canvas.drawBitmap(noInetBanner, location[0], location[1], null);
                            }

                            Bitmap gameOver = null;
                            if (gameOverLayout.getVisibility() == View.VISIBLE) {
                                gameOver = AppUtils.captureView(gameOverLayout);
                                canvas.drawBitmap(gameOver, 0, height - gameOverLayout.getHeight(), null);
                            }
                            // The composite goes to a file first, because only the file is handed
                            // on; every bitmap, the composite included, is then recycled before
                            // the dialog opens.
                            File filename = AppUtils.saveScreenshot(full);

                            screenshot.recycle();
                            topBar.recycle();
                            overlay.recycle();
                            if (noInetBanner != null) {
                                noInetBanner.recycle();
                            }
                            if (gameOver != null) {
                                gameOver.recycle();
                            }

                            full.recycle();
                            showLogSenderDialog(filename);
                        }
                    });
                }
                else {
                    // Without a GL board, the whole decor view is captured in one pass.
                    Bitmap full = AppUtils.captureView(getWindow().getDecorView().getRootView());
                    File filename = AppUtils.saveScreenshot(full);
                    showLogSenderDialog(filename);
                    full.recycle();
                }
                break;
        }

    }

    /**
     * Empty hooks called when the slide menu starts or ends a drag; subclasses override them as
     * needed.
     */
    protected void onSlideMenuOpened() {
    }
    protected void onSlideMenuClosed() {
    }
    /**
     * Default is false; onBackPressed here does not call it, and only the slide menu's sync action
     * does.
     */
    protected boolean onExtraBackPressed() {
        return false;
    }

    public abstract void startNewGame();
    /**
     * Called by the slide menu's give-up action; the default does nothing.
     */
    protected void onGameRestartHook() {}

    protected final void showNewGameDialog() {
        AlertDialog2.newOkDialogWithId(getString(R.string.newgame), getString(R.string.askfornewgame), R.id.dialog_new_game)
                .show(getSupportFragmentManager(), "StyledAlertDialog");
    }

    @Override
    public final void onNewGameClicked() {
        gameOverLayout.hide();
        startNewGame();
    }

    protected void showExitDialog() {
        AlertDialog2.newOkDialogWithId(getString(R.string.exit) ,getString(R.string.askfromexit), R.id.dialog_exit)
                .show(getSupportFragmentManager(), "StyledAlertDialog");
    }

    /**
     * Detaches the menu listener, idles the view and destroys the controller, then nulls both
     * fields. A second call therefore skips the teardown, and later null-checked callbacks see no
     * game.
     */
    public void exitGame() {
        if (gameView != null) {
            gameView.getSlideMenu().setListener(null);
            gameView.onIdle();
            gameView = null;
        }

        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        setResult(RESULT_OK);
        finish();
    }

    public final BoardView getGameView() { return gameView; }

    protected abstract GameController createController(BoardView initializer);

    /**
     * Shows the game over panel.
     */
    public final void showGameOver(boolean human, String mess, String subtitle, boolean ng, String statistics, List<Achievement> achievedAchievements) {
        // ng chooses whether the panel offers a new-game button. Achievements are set before show,
        // so they are in place when the panel appears.
        if (ng) {
            gameOverLayout.showNewGameButton();
        }
        else {
            gameOverLayout.hideNewGameButton();
        }
        gameOverLayout.setAchievements(achievedAchievements);
        gameOverLayout.show(human, mess, subtitle, statistics);
    }

    @Override public void onBackPressed() {
        AppLog.d(toString(), "onBackPressed");
        // Back goes through a priority order: close an open slide menu; else leave from a visible
        // game-over panel; else undo a move; else ask to exit.
        if (gameView != null && gameView.getSlideMenu().isOpen()) {
            gameView.getSlideMenu().close(true);
        }
        else if (gameOverLayout != null && gameOverLayout.getVisibility() == View.VISIBLE) {
            // The interstitial is shown only when isDumpStored is false, matching the ad load in
            // onResume.
            if (!AppSettings.getInstance().isDumpStored()) {
                InterstitialAdHelper.getInstance().showAd(this);
            }
            exitGame();
        }
        else if (controller != null && controller.canUndo) {
            controller.undoMove();
        }
        else {
            showExitDialog();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d(toString(), "onCreate");
        AppSettings.applyLanguage(getBaseContext());

        // requestWindowFeature must come before any content view is set, so subclasses set their
        // layout after this super call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Registration with the app bus is paired with the unregister in onDestroy.
        BusHelper.getInstance(this).register(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, MENU_NEWGAME, 0, getResources().getString(R.string.menu_newgame));
        item.setIcon(R.drawable.menu_newgame);
        item = menu.add(0, MENU_OPTIONS, 0, getResources().getString(R.string.menu_settings));
        item.setIcon(R.drawable.menu_settings);
        item = menu.add(0, MENU_DICE_STATS, 0, getResources().getString(R.string.menu_dicestat));
        item.setIcon(R.drawable.menu_newgame);
        item = menu.add(0, MENU_RULES, 0, getResources().getString(R.string.menu_rules));
        item.setIcon(R.drawable.menu_sponsor);
        item = menu.add(0, MENU_EXITTOMENU, 0, getResources().getString(R.string.menu_exittomenu));
        item.setIcon(R.drawable.menu_exit);
        // The items are added before the superclass result is returned, so they show alongside any
        // it adds.
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops any running piece animation before the controller is dropped with the activity.
        if (controller != null) {
            controller.cancelFishkaAnim();
        }
        BusHelper.getInstance(this).unregister(this);
    }

    /**
     * Called by the default EventBus because the method is named onEvent; it only fires between
     * the register in onResume and the unregister in onPause.
     */
    public void onEvent(Desc.FiskaOverflowEvent ew){
        if (!reportSent) {
            reportSent = true;
            sendSilentReport("AUTO >15 FISHKA ERROR REPORT");
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true; anything else falls through to the superclass result.
        boolean done = true;
        switch (item.getItemId()) {
            case MENU_NEWGAME:
                showNewGameDialog();
                break;
            case MENU_RULES:
                Intent intent = new Intent(this, GameRulesActivity.class);
                startActivity(intent);
                break;
            case MENU_OPTIONS:
                openSettings();
                break;
            case MENU_EXITTOMENU:
                showExitDialog();
                break;
            case MENU_DICE_STATS:
                openDiceStats();
                break;
            default:
                done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.d(toString(), "onPause");

        // The listener is cleared first, so slide-menu actions cannot reach a paused activity.
        if (gameView != null) {
            gameView.getSlideMenu().setListener(null);
        }

        if (gameView != null) {
            // The view is torn down on every pause; onResume brings it back by calling
            // gameView.onResume.
            gameView.onDestroy();
        }

        // Unlike the calls around it, this one has no null check, so gameOverLayout must already
        // exist, as initGame ensures.
        gameOverLayout.onPause();

        if (controller != null) {
            controller.onPause();
        }

        // Unregistering here stops overflow events while paused; onResume registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.d(toString(), "onResume");
        // Preferences are reloaded on each resume so changes made in the settings screen take
        // effect on return.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.loadPreferences(preferences);

        gameView.onResume();
        // Applies a bundle saved while the activity stayed alive, then clears it so the next
        // resume does not restore old state again.
        if (savedState != null) {
            controller.restoreFromBundle(savedState);
            gameView.restoreState(savedState);
            savedState = null;
        }
        controller.onResume();
        // The slide menu is shown or hidden on every resume according to the current setting.
        if (AppSettings.getInstance().isSlideMenuHidden()) {
            gameView.getSlideMenu().setVisibility(View.GONE);
        }
        else {
            gameView.getSlideMenu().setVisibility(View.VISIBLE);
        }
        gameOverLayout.onResume();

        gameView.getSlideMenu().setListener(slideMenuListener);

        // greenrobot EventBus throws if a subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // With isDumpStored the score layout follows the status-visibility setting; otherwise the
        // interstitial ad is preloaded for a later back press from the game-over panel.
        if (AppSettings.getInstance().isDumpStored()) {
            View scoreLayout = findViewById(R.id.score_lay);
            if (scoreLayout != null) {
                if (AppSettings.getInstance().isStatusVisible()) {
                    scoreLayout.setVisibility(View.VISIBLE);
                }
                else {
                    scoreLayout.setVisibility(View.GONE);
                }
            }
        }
        else {
            InterstitialAdHelper.getInstance().loadAd(this);
        }
        BusHelper.getInstance(this).resumeBus(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Controller, view and overlay all write into the one outState. The same object is also
        // kept in savedState for onResume to reapply.
        super.onSaveInstanceState(outState);
        controller.saveToBundle(outState);
        gameView.saveState(outState);
        this.savedState = outState;
        gameOverLayout.saveState(outState);
    }

    @Override
    public final void onCloseClicked() {
        AppLog.d(toString(), "exitToMainMenu");
        setResult(RESULT_OK);
        gameOverLayout.hide();
        exitGame();
    }

    public final FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * Builds the same composite screenshot as the report dialog path, but uploads at once with
     * message as the comment instead of asking the user.
     */
    protected final void sendSilentReport(final String message) {
        AppLog.d("GameActivity", "okhttp prepareReportSilent");
        if (gameView instanceof GameViewGL) {
            final GameViewGL gameViewGL = (GameViewGL)gameView;
            gameViewGL.captureScreenshot(new GameViewGL.ScreenshotCallback() {
                @Override
                public void onCaptured(Bitmap screenshot) {
                    AppLog.d("GameActivity", "onReport");
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    Bitmap topBar = AppUtils.captureView(findViewById(R.id.game_top_layout));
                    Bitmap overlay = AppUtils.captureView(gameViewGL.getOverlayView());
                    Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(full);
                    canvas.drawBitmap(topBar, 0, 0, null);
                    canvas.drawBitmap(screenshot, 0, height - screenshot.getHeight(), null);
                    canvas.drawBitmap(overlay, 0, height - overlay.getHeight(), null);
                    Bitmap noInetBanner = null;
                    View banner = AbstractGameActivity.this.findViewById(R.id.web_activity_no_internet_banner);
                    if (banner != null) {
                        noInetBanner = AppUtils.captureView(banner);
                        int[] location = new int[2];
                        banner.getLocationInWindow(location);
                        canvas.drawBitmap(noInetBanner, location[0], location[1], null);
                    }

                    Bitmap gameOver = null;
                    if (gameOverLayout.getVisibility() == View.VISIBLE) {
                        gameOver = AppUtils.captureView(gameOverLayout);
                        canvas.drawBitmap(gameOver, 0, height - gameOverLayout.getHeight(), null);
                    }
                    File filename = AppUtils.saveScreenshot(full);

                    screenshot.recycle();
                    topBar.recycle();
                    overlay.recycle();
                    if (noInetBanner != null) {
                        noInetBanner.recycle();
                    }
                    if (gameOver != null) {
                        gameOver.recycle();
                    }
                    // The upload thread gets only the saved file, so the composite bitmap can be
                    // recycled right after the thread starts.
                    sendReportInBackground(filename, message);
                    full.recycle();
                }
            });
        }
        else {
            // For a non-GL board the whole window is captured at once, saved, and uploaded in the
            // background before the bitmap is recycled.
            Bitmap full = AppUtils.captureView(getWindow().getDecorView().getRootView());
            File filename = AppUtils.saveScreenshot(full);
            sendReportInBackground(filename, message);
            full.recycle();
        }
    };
}
