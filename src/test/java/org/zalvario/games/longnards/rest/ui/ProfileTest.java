/*
 * Covers the own profile in the lobby and other players' profiles. Stats and ratings set on the
 * server must show in the fields. A camera photo, once cropped, is uploaded. A rating below 1000
 * is reset, and ignore and claim reach IgnoreStore or the server. Logging in reuses LoginTest's
 * helpers, so the real login path runs first. lobby waits until the wins field shows 5, the first
 * stats value for both Owner and Fallen, which shows the profile answer has been applied.
 */
package org.zalvario.games.longnards.rest.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalvario.games.longnards.rest.ui.LoginTest.await;
import static org.zalvario.games.longnards.rest.ui.LoginTest.logIn;
import static org.zalvario.games.longnards.rest.ui.LoginTest.started;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import longnards.server.GameServer;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.chat.IgnoreStore;
import org.zalvario.games.longnards.settings.AppSettings;

/** The own profile in the lobby and another player's profile, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared by every test of the class; some tests change it, for example Fallen's rating,
     * Owner's avatar and the claims list.
     */
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        System.setProperty("longnards.server", server.baseUrl());
        server.addUser("Owner", "secret7");
        // In the order the tests check them, these values show as wins 5, mars wins 2, koks wins
        // 1, home-mars wins 3, losses 4 and leaves 6.
        server.setStats("Owner", 5, 2, 1, 3, 4, 6);
        // IgnoreStore is static and outlives one test's app: the ignored player is this class's own.
        server.addUser("Rival", "secret9");
        server.setRating("Rival", 1650);
        server.setStats("Rival", 33, 0, 0, 0, 7, 0);
        // This one game, stamped now, appears on Rival's profile as a mars with +12 against Owner,
        // and as the single row of Owner's last games.
        server.addGame("Rival", "Owner", 12, 1, System.currentTimeMillis());
        server.addUser("Fallen", "secret8");
        // Below 1000, so Fallen's profile offers the rating wipe.
        server.setRating("Fallen", 900);
        server.setStats("Fallen", 5, 0, 0, 0, 20, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static WebActivity lobby() throws Exception {
        return lobby("Owner", "secret7");
    }

    static WebActivity lobby(String name, String password) throws Exception {
        // Builds the lobby from the intent LoginActivity starts. contentEquals compares the
        // field's CharSequence without needing toString.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started(logIn(name, password))).setup().get();
        await(() -> "5".contentEquals(text(web, R.id.lbProfileWinsValue)));
        return web;
    }

    /** OK on the AlertDialog2 prompt the screen shows. */
    static void confirm(android.support.v4.app.FragmentActivity screen) throws InterruptedException {
        // Waits for the tag because the prompt may appear only after a network answer; OK is then
        // pressed on the fragment's own view.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("StyledAlertDialog") != null);
        DialogFragment prompt = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("StyledAlertDialog");
        prompt.getView().findViewById(R.id.aa_alert_button_ok).performClick();
    }

    static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    @Test
    public void ownProfileShowsServerStats() throws Exception {
        WebActivity web = lobby();
        // No rating was set for Owner, and the test expects 1000.
        assertEquals("1000", text(web, R.id.lbProfileRatingValue).toString());
        assertEquals("2", text(web, R.id.lbProfileWinsMarsValue).toString());
        assertEquals("1", text(web, R.id.lbProfileWinsKoksValue).toString());
        assertEquals("3", text(web, R.id.lbProfileWinsHomeMarsValue).toString());
        assertEquals("4", text(web, R.id.lbProfileLosesValue).toString());
        assertEquals("6", text(web, R.id.lbProfileLeavesValue).toString());
        // The last-games page reads the history that rest/history stored in the provider.
        ListView games = web.findViewById(R.id.lvProfileLastGames);
        // Owner's only game is the one against Rival, so exactly one row.
        await(() -> games.getAdapter().getCount() == 1);
    }

    @Test
    public void avatarFromCameraIsUploaded() throws Exception {
        WebActivity web = lobby();
        web.findViewById(R.id.web_profile_avatar_float_menu_camera).performClick();
        // The camera is started for a result, with an output URI from the app's file provider.
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("org.zalvario.games.longnards.fileprovider", photo.getAuthority());
        // Returning OK from the camera makes the profile start the crop screen on the same photo
        // URI.
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The crop screen writes the square picture where the profile asked for it.
        ShadowActivity.IntentForResult crop = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Arbitrary bytes written at the crop's output path; the server must receive exactly
        // these.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
        Files.write(new File(cropped.getPath()).toPath(), picture);
        shadowOf(web).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // The upload happens after the crop result arrives, so its arrival is awaited.
        await(() -> server.avatar("Owner") != null);
        assertArrayEquals(picture, server.avatar("Owner"));
        await(() -> web.getString(R.string.web_profile_upload_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ratingBelow1000IsReset() throws Exception {
        AppSettings.getInstance().markHighLeague(); // the high-league greeting was seen before
        WebActivity web = lobby("Fallen", "secret8");
        // The wipe asks first, through the StyledAlertDialog that confirm presses.
        web.findViewById(R.id.bt_rating_wipe).performClick();
        confirm(web);
        await(() -> "1000".contentEquals(text(web, R.id.lbProfileRatingValue)));
        // The reset must reach the server, not only the screen.
        assertEquals(1000, server.rating("Fallen"));
    }

    @Test
    public void otherProfileFromTopListWithLastGamesAndIgnore() throws Exception {
        WebActivity web = lobby();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Finds Rival's row in the top list by its text. It then climbs the parents to the first
        // view with a click listener, because the name label is not the clickable view.
        web.getWindow().getDecorView().findViewsWithText(found, "Rival", View.FIND_VIEWS_WITH_TEXT);
        View row = found.stream().filter(v -> v.getId() == R.id.aa_top_list_username).findFirst().get();
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = shadowOf(web).getNextStartedActivity();
        // The profile is opened with the name under "username argument".
        assertEquals("Rival", open.getStringExtra("username argument"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        await(() -> "1650".contentEquals(text(profile, R.id.lbProfileRatingValue)));
        assertEquals("33", text(profile, R.id.lbProfileWinsValue).toString());
        ListView games = profile.findViewById(R.id.lvProfileLastGames);
        await(() -> games.getAdapter().getCount() == 1);
        View game = games.getAdapter().getView(0, null, games);
        assertEquals("Owner", ((TextView) game.findViewById(R.id.aa_last_game_user)).getText().toString());
        assertEquals(profile.getString(R.string.last_games_mars), ((TextView) game.findViewById(R.id.aa_last_game_type)).getText().toString());
        assertEquals("+12", ((TextView) game.findViewById(R.id.aa_last_game_diff)).getText().toString());

        // Opened from the top list without "claim argument", so the claim button is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.aa_web_profile_dialog_claim).getVisibility());
        profile.findViewById(R.id.aa_web_profile_dialog_ignore).performClick();
        confirm(profile);
        // The name is stored in lower case: "Rival" is found as "rival".
        assertTrue(IgnoreStore.contains("rival"));
        assertEquals(profile.getString(R.string.web_chat_ignore_toast, "Rival"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherProfileKeepsLastGamesOnRotation() throws Exception {
        WebActivity web = lobby();
        Intent open = new Intent(web, ProfileActivity.class).putExtra("username argument", "Rival");
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, open).setup();
        ListView games = profile.get().findViewById(R.id.lvProfileLastGames);
        await(() -> games.getAdapter().getCount() == 1);
        // recreate stands for a rotation. The rebuilt list is checked without waiting, so the
        // games must be restored rather than fetched again.
        ListView rotated = profile.recreate().get().findViewById(R.id.lvProfileLastGames);
        assertEquals(1, rotated.getAdapter().getCount());
    }

    @Test
    public void claimFromChatProfileReachesServer() throws Exception {
        WebActivity web = lobby();
        // The chat's user popup opens the profile with the claim button on.
        Intent fromChat = new Intent(web, ProfileActivity.class).putExtra("username argument", "Tigran").putExtra("claim argument", true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, fromChat).setup().get();
        profile.findViewById(R.id.aa_web_profile_dialog_claim).performClick();
        confirm(profile);
        await(() -> !server.claims().isEmpty());
        // Index 0 holds this class's first claim, recorded as claimant Owner then Tigran.
        assertArrayEquals(new String[] {"Owner", "Tigran"}, server.claims().get(0));
        await(() -> profile.getString(R.string.web_profile_claim_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
