/*
 * Runs the lobby WebActivity against the game server of OnlineTestBase, with the second client
 * other acting as the opponent or as a room host. tab switches the ViewPager and waits for a
 * fragment of the wanted type with a view, dialog waits for a DialogFragment by tag, and nextGame
 * waits for the game screen started for result. The tests cover the rated search (cancelled,
 * paired, timed out), the top list and the own places, private rooms with passwords, and restoring
 * a running game. Each one checks both the UI and the server's record.
 */
package org.zalvario.games.longnards.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.ui.ProfileActivity;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;
import org.zalvario.games.longnards.rest.ui.WebActivity;
import org.zalvario.games.longnards.rest.ui.chat.CustomRoomsFragment;
import org.zalvario.games.longnards.rest.ui.chat.RatingFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The lobby's rated search, top list, private rooms and restore, against a second client. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest extends OnlineTestBase {

    /** The lobby opened on the given tab; returns that tab's fragment view. */
    View openTab(WebActivity lobby, int tab, Class<? extends Fragment> type) throws Exception {
        return tab(lobby, tab, type).getView();
    }

    /**
     * Selects the page without smooth scrolling, then waits until a fragment of the given type is
     * attached and has inflated its view. The one-element array lets the lambda hand its match
     * out; if several fragments match, the last one in the manager's list wins.
     */
    Fragment tab(WebActivity lobby, int tab, Class<? extends Fragment> type) throws Exception {
        ((ViewPager) lobby.findViewById(R.id.web_activity_view_pager)).setCurrentItem(tab, false);
        Fragment[] found = new Fragment[1];
        waitUntil("tab " + tab, () -> {
            for (Fragment f : lobby.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found[0] = f;
            return found[0] != null && found[0].getView() != null;
        });
        return found[0];
    }

    /**
     * The lookup is repeated after the wait because the lambda only returns whether the tag
     * exists.
     */
    static View dialog(WebActivity lobby, String tag) throws Exception {
        waitUntil(tag, () -> lobby.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) lobby.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static ShadowActivity.IntentForResult nextGame(WebActivity lobby) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The assignment inside the lambda both polls and keeps the intent;
        // getNextStartedActivityForResult removes the entry it returns, so each call sees the next
        // start.
        waitUntil("game screen", () -> (next[0] = shadowOf(lobby).getNextStartedActivityForResult()) != null);
        assertEquals(RestGameActivity.class.getName(), next[0].intent.getComponent().getClassName());
        // 100 is the request code the lobby must use for the game screen.
        assertEquals(100, next[0].requestCode);
        return next[0];
    }

    @Test
    public void ratedSearchCancelledThenPaired() throws Exception {
        WebActivity lobby = open(WebActivity.class, null);
        Fragment rating = tab(lobby, 1, RatingFragment.class);
        View page = rating.getView();
        // the start button refuses until the own stored rating is loaded
        waitUntil("own rating", () -> (int) field(RatingFragment.class, rating, "rating") == 1000);
        // The first click opens WaitProgressDialog; cancelling it must unregister the search
        // exactly once.
        page.findViewById(R.id.web_rating_start_rating).performClick();
        dialog(lobby, "WaitProgressDialog").findViewById(R.id.aa_wait_dialog_cancel).performClick();
        waitUntil("search cancelled", () -> server.hits("/longnards/game/rating/unregister") == 1);

        // On the second search the status endpoint is polled more than once while waiting, and
        // then the other's join pairs the two players.
        page.findViewById(R.id.web_rating_start_rating).performClick();
        waitUntil("searching", () -> server.hits("/longnards/game/rating/status") > 1);
        other.get("game/rating/join");
        assertEquals(1000, nextGame(lobby).intent.getIntExtra(RestGameActivity.RATING_KEY, -1));
        // The other is black, so the app, which searched first, plays white.
        assertEquals(them, server.game(me).black());
    }

    @Test
    public void ratedSearchTimesOut() throws Exception {
        WebActivity lobby = open(WebActivity.class, null);
        Fragment rating = tab(lobby, 1, RatingFragment.class);
        waitUntil("own rating", () -> (int) field(RatingFragment.class, rating, "rating") == 1000);
        // A zero timeout makes the server end the search at once; the finally block restores 60000
        // so a failed wait does not carry the zero into later tests.
        server.setSearchTimeoutMillis(0);
        try {
            rating.getView().findViewById(R.id.web_rating_start_rating).performClick();
            waitUntil("timeout told", () -> lobby.getString(R.string.web_rating_start_rating_timeout).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.setSearchTimeoutMillis(60000);
        }
        // After the timeout toast no wait dialog may remain.
        assertEquals(null, lobby.getSupportFragmentManager().findFragmentByTag("WaitProgressDialog"));
    }

    @Test
    public void topListAndSprintersRowsOpenTheProfile() throws Exception {
        // The app wins a game today (the other leaves): it is among the day's sprinters.
        SessionService.get().getGameService().joinRating().execute();
        // Joining and then exiting makes the other lose, which gives the app a win today.
        other.get("game/rating/join");
        other.get("game/exit");
        WebActivity lobby = open(WebActivity.class, null);
        View page = openTab(lobby, 1, RatingFragment.class);
        // The own place line: the ladder, then the day's, week's and month's places.
        TextView places = page.findViewById(R.id.web_profile_position_value);
        // After this win the day, week and month places are all 1; the ladder place before them is
        // not checked.
        waitUntil("own places", () -> places.getText().toString().endsWith(" / 1 / 1 / 1"));
        StickyListHeadersListView list = page.findViewById(R.id.web_rating_top_players_list);
        // 13 rows is the least count this test accepts as a loaded list.
        waitUntil("top list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 13);
        int row = 0;
        while (!me.equals(((TopListUser) list.getAdapter().getItem(row)).username)) row++;
        // The app's row shows today's rating change with a plus sign, equal to the server's diff
        // for that game.
        assertEquals("+" + server.game(me).diff(), ((TextView) list.getAdapter().getView(row, null, list.getWrappedList())
                .findViewById(R.id.aa_top_list_rating)).getText().toString());
        row = 0;
        while (!"Arsen".equals(((TopListUser) list.getAdapter().getItem(row)).username)) row++;
        // getView builds a fresh row for the seeded player rated 1700; clicking it must open
        // ProfileActivity with that username in the "username argument" extra.
        View view = list.getAdapter().getView(row, null, list.getWrappedList());
        assertEquals("1700", ((TextView) view.findViewById(R.id.aa_top_list_rating)).getText().toString());
        view.performClick();
        Intent profile = shadowOf(lobby).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Arsen", profile.getStringExtra("username argument"));
    }

    @Test
    public void privateRoomCreatedWithAPasswordIsJoinedByTheOther() throws Exception {
        WebActivity lobby = open(WebActivity.class, null);
        // Tab 2 holds the private rooms, and Create opens CreateRoomDialog.
        openTab(lobby, 2, CustomRoomsFragment.class).findViewById(R.id.btroomsCreate).performClick();
        View create = dialog(lobby, "CreateRoomDialog");
        ((CheckBox) create.findViewById(R.id.aa_create_room_dialog_password_check)).setChecked(true);
        ((EditText) create.findViewById(R.id.aa_create_room_dialog_password_edit)).setText("pw1");
        create.findViewById(R.id.aa_create_room_dialog_button_ok).performClick();
        // Creating a room opens the game screen at once, before anyone joins.
        nextGame(lobby);
        // The other's room list marks the app's room as having a password; joining with pw1
        // returns 200 and seats the other as black.
        assertTrue(other.get("rest/rooms/custom/rooms").body().contains("\"user\":\"" + me + "\",\"pass\":true"));
        assertEquals(200, other.get("rest/rooms/custom/join?pass=pw1&host=" + me).code());
        assertEquals(them, server.game(me).black());
    }

    @Test
    public void joiningTheOthersRoomNeedsItsPassword() throws Exception {
        // The other creates its room before the lobby opens, so the room is already in the first
        // list load.
        other.get("rest/rooms/custom/create?pass=pw2");
        WebActivity lobby = open(WebActivity.class, null);
        ListView rooms = openTab(lobby, 2, CustomRoomsFragment.class).findViewById(R.id.lv_rooms_list);
        waitUntil("room listed", () -> rooms.getAdapter().getCount() > 0);
        // The wrong password is tried first and must end with the wrongpassword toast; the right
        // one then starts the game that nextGame picks up.
        for (String password : new String[] {"wrong", "pw2"}) {
            rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
            View enter = dialog(lobby, "EnterPasswordDialog");
            ((EditText) enter.findViewById(R.id.aa_enter_pass_dialog_password_edit)).setText(password);
            enter.findViewById(R.id.aa_enter_pass_dialog_button_ok).performClick();
            // Both dialogs must be gone before the next try, so that dialog() finds the new
            // EnterPasswordDialog and not the old one.
            waitUntil("answer", () -> lobby.getSupportFragmentManager().findFragmentByTag("EnterPasswordDialog") == null
                    && lobby.getSupportFragmentManager().findFragmentByTag("WaitProgressDialog") == null);
        }
        assertEquals(lobby.getString(R.string.wrongpassword), ShadowToast.getTextOfLatestToast());
        nextGame(lobby);
        // In the other's game the app joined, so it plays black.
        assertEquals(me, server.game(them).black());
    }

    @Test
    public void restoreReopensARunningGame() throws Exception {
        WebActivity lobby = open(WebActivity.class, null);
        View restore = openTab(lobby, 1, RatingFragment.class).findViewById(R.id.web_rating_restore_rating);
        // With no game running, restore only shows the restore error toast.
        restore.performClick();
        waitUntil("no game", () -> lobby.getString(R.string.web_rating_restore_error).equals(ShadowToast.getTextOfLatestToast()));
        SessionService.get().getGameService().joinRating().execute();
        other.get("game/rating/join");
        restore.performClick();
        nextGame(lobby);
        // turn=-1 is what restore sends, unlike the turn numbers of the polls made during play.
        assertTrue(server.requests().contains("GET /longnards/game/state?turn=-1"));
    }
}
