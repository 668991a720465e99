package org.zalvario.games.longnards.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.DiceStat;
import org.zalvario.games.longnards.GameRulesActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.WAndroid;
import org.zalvario.games.longnards.WHuman;
import org.zalvario.games.longnards.achieve.milestone.MarsWinAchievement;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.grafics.BoardAnimator;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.rules.AANative;
import org.zalvario.games.longnards.rules.NardsRules;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.view.SlideMenu;

/**
 * The game screens as a user plays them on the canvas board: the dice button and the checkers are
 * touched. Every turn of either side is checked against the rules (the position it leaves is one its
 * dice allow) and its roll against the dice counts d1..d6; the computer's turn must be the hard bot's
 * choice (difficulty "2"). A game is brought to its end from a near-end position put into the
 * screen's saved state, as Android restores a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PlayGameTest {
    private ActivityController<? extends AbstractGameActivity> screen;
    private GameController game;
    private SharedPreferences stats;
    /**
     * -1 until a game against the computer starts.
     */
    private int botColor = -1;
    /**
     * -1 while no turn is being watched; otherwise the side whose turn is being checked.
     */
    private int turnColor = -1;
    private int[] turnDice;
    private int[] turnStart;
    private int turns;
    /**
     * Indexed by die face 1..6; index 0 stays unused.
     */
    private final long[] diceCounts = new long[7];
    /**
     * Set once one undo has been tried, so later moves are not undone.
     */
    private boolean undone;

    @Before
    public void settings() {
        // A device has been up a while (the board view's achievement timer counts from uptime 0).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("opengl", false)
                .putBoolean(app.getString(R.string.settings_dice_button_key), true)
                .putString(app.getString(R.string.settings_difficulty_key), "2").commit();
        GameSettings.init(app);
        // Holds the counters checked here: d1..d6, "win_mars" and "loose".
        stats = AppSettings.getInstance().getHitablePreferences();
    }

    @Test
    public void gameAgainstTheComputerRunsToGameOver() throws Exception {
        int human = startAgainstComputer();
        // At least 4 turns and one undo before the near-end position is set up.
        play(human, () -> turns >= 4 && undone && asksToRoll(human));
        // The human's last two checkers against 15 of the computer's, none home in full: a mars.
        int[] near = new int[24];
        // Slots are in the mover's order; positive values are the mover's, negative the other
        // side's: 2 for the mover, 6 × 2 + 3 = 15 for the other.
        near[22] = near[23] = 1;
        Arrays.fill(near, 6, 12, -2);
        near[3] = -3;
        restart(human, near);
        play(human, () -> game.gameState == 2);

        AbstractGameActivity activity = screen.get();
        assertTrue(activity.findViewById(R.id.game_over_title_top).isShown());
        assertEquals(activity.getString(R.string.game_over_win), text(R.id.game_over_title_top));
        assertEquals(activity.getString(R.string.game_over_by_mars), text(R.id.game_over_title_bottom));
        assertEquals(1, stats.getLong("win_mars", 0));
        assertTrue(stats.getLong(activity.getString(new MarsWinAchievement().getKeyRes()), 0) > 0);
        assertTrue(((ViewGroup) activity.findViewById(R.id.game_over_top_messages_layout)).getChildCount() > 0);
        // A finished game is left without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void computerWinsAsSoonAsItBearsOffItsLastChecker() throws Exception {
        int human = startAgainstComputer();
        // The computer's last two checkers; the human has not left its head: a koks.
        int[] near = new int[24];
        // The human's 15 still on its head; the computer's 2 on slots 10 and 11.
        near[0] = 15;
        near[10] = near[11] = -1;
        restart(human, near);
        play(human, () -> game.gameState == 2);
        // The computer made the last move.
        assertEquals(botColor, Desc.getCurrentColor());
        assertEquals(screen.get().getString(R.string.game_over_lose), text(R.id.game_over_title_top));
        assertEquals(screen.get().getString(R.string.game_over_by_koks), text(R.id.game_over_title_bottom));
        assertEquals(1, stats.getLong("loose", 0));
    }

    @Test
    public void twoPlayersOnOneDeviceTakeTurnsToGameOver() throws Exception {
        start(WHuman.class, null);
        play(-1, () -> turns >= 4 && asksToRoll(-1));
        int mover = Desc.getCurrentColor();
        // The other side still has a checker in its first quarter: a koks.
        int[] near = new int[24];
        // 2 for the mover; 7 × 2 + 1 = 15 for the other, one of them on slot 13.
        near[22] = near[23] = 1;
        Arrays.fill(near, 5, 12, -2);
        near[13] = -1;
        restart(mover, near);
        play(-1, () -> game.gameState == 2);
        AbstractGameActivity activity = screen.get();
        assertEquals(activity.getString(mover == 0 ? R.string.game_over_white : R.string.game_over_black),
                text(R.id.game_over_title_top));
        assertEquals(activity.getString(R.string.game_over_by_koks), text(R.id.game_over_title_bottom));
        // a new game from the game-over panel: the checkers back on their heads, the first roll asked for
        activity.findViewById(R.id.game_over_new_game).performClick();
        assertFalse(activity.findViewById(R.id.game_over_title_top).isShown());
        assertEquals(1, game.getTurnState());
        // Heads: white at index 23, black at index 11.
        assertEquals(15, Desc.getWhiteAt(23));
        assertEquals(15, Desc.getBlackAt(11));
    }

    @Test
    public void menusOpenTheirScreensAndLeavingAsksFirst() throws Exception {
        startAgainstComputer();
        AbstractGameActivity activity = screen.get();
        ShadowActivity shadow = shadowOf(activity);
        SlideMenu menu = activity.getGameView().getSlideMenu();
        View holder = menu.findViewById(R.id.game_slide_menu_holder);
        // A tap at the middle of the holder opens the slide menu.
        int x = holder.getLeft() + holder.getWidth() / 2;
        int y = holder.getTop() + holder.getHeight() / 2;
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(menu.isOpen());
        menu.findViewById(R.id.slide_menu_button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.slide_menu_button_statistic).performClick();
        assertEquals(DiceStat.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Options menu item 2 opens the rules.
        shadow.clickMenuItem(2);
        assertEquals(GameRulesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The first back closes the open menu; only the second asks about leaving.
        activity.onBackPressed();
        assertFalse(menu.isOpen());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        AlertDialog2 ask = (AlertDialog2) activity.getSupportFragmentManager().findFragmentByTag("StyledAlertDialog");
        assertEquals(activity.getString(R.string.askfromexit_bot),
                ((TextView) ask.getDialog().findViewById(R.id.aa_alert_message)).getText().toString());
        ask.getDialog().findViewById(R.id.aa_alert_button_ok).performClick();
        assertTrue(activity.isFinishing());
        // Leaving a game against the computer counts as a loss.
        assertEquals(1, stats.getLong("loose", 0));
    }

    /** Starts a game against the computer and plays to the user's first roll after the opening. */
    private int startAgainstComputer() throws Exception {
        start(WAndroid.class, null);
        // The computer plays the color the user does not.
        botColor = game.playerColor ^ 1;
        play(game.playerColor, () -> asksToRoll(game.playerColor));
        return game.playerColor;
    }

    /** True while the dice button waits for the user's roll (for human's side, or any side when -1). */
    private boolean asksToRoll(int human) {
        return game.gameState == 1 && game.getTurnState() == 1 && (human < 0 || Desc.getCurrentColor() == human);
    }

    private void start(Class<? extends AbstractGameActivity> type, Bundle saved) throws Exception {
        screen = saved == null ? Robolectric.buildActivity(type).setup() : Robolectric.buildActivity(type).setup(saved);
        // The controller is private to AbstractGameActivity, so it is read by reflection.
        Field field = AbstractGameActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        game = (GameController) field.get(screen.get());
        // A new controller: no turn of the old one is carried over.
        turnColor = -1;
        // the slide menu closes itself after the first layout
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Puts a near-end position into the screen's saved state and brings the screen back with it. */
    private void restart(int mover, int[] near) throws Exception {
        Bundle saved = new Bundle();
        // Saves the current screen first, so every other key is kept.
        screen.saveInstanceState(saved);
        int[][] sides = new int[2][24];
        for (int s = 0; s < 24; s++) {
            // Each side's array is indexed by point - 1, using the mover's slot order. Mover
            // white: slot 22 -> point 2 -> index 1; mover black: slot 13 -> point 23 -> index 22.
            sides[near[s] > 0 ? mover : mover ^ 1][point(mover, s) - 1] = Math.abs(near[s]);
        }
        String[] names = {"white", "black"};
        for (int c = 0; c < 2; c++) {
            // The main arrays and their " backup" copies get the same values.
            for (String suffix : new String[] {"", " backup"}) {
                saved.putIntArray("desc " + names[c] + suffix, sides[c]);
                // Checkers not on the board are borne off: 2 on the board -> 13 out.
                saved.putInt("desc " + names[c] + " out" + suffix, 15 - Arrays.stream(sides[c]).sum());
            }
        }
        Class<? extends AbstractGameActivity> type = screen.get().getClass();
        // The old screen is gone before the new one restores the saved state.
        screen.pause().stop().destroy();
        start(type, saved);
    }

    /** Plays until done: the user's side (both when human is -1) by touch, the computer by itself. */
    private void play(int human, BooleanSupplier done) throws InterruptedException {
        // Two minutes of real time for the whole game.
        long deadline = System.currentTimeMillis() + 120000;
        while (true) {
            assertTrue("the game goes on", System.currentTimeMillis() < deadline);
            pump();
            if (done.getAsBoolean()) {
                return;
            }
            // The computer's turns and a finished game play out through pump alone.
            if (game.gameState == 2 || human >= 0 && Desc.getCurrentColor() != human) {
                continue;
            }
            if (game.getTurnState() == 1) {
                rollByButton();
            } else if (game.availableToDrag && game.gameState == 1 && turnColor >= 0) {
                moveByDrag();
            }
        }
    }

    /** Runs the main looper a little (the dice roll on a thread with real sleeps) and watches the turns. */
    private void pump() throws InterruptedException {
        // 40 ms of looper time and 5 ms of real sleep so the dice thread can roll.
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        Thread.sleep(5);
        // A watched turn ends when the game is over or the side to move changes.
        if (turnColor >= 0 && (game.gameState == 2 || Desc.getCurrentColor() != turnColor)) {
            endTurn();
        }
        // A turn starts being watched once its dice are rolled: nonzero dice and no longer waiting
        // for a roll.
        if (turnColor < 0 && game.gameState == 1 && game.getTurnState() != 1 && game.dices[0] > 0) {
            turnColor = Desc.getCurrentColor();
            // A third die means four dice are in play; otherwise only the first two are kept.
            turnDice = game.dices[2] > 0 ? game.dices.clone() : Arrays.copyOf(game.dices, 2);
            turnStart = board(turnColor);
            // Only the first two dice count, even when four are in play.
            diceCounts[turnDice[0]]++;
            diceCounts[turnDice[1]]++;
            for (int d = 1; d <= 6; d++) {
                // The stored counters must match every roll of both sides exactly.
                assertEquals("count of d" + d, diceCounts[d], stats.getLong("d" + d, 0));
            }
        }
    }

    private void endTurn() {
        int[] end = board(turnColor);
        int head = NardsRules.headAllowance(turnStart, turnDice);
        List<int[]> legal = NardsRules.reachablePositions(turnStart, head, turnDice, AANative.isBlockRule());
        // With no legal position the turn may only leave the board as it was.
        boolean found = legal.isEmpty() && Arrays.equals(end, turnStart);
        for (int[] position : legal) {
            found |= Arrays.equals(position, end);
        }
        assertTrue("turn " + turns + " of side " + turnColor + " with " + Arrays.toString(turnDice) + " is legal", found);
        if (turnColor == botColor) {
            // 24 points, then the head allowance, then the four dice packed into one int.
            int[] state = Arrays.copyOf(turnStart, 26);
            state[24] = head;
            state[25] = Desc.packBytes(Arrays.copyOf(turnDice, 4));
            int[] best = AANative.getBestMoveHard(state);
            int n = 0;
            // Up to 4 from/to pairs; a (0, 0) pair ends the list.
            while (n < 4 && (best[n * 2] != 0 || best[n * 2 + 1] != 0)) {
                n++;
            }
            int[] steps = Arrays.copyOf(best, n * 2);
            for (int i = 1; i < steps.length; i += 2) {
                // A destination of 0 means bearing off, which apply takes as OFF.
                steps[i] = steps[i] == 0 ? NardsRules.OFF : steps[i];
            }
            assertArrayEquals("the hard bot's turn", NardsRules.apply(turnStart, steps), end);
        }
        turns++;
        turnColor = -1;
    }

    private void rollByButton() {
        View view = screen.get().getGameView().getView();
        // the button is placed where it is drawn
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        int offset = BoardRenderer.screenWidth / 16;
        // E.g. width 800: offset 50, x = 562 on one half or 187 on the other, by whether the side
        // to move sits flipped.
        int x = Desc.isWhiteTurn() != game.isFlipped() ? (BoardRenderer.screenWidth - offset) * 3 / 4
                : (BoardRenderer.screenWidth - offset) / 4;
        touch(MotionEvent.ACTION_DOWN, x, BoardRenderer.screenHeight / 2);
        touch(MotionEvent.ACTION_UP, x, BoardRenderer.screenHeight / 2);
        assertNotEquals("the dice button rolls", 1, game.getTurnState());
    }

    /** Drags a checker to where the engine lets it go, bearing off first. */
    private void moveByDrag() {
        int color = Desc.getCurrentColor();
        boolean flipped = game.isFlipped();
        int from = 0;
        int to = -1;
        for (int p = 1; p <= 24; p++) {
            for (int t : Desc.getMovesFrom(p)) {
                // Takes the first move found, but a bear-off (0) replaces any other.
                if (to < 0 || t == 0 && to != 0) {
                    from = p;
                    to = t;
                }
            }
        }
        int count = count(color, from);
        int w = BoardRenderer.screenWidth;
        int h = BoardRenderer.screenHeight;
        int cell = BoardRenderer.cellSize;
        int screenFrom = flipped ? Desc.flipPosition(from) : from;
        int x = BoardRenderer.getColumnX(screenFrom);
        // count as the slot: the top checker of the point.
        int y = BoardRenderer.getSlotY(screenFrom, count);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // the hints show where the lifted checker may go
        assertEquals(new HashSet<>(Desc.getMovesFrom(from)), new HashSet<>(BoardAnimator.getHighlightedPositions()));
        int tx;
        int ty;
        if (to > 0) {
            int screenTo = flipped ? Desc.flipPosition(to) : to;
            tx = BoardRenderer.getColumnX(screenTo);
            // The slot above the checkers already there.
            ty = BoardRenderer.getSlotY(screenTo, count(color, to) + 1);
        } else if ((color == 0) != flipped) {
            // borne off beside the board, at the side's exit
            tx = ((w - cell) * 3 / 4 + cell * 3 + w) / 2;
            ty = h * 4 / 5;
        } else {
            tx = ((w - cell) / 4 - cell * 3) / 2;
            ty = h / 5;
        }
        // A first small move starts the drag before heading for the target.
        touch(MotionEvent.ACTION_MOVE, x + w / 10, y);
        touch(MotionEvent.ACTION_MOVE, tx, ty);
        touch(MotionEvent.ACTION_UP, tx, ty);
        assertEquals("the checker left " + from + " for " + to, count - 1, count(color, from));
        // Only the first undoable move is undone; the turn must return to its start with the same
        // dice.
        if (!undone && game.canUndo) {
            undone = true;
            screen.get().getGameView().getSlideMenu().findViewById(R.id.slide_menu_button_cancel).performClick();
            assertArrayEquals("undo puts the turn back", turnStart, board(color));
            assertArrayEquals(turnDice, Arrays.copyOf(game.dices, turnDice.length));
        }
    }

    private void touch(int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        screen.get().getGameView().getView().dispatchTouchEvent(e);
        e.recycle();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private static int count(int color, int point) {
        // Points are 1-based; the board arrays are 0-based.
        return color == 0 ? Desc.getWhiteAt(point - 1) : Desc.getBlackAt(point - 1);
    }

    /** The 1-based point of a side's slot s: white goes 24..1, black 12..1 and 24..13. */
    private static int point(int color, int s) {
        // Black: slot 0 -> 12, slot 11 -> 1, slot 12 -> 24, slot 23 -> 13.
        return color == 0 ? 24 - s : s < 12 ? 12 - s : 36 - s;
    }

    /** The board as the rules see it from a side: its way from its head, its checkers positive. */
    private static int[] board(int color) {
        int[] b = new int[24];
        for (int s = 0; s < 24; s++) {
            int p = point(color, s) - 1;
            // The side's own checkers positive, the opponent's negative.
            b[s] = color == 0 ? Desc.getWhiteAt(p) - Desc.getBlackAt(p) : Desc.getBlackAt(p) - Desc.getWhiteAt(p);
        }
        return b;
    }
}
