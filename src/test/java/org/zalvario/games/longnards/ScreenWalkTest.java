/*
 * Walks the app's screens by synthetic touches, starting from the launcher intent, with an
 * in-process game server running for the login and lobby steps. Each screen passes through open,
 * which checks that the intent names the expected activity, builds it and checks its window with
 * usable. tap(View) sends a down and an up through the root view at the centre of the view's
 * visible part, and tap(Activity, int) also returns whatever intent that touch started. usable
 * walks the view tree, asserting size and on-screen placement for every clickable view and
 * non-empty text. Every step idles the main looper so that posted work finishes before the next
 * check.
 */
package org.zalvario.games.longnards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import longnards.server.GameServer;
import org.zalvario.games.longnards.inapp.InAppActivity;
import org.zalvario.games.longnards.rest.ui.LoginActivity;
import org.zalvario.games.longnards.rest.ui.RegistrationActivity;
import org.zalvario.games.longnards.rest.ui.WebActivity;
import org.zalvario.games.longnards.view.TabsLayoutView;

/**
 * The screens on a phone of 360 x 740 dp, drawn with native graphics, walked by touch from the
 * launcher. On each screen every control and text that shows has a size and lies on the screen
 * (rows of a list or scroll view have a size), and each touch lands on its view as a finger's
 * does and must do that view's job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    /**
     * Set once before the test and stopped after it, so every step of the walk talks to the same
     * server and user.
     */
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port, so the address is only known afterwards and
        // is passed on through the longnards.server system property.
        server = GameServer.start(0);
        System.setProperty("longnards.server", server.baseUrl());
        // The account that the login step enters later; the login must succeed for the lobby to
        // open.
        server.addUser("Walker", "secret7");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void screensWithinThreeTouchesOfTheStartAreUsable() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = open(launch, ez_main.class);

        Activity play = open(tap(main, R.id.main_menu_play), PlayMenuActivity.class);
        Activity game = open(tap(play, R.id.start_activity_w_bot_text), WAndroid.class);
        // The slide menu is opened before its window is checked, because usable skips a panel
        // while it is slid away.
        tap(game.findViewById(R.id.game_slide_menu_holder));
        assertTrue("the game menu opens", ((AbstractGameActivity) game).getGameView().getSlideMenu().isOpen());
        usable(game.getWindow().getDecorView());
        open(tap(play, R.id.start_activity_w_human_text), WHuman.class);
        // The Bluetooth adapter is switched on before its menu entry is tapped, and the tap must
        // then start BlueToothActivity.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity bluetooth = open(tap(play, R.id.start_activity_bt_text), BlueToothActivity.class);
        // The role dialog is looked up by its fragment tag and checked through its own window,
        // since it is not part of the activity's decor view.
        Dialog roles = ((DialogFragment) bluetooth.getFragmentManager().findFragmentByTag("BluetoothRoleDialog")).getDialog();
        usable(roles.getWindow().getDecorView());
        tap(roles.findViewById(R.id.bt_role_dialog_client));
        // The client role is started by the Bluetooth activity rather than by the play menu, so
        // its intent is taken from that activity's shadow and not from tap's return value.
        open(shadowOf(bluetooth).getNextStartedActivity(), DeviceListActivity.class);
        Activity login = open(tap(play, R.id.start_activity_new_server_test), LoginActivity.class);
        open(tap(login, R.id.idSignUpButton), RegistrationActivity.class);
        ((EditText) login.findViewById(R.id.editLogin)).setText("Walker");
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret7");
        tap(login.findViewById(R.id.idEnterButton));
        Intent lobbyIntent = null;
        // The login answer comes back from the server off the main thread, so this polls up to 200
        // times at 25 ms each (about 5 s), idling the looper each time so the posted result can
        // start the lobby. If nothing starts, lobbyIntent stays null and open fails with "nothing
        // started WebActivity".
        for (int i = 0; i < 200 && (lobbyIntent = shadowOf(login).getNextStartedActivity()) == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        Activity lobby = open(lobbyIntent, WebActivity.class);
        TabsLayoutView tabs = lobby.findViewById(R.id.web_activity_tabs);
        ViewPager pages = lobby.findViewById(R.id.web_activity_view_pager);
        // Tab titles and dividers alternate, so titles sit at even child indices and title i
        // selects page i / 2: for example, child 4 selects page 2.
        for (int i = 0; i < tabs.getChildCount(); i += 2) { // titles between dividers
            tap(tabs.getChildAt(i));
            assertEquals(i / 2, pages.getCurrentItem());
            Thread.sleep(200); // the page's request to the server
            usable(lobby.getWindow().getDecorView());
        }

        Activity settings = open(tap(main, R.id.main_menu_settings), SettingsActivity.class);
        // The dice entry has no id to look up, so it is found by its shown text. If no view shows
        // that text, textView returns null and tap fails on it.
        tap(textView(settings.getWindow().getDecorView(), settings.getString(R.string.settings_dice_select_name_new)));
        open(shadowOf(settings).getNextStartedActivity(), DiceSelectActivity.class);
        Activity stats = open(tap(main, R.id.main_menu_stats), GameStatActivity.class);
        open(tap(stats, R.id.stat_dice_stat), DiceStat.class);
        tap(stats.findViewById(R.id.stat_clear_stat));
        // The clear dialog has no id or tag, so it is taken as the most recent dialog shown.
        Dialog clear = ShadowDialog.getLatestDialog();
        assertTrue("the clear dialog shows", clear != null && clear.isShowing());
        usable(clear.getWindow().getDecorView());
        open(tap(main, R.id.main_menu_achievements), BotAchieveActivity.class);
        open(tap(main, R.id.main_menu_remove_ads), InAppActivity.class);
        open(tap(main, R.id.main_menu_rules), GameRulesActivity.class);
    }

    /** The screen that the intent starts, built and checked. */
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull("nothing started " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume and makes it visible. Idling
        // for a second then lets posted layout work finish before the window is checked.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        usable(activity.getWindow().getDecorView());
        return activity;
    }

    private static Intent tap(Activity activity, int id) {
        tap(activity.findViewById(id));
        // This pops the next intent the activity started, or returns null if the touch started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A finger's touch at the centre of the view's part on the screen, through its window. */
    private static void tap(View view) {
        Rect at = place(view);
        // intersect also clips the rectangle to the root's bounds, so the touch lands on the part
        // of the view that shows. For example, a 100 px wide view at x = -40 becomes 0..60, and it
        // is touched at x = 30.
        assertTrue(name(view) + " at " + at + " can't be touched", view.isShown() && !at.isEmpty()
                && at.intersect(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight()));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at.exactCenterX(), at.exactCenterY(), 0);
            // The events go through the root, so the hierarchy routes them as it would a finger's:
            // a view lying on top of the target gets the touch instead.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The rectangle is in window coordinates, the same ones used for the touch point and for the
     * root's bounds.
     */
    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Builds the label for failure messages from the class name, the resource entry name when the
     * view has a positive id, and the text for a TextView.
     */
    private static String name(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() > 0) {
            name += " " + view.getResources().getResourceEntryName(view.getId());
        }
        return view instanceof TextView ? name + " \"" + ((TextView) view).getText() + "\"" : name;
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given string, or null if there is none.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every shown control and text of the window has a size and lies on it. */
    private static void usable(View root) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        usable(root, new Rect(0, 0, root.getWidth(), root.getHeight()));
    }

    /**
     * Inside a list or scroll view, a row only needs a size. A pager's pages off the screen, and a
     * panel that code slides away (the game's menu), are checked once a touch brings them in.
     */
    private static void usable(View view, Rect window) {
        // Because && binds tighter than ||, a view is skipped with its whole subtree if it is not
        // VISIBLE, or is shifted sideways, or is a ViewPager page lying outside the window. A page
        // inside a scrolling row has no window and is always checked.
        if (view.getVisibility() != View.VISIBLE || view.getTranslationX() != 0 || window != null
                && !Rect.intersects(window, place(view)) && view.getParent() instanceof ViewPager) {
            return;
        }
        if (view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            // A null window means the view sits inside a list or scroll view, so only its size is
            // required.
            assertTrue(name(view) + " at " + place(view) + " is off the screen", window == null || window.contains(place(view)));
        }
        boolean scrolls = view instanceof AbsListView || view instanceof ScrollView;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Children of a list or scroll view get a null window, and that null passes down to
            // all of their descendants.
            usable(((ViewGroup) view).getChildAt(i), scrolls ? null : window);
        }
    }
}
