/*
 * Checks the game-over panel on a bare Activity: it starts invisible, show makes it visible with
 * the given title, and its close button reaches the listener. Saving the panel's state stores the
 * win flag, and hide makes the panel invisible again.
 */
package org.zalvario.games.longnards.grafics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.view.GameOverLayout;

/** The game-over panel of the game screens: shown with the result, its buttons reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class GameOverLayoutTest {

    @Test
    public void showsTheResultAndReportsItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameOverLayout layout = new GameOverLayout(activity);
        activity.setContentView(layout);
        // The array lets the anonymous listener count clicks: slot 0 counts new game, slot 1
        // counts close.
        final int[] clicks = new int[2];
        layout.setListener(new GameOverLayout.GameOverListener() {
            @Override
            public void onNewGameClicked() {
                clicks[0]++;
            }

            @Override
            public void onCloseClicked() {
                clicks[1]++;
            }
        });
        assertEquals(View.INVISIBLE, layout.getVisibility());
        // The first argument is the win flag, and it comes back below as true under "is win key"
        // in the saved bundle.
        layout.show(true, "White wins", "Mars", null);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("White wins", ((TextView) layout.findViewById(R.id.game_over_title_top)).getText().toString());
        layout.findViewById(R.id.game_over_close).performClick();
        assertEquals(1, clicks[1]);
        Bundle state = new Bundle();
        layout.saveState(state);
        assertTrue(state.getBoolean("is win key"));
        layout.hide();
        // Hide returns the panel to INVISIBLE, not GONE, the same state it started in.
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }
}
