/*
 * Turns the opengl preference on, builds the board view through GameSettings into a FrameLayout,
 * and checks that it is a GameViewGL placed with a second child. It then wires a RollGame
 * controller and calls the view's message, refresh, save and lifecycle methods once each. Because
 * GL produces no pixels under Robolectric, these calls are only checked to complete without
 * throwing.
 */
package org.zalvario.games.longnards.grafics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.zalvario.games.longnards.engine.RollGame;
import org.zalvario.games.longnards.grafics.openGL.GameViewGL;

/** The OpenGL board view is made when the setting asks for it; GL itself draws nothing here. */
@RunWith(RobolectricTestRunner.class)
public class GameViewGLTest {

    @Test
    public void openGlSettingMakesTheGlViewWithItsOverlay() {
        // Commit, not apply, writes the value at once, so the init on the next line already sees
        // opengl set to true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("opengl", true).commit();
        GameSettings.init(RuntimeEnvironment.getApplication());
        assertTrue(GameSettings.getInstance().isOpenGl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        BoardView view = GameSettings.getInstance().createGameView(frame, activity);
        assertTrue(view instanceof GameViewGL);
        assertTrue(frame.getChildCount() == 2);
        activity.setContentView(frame);
        RollGame game = new RollGame(activity, view);
        view.setController(game);
        assertNotNull(view.getSlideMenu());
        assertFalse(view.getSlideMenu().isOpen());
        view.setBottomMessage("bottom");
        view.setCenterMessage("center");
        // Nothing drawn can be inspected here; from this call to the end, the test passes as long
        // as no call throws, including after onDestroy.
        view.refresh();
        view.invalidate();
        view.saveState(new Bundle());
        ShadowLooper.idleMainLooper();
        view.onDestroy();
        view.onIdle();
    }
}
