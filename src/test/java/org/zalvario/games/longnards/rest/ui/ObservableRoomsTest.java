/*
 * Checks the list of games others are playing. Two plain clients register and join the rating
 * queue, and "watcher" logs in through SessionService. The rooms screen must then list Ann against
 * Bob under "Other games", ask for confirmation and start RestGameActivity to watch. Waits poll
 * with a 15 s deadline and idle the main looper between checks, so that answers posted there are
 * handled.
 */
package org.zalvario.games.longnards.rest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import longnards.server.GameServer;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.SessionCookieCallback;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ObservableRoomsTest {
    /**
     * Only "watcher" is added up front; Ann and Bob register themselves through their own clients.
     */
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        System.setProperty("longnards.server", server.baseUrl());
        server.addUser("watcher", "secret7");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Checks done first. After each failed check it asserts the deadline, idles the looper, then
     * sleeps 20 ms, so a stuck wait fails with "timed out: " and the label instead of hanging.
     */
    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A game two others play shows in the list; choosing it and confirming opens it to watch. */
    @Test
    public void listsGameInProgressAndOpensItToWatch() throws Exception {
        GameServer.Client ann = new GameServer.Client(server.baseUrl()), bob = new GameServer.Client(server.baseUrl());
        ann.register("Ann", "pass-1");
        bob.register("Bob", "pass-2");
        ann.get("game/rating/join");
        // The test expects these two joins to put Ann and Bob into the one game the list must
        // show.
        bob.get("game/rating/join");
        // The empty anonymous subclass only supplies a callback; the test waits on the session id
        // instead.
        SessionService.get().requestLogin(new SessionCookieCallback("watcher", "secret7") { });
        waitUntil("login", () -> SessionService.get().getSessionID() != null);

        ObservableRoomsActivity activity = Robolectric.buildActivity(ObservableRoomsActivity.class).setup().get();
        StickyListHeadersListView list = activity.findViewById(R.id.rooms_list);
        waitUntil("rooms", () -> list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, with the wrapped ListView as parent, so its
        // name fields can be read.
        View row = list.getAdapter().getView(0, null, list.getWrappedList());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.observable_room_player1)).getText().toString());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.observable_room_player2)).getText().toString());
        assertEquals("Other games", ((TextView) list.getAdapter().getHeaderView(0, null, list.getWrappedList())).getText().toString());

        // The click goes to the wrapped list inside the sticky-header view. Idling then lets the
        // dialog fragment attach, so the lookup by tag finds it.
        list.getWrappedList().performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StyledAlertDialog");
        assertEquals("Watch the game Ann - Bob?", ((TextView) dialog.getView().findViewById(R.id.aa_alert_message)).getText().toString());
        dialog.getView().findViewById(R.id.aa_alert_button_ok).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitUntil("game", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(RestGameActivity.class.getName(), next[0].intent.getComponent().getClassName());
        // The screen opened to watch gets -1 under "player color key". The default of 0 would show
        // up if the extra were missing.
        assertEquals(-1, next[0].intent.getIntExtra("player color key", 0));
        // Confirming sent exactly one observe request.
        assertEquals(1, server.hits("/longnards/rest/rooms/observe"));
    }
}
