package org.zalvario.games.longnards.online;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import longnards.server.GameServer;
import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameRestController;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.SessionCookieCallback;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

/**
 * The game-server stand-in, the app logged in as a fresh player "me" (as LoginActivity does it,
 * through SessionService.requestLogin) and a second HTTP client "other" as the opponent.
 */
public abstract class OnlineTestBase {
    /**
     * One server per test class. The counter gives each test fresh names, because users and games
     * stay on the server between tests.
     */
    static GameServer server;
    static int n;
    String me;
    String them;
    GameServer.Client other;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        // The server's base URL is set before any test of the class runs.
        System.setProperty("longnards.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() throws Exception {
        // The canvas board: GL dice never finish without a GL thread.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("opengl", false).commit();
        GameSettings.init(RuntimeEnvironment.getApplication());
        n++;
        me = "anna" + n;
        them = "bob" + n;
        // The app's user is added on the server directly; the opponent registers over HTTP.
        server.addUser(me, "Secret-77");
        other = new GameServer.Client(server.baseUrl());
        other.register(them, "Secret-88");
        SessionService.get().requestLogin(new SessionCookieCallback(me, "Secret-77") { });
        // The login finishes asynchronously; tests may start only once a session ID exists.
        waitUntil("login", () -> SessionService.get().getSessionID() != null);
    }

    /** Closes the screens, so that no request or EventBus subscriber of this test reaches the next. */
    @After
    public void closeScreens() {
        for (ActivityController<?> s : screens) {
            // as exitGame does: dice still rolling on a pool thread then find no controller
            if (s.get() instanceof AbstractGameActivity && ((AbstractGameActivity) s.get()).getGameView() != null) {
                ((AbstractGameActivity) s.get()).getGameView().onIdle();
            }
            // The lifecycle runs down in Android's order.
            s.pause().stop().destroy();
        }
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> s = Robolectric.buildActivity(type, intent).setup();
        screens.add(s);
        return s.get();
    }

    /** Runs the main looper, its clock advancing in small steps, until the condition holds. */
    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Limit of 20 real seconds. The 5 ms sleep lets HTTP threads answer; each pass then moves
        // the looper clock 40 ms, so delayed posts such as polls and animations fire.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }

    /** Pairs the app (white, it waited first) and the other player by a rated search on the server. */
    RestGameActivity startRatedGame() throws Exception {
        // The app joins first and so waits first; that pairing makes it white. 1000 matches the
        // fresh player's stored rating.
        SessionService.get().getGameService().joinRating().execute();
        other.get("game/rating/join");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestGameActivity.class);
        intent.putExtra(RestGameActivity.RATING_KEY, 1000);
        return open(RestGameActivity.class, intent);
    }

    static Object field(Class<?> type, Object o, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so a renamed field fails the test
            // directly.
            throw new AssertionError(e);
        }
    }

    static GameRestController controller(AbstractGameActivity a) {
        return (GameRestController) field(AbstractGameActivity.class, a, "controller");
    }

    private static void touch(View v, int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags one of the app's (white) checkers from one board position to another, as a finger does. */
    static void drag(RestGameActivity game, int from, int to) throws Exception {
        GameRestController c = controller(game);
        waitUntil("my move", () -> c.availableToDrag);
        View board = game.getGameView().getView();
        // On a flipped board the screen columns use flipped positions, while the checker counts
        // are read at the unflipped index (position - 1).
        boolean flipped = c.isFlipped();
        int sFrom = flipped ? Desc.flipPosition(from) : from;
        int sTo = flipped ? Desc.flipPosition(to) : to;
        // Press on the top checker of the source point; release on the next free slot (count + 1)
        // of the target.
        int x = BoardRenderer.getColumnX(sFrom), y = BoardRenderer.getSlotY(sFrom, Desc.getWhiteAt(from - 1));
        int tx = BoardRenderer.getColumnX(sTo), ty = BoardRenderer.getSlotY(sTo, Desc.getWhiteAt(to - 1) + 1);
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        touch(board, MotionEvent.ACTION_MOVE, tx, ty);
        touch(board, MotionEvent.ACTION_UP, tx, ty);
        // Runs the handlers queued by the drop.
        ShadowLooper.idleMainLooper();
    }

    /** The other player (black) rolls and plays server points, e.g. 12, 16. */
    void otherPlays(int... moves) throws Exception {
        other.get("game/dicesroll");
        StringBuilder sb = new StringBuilder();
        // Builds a JSON array, e.g. 12, 16, 16, 18 gives "[12,16,16,18]".
        for (int m : moves) sb.append(sb.length() == 0 ? "[" : ",").append(m);
        // The move must carry the game's guid and current turn, both read from the server's state.
        other.post("game/move?guid=" + server.game(them).guid(), "moves", sb + "]", "turn", String.valueOf(server.game(them).turn()));
    }
}
