/*
 * Builds the board view through GameSettings with the "opengl" preference off and checks that it
 * is the canvas kind. The first test drives a RollGame through the opening rolls, a drag released
 * at its start, a drag to a legal point and a two-tap move. It draws into a bitmap between steps
 * and reads the outcome from the static state of Desc, BoardRenderer, BoardAnimator and
 * AnimationState. The second test restores a bundle with rolling dice and saves it again at once.
 * It then stops the dice thread that the restore restarted and waits for it to finish, because
 * that thread writes shared dice frames.
 */
package org.zalvario.games.longnards.grafics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import org.zalvario.games.longnards.animation.MoveAnimator;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.RollGame;

/** The canvas board view: made by GameSettings, drawn, and touches reaching the controller. */
@RunWith(RobolectricTestRunner.class)
public class GameViewCanvasTest {

    /**
     * Down time and event time are both 0, and the event goes straight to the view, so x and y are
     * in the view's own coordinates.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The game view that the settings make with OpenGL off, in frame, the activity's content. */
    static BoardView canvasViewIn(Activity activity, FrameLayout frame) {
        // commit writes the preference before returning, so it is already in place when
        // GameSettings is initialised and makes the view.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("opengl", false).commit();
        GameSettings.init(RuntimeEnvironment.getApplication());
        BoardView view = GameSettings.getInstance().createGameView(frame, activity);
        activity.setContentView(frame);
        return view;
    }

    @Test
    public void canvasViewDrawsAndPassesTouchesToTheController() throws InterruptedException {
        // A device has been up for a while: the view's achievement timer counts from uptime 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        BoardView view = canvasViewIn(activity, frame);
        assertTrue(view instanceof GameViewCanvas);

        RollGame game = new RollGame(activity, view);
        // The controller is attached before reset, then the view and the game are resumed in that
        // order.
        view.setController(game);
        game.reset();
        view.onResume();
        game.onResume();
        // The frame is given an exact size of 1280 x 720, and the check that follows shows that
        // BoardRenderer took that width from layout.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1280, 720);
        assertEquals(1280, BoardRenderer.screenWidth);
        ShadowLooper.idleMainLooper();

        // The opening roll and the first roll of the game run through the view's dice animation.
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s of real time for the player's turn, idling the looper every 20 ms so
        // the results of the dice thread get delivered.
        while (!game.availableToDrag && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // the dice animation runs on a pool thread with real sleeps
            Thread.sleep(20);
        }
        assertTrue("the player may move after the roll", game.availableToDrag);
        assertTrue(game.dices[0] > 0 && game.dices[1] > 0);

        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        // Drawing into the bitmap only checks that drawing succeeds in this state; no pixels are
        // compared.
        view.getView().draw(new Canvas(bitmap));

        // Touch a checker of the side to move: the head (24 for white, 12 for black).
        int color = Desc.getCurrentColor();
        // The board counts are indexed by cell - 1, so head cell 24 is read at index 23.
        int head = color == 0 ? 24 : 12;
        int before = color == 0 ? Desc.getWhiteAt(head - 1) : Desc.getBlackAt(head - 1);
        boolean flipped = game.isFlipped();
        // On a flipped board the cell is mapped to its screen position first, and getSlotY with
        // the current count aims at the top checker.
        int screenCell = flipped ? Desc.flipPosition(head) : head;
        int x = BoardRenderer.getColumnX(screenCell);
        int y = BoardRenderer.getSlotY(screenCell, before);
        // Confirms that hit-testing finds a cell at that point before the touch relies on it.
        assertNotNull(BoardRenderer.findCellAt(x, y, flipped));
        touch(view.getView(), MotionEvent.ACTION_DOWN, x, y);
        assertTrue("the checker is lifted", BoardAnimator.selected);
        assertEquals(head, BoardAnimator.selectedCell);
        view.getView().draw(new Canvas(bitmap));
        // Let it go where it was: the checker goes back.
        touch(view.getView(), MotionEvent.ACTION_MOVE, x + 200, y - 100);
        assertTrue(BoardAnimator.dragged);
        view.getView().draw(new Canvas(bitmap));
        touch(view.getView(), MotionEvent.ACTION_MOVE, x, y);
        touch(view.getView(), MotionEvent.ACTION_UP, x, y);
        assertFalse(BoardAnimator.selected);
        assertEquals(before, color == 0 ? Desc.getWhiteAt(head - 1) : Desc.getBlackAt(head - 1));
        view.getView().draw(new Canvas(bitmap));

        // Now drag it to the nearest point the rules allow: it lands there and one die is used.
        // (A move by both dice would end the turn, and the next roll would refill the dice.)
        int target = -1;
        // (head - to + 24) % 24 is the distance walked backwards around the 24 points, and
        // non-positive entries are skipped. For example, with head 12, move 8 is 4 away and move 3
        // is 9 away, so 8 is chosen.
        for (int to : Desc.getMovesFrom(head)) {
            if (to > 0 && (target < 0 || (head - to + 24) % 24 < (head - target + 24) % 24)) {
                target = to;
            }
        }
        assertTrue(target > 0);
        int targetBefore = color == 0 ? Desc.getWhiteAt(target - 1) : Desc.getBlackAt(target - 1);
        int diceBefore = java.util.Arrays.stream(game.dices).sum();
        touch(view.getView(), MotionEvent.ACTION_DOWN, x, y);
        int screenTarget = flipped ? Desc.flipPosition(target) : target;
        int tx = BoardRenderer.getColumnX(screenTarget);
        // targetBefore + 1 aims at the slot that the arriving checker will take.
        int ty = BoardRenderer.getSlotY(screenTarget, targetBefore + 1);
        touch(view.getView(), MotionEvent.ACTION_MOVE, tx, ty);
        view.getView().draw(new Canvas(bitmap));
        touch(view.getView(), MotionEvent.ACTION_UP, tx, ty);
        ShadowLooper.idleMainLooper();
        // The head has lost exactly one checker, and the target has gained it.
        assertEquals(before - 1, color == 0 ? Desc.getWhiteAt(head - 1) : Desc.getBlackAt(head - 1));
        assertEquals(targetBefore + 1, color == 0 ? Desc.getWhiteAt(target - 1) : Desc.getBlackAt(target - 1));
        // a double is used from its last slot down, so all four slots are summed
        assertTrue(java.util.Arrays.stream(game.dices).sum() < diceBefore);
        view.getView().draw(new Canvas(bitmap));

        // A second move by two taps: the checker flies there (FishkaAnimator) and lands at the end.
        if (game.availableToDrag && Desc.getCurrentColor() == color) {
            // Only runs if the same side still has a die left after the first move.
            int from = -1;
            int to = -1;
            // The outer loop stops at the first movable cell that has a positive destination, and
            // the inner loop keeps the last such destination of that cell.
            for (int i = 1; i <= 24 && to < 0; i++) {
                if (Desc.isMovable(i)) {
                    for (int d : Desc.getMovesFrom(i)) {
                        if (d > 0) {
                            from = i;
                            to = d;
                        }
                    }
                }
            }
            assertTrue(to > 0);
            int fromCount = color == 0 ? Desc.getWhiteAt(from - 1) : Desc.getBlackAt(from - 1);
            int toCount = color == 0 ? Desc.getWhiteAt(to - 1) : Desc.getBlackAt(to - 1);
            int sx = flipped ? Desc.flipPosition(from) : from;
            int dx = flipped ? Desc.flipPosition(to) : to;
            // A down and an up at the same point make a tap, which selects the checker without
            // dragging it.
            touch(view.getView(), MotionEvent.ACTION_DOWN, BoardRenderer.getColumnX(sx), BoardRenderer.getSlotY(sx, fromCount));
            touch(view.getView(), MotionEvent.ACTION_UP, BoardRenderer.getColumnX(sx), BoardRenderer.getSlotY(sx, fromCount));
            assertTrue(BoardAnimator.selected);
            view.getView().draw(new Canvas(bitmap));
            touch(view.getView(), MotionEvent.ACTION_DOWN, BoardRenderer.getColumnX(dx), BoardRenderer.getSlotY(dx, toCount + 1));
            touch(view.getView(), MotionEvent.ACTION_UP, BoardRenderer.getColumnX(dx), BoardRenderer.getSlotY(dx, toCount + 1));
            assertTrue("the checker is in flight", AnimationState.visible);
            assertTrue(BoardAnimator.animating);
            assertEquals(to, BoardAnimator.targetPosition);
            view.getView().draw(new Canvas(bitmap));
            // One second of looper time lets the flight finish, after which the checker is counted
            // on the destination cell.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(AnimationState.visible);
            assertEquals(toCount + 1, color == 0 ? Desc.getWhiteAt(to - 1) : Desc.getBlackAt(to - 1));
            view.getView().draw(new Canvas(bitmap));
        }
        view.onIdle();
    }

    @Test
    public void diceRollingWhenSavedAreSavedAgainAfterRestore() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        BoardView view = canvasViewIn(activity, frame);
        view.setController(new RollGame(activity, view));
        // The pool's completed-task count is recorded now, so that a later rise shows the
        // restarted roll has ended.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long tasksDone = pool.getCompletedTaskCount();

        // The screen comes back with both dice still rolling and is saved again at once.
        Bundle dice = new Bundle();
        // A bundle under "canvas dices" with "dices count" 2 stands for two dice still rolling
        // when the state was saved.
        dice.putInt("dices count", 2);
        Bundle saved = new Bundle();
        saved.putBundle("canvas dices", dice);
        view.restoreState(saved);
        Bundle again = new Bundle();
        view.saveState(again);
        assertNotNull("the rolling dice are saved", again.getBundle("canvas dices"));
        assertEquals(2, again.getBundle("canvas dices").getInt("dices count"));
        // the restarted roll runs on a pool thread and sets the shared dice frames when it starts:
        // it is stopped, and waited for, here, not left to run into the next test
        ((MoveAnimator) ReflectionHelpers.getField(view, "diceThread")).interrupt();
        // Waits up to 500 × 10 ms (5 s) for the pool to report one more completed task.
        for (int i = 0; i < 500 && pool.getCompletedTaskCount() == tasksDone; i++) {
            Thread.sleep(10);
        }
        // The view is idled at the end of the test, as in the first test.
        view.onIdle();
    }
}
