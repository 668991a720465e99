package org.zalvario.games.longnards.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.GameInetActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.chat.Message;
import org.zalvario.games.longnards.dialogs.ReadyDialog;
import org.zalvario.games.longnards.engine.Table;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.web.AANetwork;
import org.zalvario.games.longnards.web.ListenerMessage;
import org.zalvario.games.longnards.web.MessageToSendQueue;

/**
 * The legacy socket game room: joining as the second player it connects to the socket server
 * (the setting's host, port 6667), announces itself, acks the server's messages, shows its chat and
 * asks for the opponent's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class GameInetActivityTest {

    /** "me" joins "host"'s room as the second player, with the canvas board. */
    static void joinAsSecondPlayer() {
        // The preference is committed before GameSettings.init so that init sees the canvas board
        // setting; swapping the two calls would leave the old setting in effect.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("opengl", false).commit();
        GameSettings.init(RuntimeEnvironment.getApplication());
        Table.firstPlayerName = "host";
        Table.secondPlayerName = "me";
        Table.playercolor = 1;
        AppUtils.mUserId = "me";
    }

    /** Drops what the room leaves in the socket layer's statics. */
    static void leaveRoom() {
        ListenerMessage.allRight = false;
        MessageToSendQueue.getInstance().clearMessages();
        AANetwork.currentActivity = null;
    }

    @Test
    public void joinsRoomAnnouncesAndShowsChat() throws Exception {
        joinAsSecondPlayer();
        // This table is untimed, unlike the second test, which sets a time limit and expects the
        // ready dialog.
        Table.time = false;
        // The 20 s accept timeout makes the test fail instead of hanging if the room never
        // connects.
        try (ServerSocket server = new ServerSocket(6667, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(20000);
            // setup() runs the activity through resume, and that is what opens the connection the
            // server then accepts.
            GameInetActivity room = Robolectric.buildActivity(GameInetActivity.class).setup().get();
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(20000);
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
                String first = in.readLine();
                // The room's first message has a six-digit id and ends with the own name "me".
                assertTrue(first, first.matches("nrds\\d{6}smipme<EOF>"));
                PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
                // One write holds the ack for the announce (its id echoed) and a second message,
                // with id 000042 and payload host~hello, so the client must split its input on
                // <EOF>.
                out.print("nrds" + first.substring(4, 10) + "ok<EOF>nrds000042mmhost~hello<EOF>");
                out.flush();
                String line;
                // Skips other traffic until the client acks id 000042, which shows it parsed the
                // second message.
                do {
                    line = in.readLine();
                } while (!line.equals("nrds000042ok<EOF>"));

                ListView list = (ListView) room.findViewById(R.id.listView1);
                // Polls at most 100 times 50 ms, about 5 s, so that the reader thread's posts
                // reach the list on the main looper.
                for (int i = 0; i < 100 && list.getCount() < 2; i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                assertEquals(2, list.getCount());
                assertEquals("hello", ((Message) list.getItemAtPosition(0)).msg);
                do { // a second later it asks for the opponent's profile
                    line = in.readLine();
                } while (!line.matches("nrds\\d{6}zfhost<EOF>"));
                leaveRoom();
            }
        }
    }

    @Test
    public void timedTableReadyDialogSurvivesRotation() throws Exception {
        joinAsSecondPlayer();
        // The time limit makes the table timed, and a timed table is what brings up the ready
        // dialog.
        Table.setTimeLimit();
        try (ServerSocket server = new ServerSocket(6667, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(20000);
            ActivityController<GameInetActivity> room = Robolectric.buildActivity(GameInetActivity.class).setup();
            try (Socket peer = server.accept()) {
                // 300 ms of looper time lets the dialog fragment be posted and committed before it
                // is looked up by tag.
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                assertTrue(room.get().getSupportFragmentManager().findFragmentByTag(ReadyDialog.TAG) != null);
                // recreate() rebuilds the activity as a rotation does; the dialog must come back
                // from the fragment manager under the same tag and still be showing.
                room.recreate();
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                ReadyDialog dlg = (ReadyDialog) room.get().getSupportFragmentManager().findFragmentByTag(ReadyDialog.TAG);
                assertTrue("ready dialog shown after rotation", dlg != null && dlg.getDialog().isShowing());
                // Choosing "not ready" must finish the room.
                dlg.getDialog().findViewById(R.id.btdlgnotReady).performClick();
                assertTrue(room.get().isFinishing());
                leaveRoom();
            }
        }
    }
}
