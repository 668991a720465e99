package org.zalvario.games.longnards.grafics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.engine.RollGame;

/** The canvas board view: made by GameSettings, drawn, and touches reaching the controller. */
@RunWith(RobolectricTestRunner.class)
public class GameViewCanvasTest {

    private static void waitFor(GameController game, int state) {
        // Dice animations run on a pool thread and post back to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (game.getTurnState() != state && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void canvasViewDrawsAndPassesTouchesToTheController() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("opengl", false).commit();
        GameSettings.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        BoardView view = GameSettings.getInstance().createGameView(frame, activity);
        assertTrue(view instanceof GameViewCanvas);
        activity.setContentView(frame);

        RollGame game = new RollGame(activity, view);
        view.setController(game);
        game.reset();
        view.onResume();
        game.onResume();
        frame.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1280, 720);
        assertEquals(1280, BoardRenderer.screenWidth);
        ShadowLooper.idleMainLooper();

        // The opening roll and the first roll of the game run through the view's dice animation.
        long end = System.currentTimeMillis() + 20000;
        while (!game.availableToDrag && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        assertTrue("the player may move after the roll", game.availableToDrag);
        assertTrue(game.dices[0] > 0 && game.dices[1] > 0);

        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        view.getView().draw(new Canvas(bitmap));

        // Touch a checker of the side to move: the head (24 for white, 12 for black).
        int color = Desc.getCurrentColor();
        int head = color == 0 ? 24 : 12;
        int before = color == 0 ? Desc.getWhiteAt(head - 1) : Desc.getBlackAt(head - 1);
        boolean flipped = game.isFlipped();
        int screenCell = flipped ? Desc.flipPosition(head) : head;
        int x = BoardRenderer.getColumnX(screenCell);
        int y = BoardRenderer.getSlotY(screenCell, before);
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

        // Now drag it to a point the rules allow: it lands there and the die is used.
        int target = -1;
        for (int to : Desc.getMovesFrom(head)) {
            if (to > 0) {
                target = to;
            }
        }
        assertTrue(target > 0);
        int targetBefore = color == 0 ? Desc.getWhiteAt(target - 1) : Desc.getBlackAt(target - 1);
        int diceBefore = game.dices[0] + game.dices[1];
        touch(view.getView(), MotionEvent.ACTION_DOWN, x, y);
        int screenTarget = flipped ? Desc.flipPosition(target) : target;
        int tx = BoardRenderer.getColumnX(screenTarget);
        int ty = BoardRenderer.getSlotY(screenTarget, targetBefore + 1);
        touch(view.getView(), MotionEvent.ACTION_MOVE, tx, ty);
        view.getView().draw(new Canvas(bitmap));
        touch(view.getView(), MotionEvent.ACTION_UP, tx, ty);
        ShadowLooper.idleMainLooper();
        assertEquals(before - 1, color == 0 ? Desc.getWhiteAt(head - 1) : Desc.getBlackAt(head - 1));
        assertEquals(targetBefore + 1, color == 0 ? Desc.getWhiteAt(target - 1) : Desc.getBlackAt(target - 1));
        assertTrue(game.dices[0] + game.dices[1] < diceBefore);
        view.getView().draw(new Canvas(bitmap));
        view.onIdle();
    }
}
