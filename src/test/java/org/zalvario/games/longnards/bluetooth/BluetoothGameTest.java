/*
 * Drives the Bluetooth game screen end to end under Robolectric, with the test acting as the
 * remote phone. Each test builds BlueToothActivity and picks a role through its dialog. It then
 * trades length-prefixed packets with the app through a shadow socket's streams: readPacket and
 * readState pull what the app wrote, and send feeds bytes the app will read. await pumps the main
 * looper while the app's background Bluetooth threads run, and reflection reaches fields such as
 * gameEngine, btService and the accept thread's server socket. The tests cover hosting, joining, a
 * refused connect, declined system prompts, and what each side does when the link drops.
 */
package org.zalvario.games.longnards.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.zalvario.games.longnards.BlueToothActivity;
import org.zalvario.games.longnards.BluetoothService;
import org.zalvario.games.longnards.DeviceListActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.BoardView;

/** Bluetooth play: the test is the other phone, on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {

    /**
     * The address the app sees as the remote device; the failed-connect test also hands it back by
     * hand as the picked device.
     */
    private static final String PEER = "00:11:22:33:44:55";
    private BluetoothDevice peer;

    /**
     * Runs before each test: the adapter reports enabled, named "Me" and already connectable and
     * discoverable, so hosting asks for no discoverability unless a test lowers the scan mode.
     * "Peer" is the remote name that later shows on the score board and in toasts.
     */
    @Before
    public void radioOn() {
        // The canvas board (the OpenGL one's dice animation needs a GL thread, which Robolectric lacks).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("opengl", false).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        adapter.setName("Me");
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        peer = adapter.getRemoteDevice(PEER);
        shadowOf(peer).setName("Peer");
    }

    /**
     * Polls done until it holds, failing after 15 s of real time. Each round advances the main
     * looper by 50 ms of virtual time so posted work and toasts run, then sleeps 10 ms of real
     * time so the app's socket threads can progress.
     */
    private static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(10);
        }
    }

    /** The next packet the app wrote: byte 0 is its length; zero bytes between packets are padding. */
    private static byte[] readPacket(BluetoothSocket link) throws IOException {
        // The shadow's output sink holds whatever the app wrote to its socket.
        InputStream in = other(link).getOutputStreamSink();
        // A one-element array lets the lambda hand the finished packet out of await.
        byte[][] packet = new byte[1][];
        await("a packet from the app", () -> {
            try {
                // Reads only bytes already available, so await can keep idling the looper between
                // rounds; it stops as soon as one packet is complete.
                while (packet[0] == null && in.available() > 0) {
                    int len = in.read();
                    // A length byte below 2, such as the zero padding, cannot start a packet and
                    // is skipped. For example, a 32-byte state packet starts with 32, and its
                    // other 31 bytes are read into the array.
                    if (len >= 2) {
                        packet[0] = new byte[len];
                        packet[0][0] = (byte) len;
                        for (int got = 1; got < len; ) {
                            // read may return fewer bytes than asked for, so this loops until all
                            // len bytes are in.
                            got += in.read(packet[0], got, len - got);
                        }
                    }
                }
            } catch (IOException e) {
                // The BooleanSupplier cannot throw a checked exception, so it is wrapped in an
                // AssertionError.
                throw new AssertionError(e);
            }
            return packet[0] != null;
        });
        return packet[0];
    }

    /** Reads state packets until one with the given color and state code. */
    private static byte[] readState(BluetoothSocket link, int color, int stateCode) throws IOException {
        while (true) {
            byte[] p = readPacket(link);
            // Byte 1 is the packet type, 0 for a state packet, and bytes 30 and 31 hold the color
            // and state code. Other packets and states are read and dropped until the wanted one
            // arrives.
            if (p[1] == 0 && p[30] == color && p[31] == stateCode) {
                return p;
            }
        }
    }

    private static ShadowBluetoothSocket other(BluetoothSocket link) {
        // The socket's shadow exposes the far end of its streams: the sink of what the app writes
        // and the feeder of what the app reads.
        return (ShadowBluetoothSocket) Shadow.extract(link);
    }

    private static void send(BluetoothSocket link, byte... packet) throws IOException {
        // Bytes written to the feeder are what the app next reads from the link.
        other(link).getInputStreamFeeder().write(packet);
    }

    private static void fixDice(Object game, String roller, int face) {
        // Replaces the named roller's random field with a Random whose nextInt returns face - 1
        // for any bound, pinning that side's rolls.
        ReflectionHelpers.setField(ReflectionHelpers.getField(game, roller), "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return face - 1;
            }
        });
    }

    private static DialogFragment roleDialog(BlueToothActivity activity) {
        // Runs pending main-thread work so that a dialog shown by a posted step is in place before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BluetoothRoleDialog");
        assertTrue("the role dialog is shown", dialog != null && dialog.getDialog().isShowing());
        return dialog;
    }

    private static void clickRole(BlueToothActivity activity, int id) {
        // The click leaves work queued on the main looper, so the looper is idled straight after.
        roleDialog(activity).getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(String text) {
        await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(BlueToothActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The peer connects to the listening host. */
    private BluetoothSocket connectTo(BluetoothService service) {
        // State 1 together with a live acceptThread means the service is listening; the server
        // socket is then read out of that thread by reflection.
        await("listening", () -> service.getState() == 1 && ReflectionHelpers.getField(service, "acceptThread") != null);
        BluetoothServerSocket server =
                ReflectionHelpers.getField(ReflectionHelpers.getField(service, "acceptThread"), "serverSocket");
        // deviceConnected lets the app's accept return and gives back the socket that the app now
        // holds for the peer.
        return ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(peer);
    }

    @Test
    public void hostReachesTheGameTradesATurnAndListensAgainWhenTheLinkIsLost() throws Exception {
        BlueToothActivity host = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        Object game = ReflectionHelpers.getField(host, "gameEngine");
        // White always rolls 1 and black always rolls 6. So the first state the peer sees is for
        // color 1, with dice 6, 6, 6, 6.
        fixDice(game, "whiteDiceRoller", 1);
        fixDice(game, "blackDiceRoller", 6);
        clickRole(host, R.id.bt_role_dialog_server);
        BluetoothService service = ReflectionHelpers.getField(host, "btService");
        BluetoothSocket link = connectTo(service);

        // Connected: the host is white, the peer black; the host rolls the opening dice (1 : 6).
        byte[] state = readState(link, 1, 1);
        assertEquals("Me", text(host, R.id.tv_score_while_name));
        assertEquals("Peer", text(host, R.id.tv_score_black_name));
        // Bytes 26..29 hold the dice, and a double fills all four.
        assertArrayEquals(new byte[] {6, 6, 6, 6}, Arrays.copyOfRange(state, 26, 30));
        // Board bytes start at offset 2, with black counts negative: index 0 holds white's 15 and
        // index 12 black's -15.
        assertEquals(15, state[2]);
        assertEquals(-15, state[2 + 12]);

        // Black plays its head checker 12 -> 18 twice; the host then sends its own turn with that board.
        send(link, (byte) 6, (byte) 3, (byte) 12, (byte) 18, (byte) 12, (byte) 18);
        // The host applies the move and sends a state for color 0: index 12 drops from -15 to -13,
        // and index 18 now holds -2.
        state = readState(link, 0, 1);
        assertEquals(-13, state[2 + 12]);
        assertEquals(-2, state[2 + 18]);
        assertEquals(15, state[2]);

        // The link drops: the host says so and listens again; the returning peer asks for the game.
        other(link).getInputStreamFeeder().close();
        awaitToast(host.getString(R.string.bt_connection_was_lost));
        // This second connect succeeds only if the service has gone back to listening.
        BluetoothSocket again = connectTo(service);
        // Length 2, type 4: the returning peer asks for the game, and the reply must equal the
        // last state sent.
        send(again, (byte) 2, (byte) 4);
        assertArrayEquals(state, readState(again, 0, 1));
    }

    private static void touch(View v, boolean flipped, int action, int cell, int slot) {
        // A flipped board draws a cell at Desc.flipPosition(cell), so the touch is aimed at that
        // position.
        int screen = flipped ? Desc.flipPosition(cell) : cell;
        MotionEvent e = MotionEvent.obtain(0, 0, action, BoardRenderer.getColumnX(screen), BoardRenderer.getSlotY(screen, slot), 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void joinReachesTheGameTradesATurnAndOffersTheRolesAgainWhenTheLinkIsLost() throws Exception {
        // The paired peer becomes the first row of the device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(peer));
        BlueToothActivity client = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        clickRole(client, R.id.bt_role_dialog_client);

        // The device list shows the paired peer; picking it returns its address and the client connects.
        Intent pick = shadowOf(client).getNextStartedActivity();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        // Clicking row 0 should finish the list, with the peer's address in its result intent.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Obtained before the result is delivered; from here on, the test talks to the client
        // through this socket's shadow streams.
        BluetoothSocket link = peer.createRfcommSocketToServiceRecord(BluetoothService.GAME_UUID);
        shadowOf(client).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        GameController game = ReflectionHelpers.getField(client, "gameEngine");
        // The controller's gameState reaches 0 once connected. The peer is the host here, so it is
        // named as white and this phone as black.
        await("connected", () -> game.gameState == 0);
        assertEquals("Peer", text(client, R.id.tv_score_while_name));
        assertEquals("Me", text(client, R.id.tv_score_black_name));

        // The host (this test) gives black a turn with dice 6 and 3 and one black checker on point 1.
        Desc.newGame();
        int[] board = new int[24];
        // Starts from the opening board, then moves one black checker from its head at index 12 to
        // index 23.
        Desc.fillMoveArray(board, false);
        board[12] = -14;
        board[23] = -1;
        // Byte 0 is the length 32 and byte 1 is type 0 (state); bytes 2..25 are the board, 26 and
        // 27 the dice 6 and 3, 30 is color 1 and 31 is state code 1.
        byte[] state = new byte[32];
        state[0] = 32;
        for (int i = 0; i < 24; i++) {
            state[2 + i] = (byte) board[i];
        }
        state[26] = 6;
        state[27] = 3;
        state[30] = 1;
        state[31] = 1;
        send(link, state);
        await("the client may move", () -> game.availableToDrag);
        assertTrue("black's board is turned for black", game.isPlayerAtBottom());

        // The player drags that checker by both dice, along black's way to point 16: the client sends that move.
        View view = ((BoardView) ReflectionHelpers.getField(client, "gameView")).getView();
        // The checker on cell 1 is dragged to cell 16. Black's count wraps from 1 to 24, so 16 is
        // 9 = 6 + 3 steps away, using both dice.
        touch(view, game.isFlipped(), MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, game.isFlipped(), MotionEvent.ACTION_MOVE, 16, 1);
        touch(view, game.isFlipped(), MotionEvent.ACTION_UP, 16, 1);
        // The client sends one move packet: length 4, type 3, and a single from/to pair for the
        // combined step.
        assertArrayEquals(new byte[] {4, 3, 23, 8}, readPacket(link));

        // The link drops: the client says so, stops and offers the roles again.
        other(link).getInputStreamFeeder().close();
        awaitToast(client.getString(R.string.bt_connection_was_lost));
        // Service state 0 with the role dialog showing means the client stopped rather than
        // retrying.
        roleDialog(client);
        assertEquals(0, ((BluetoothService) ReflectionHelpers.getField(client, "btService")).getState());
    }

    @Test
    public void aFailedConnectIsShownAndTheRolesAreOfferedAgain() throws Exception {
        BlueToothActivity client = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        clickRole(client, R.id.bt_role_dialog_client);
        Intent pick = shadowOf(client).getNextStartedActivity();
        // Nothing is paired: a tap on the "none paired" row chooses no device.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        // With no bonded devices the only row is a placeholder, and clicking it must not finish
        // the list.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        assertFalse(list.isFinishing());
        BluetoothSocket link = peer.createRfcommSocketToServiceRecord(BluetoothService.GAME_UUID);
        // Makes the peer's socket fail its connect with an IOException.
        other(link).setConnectException(new IOException("refused"));
        link.close();
        // The list picked nothing, so the result carrying the peer's address is built here.
        shadowOf(client).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PEER));
        // The toast names the device by its Bluetooth name, "Peer".
        awaitToast(client.getString(R.string.bt_cant_connect_to, "Peer"));
        roleDialog(client);
    }

    @Test
    public void declinedPromptsOfferTheRolesAgain() {
        // With Bluetooth off, the screen asks to enable it. With only the connectable scan mode,
        // hosting later asks for discoverability.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        BlueToothActivity declined = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        Intent enable = shadowOf(declined).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(declined).receiveResult(enable, Activity.RESULT_CANCELED, null);
        // Refusing to enable Bluetooth finishes the screen.
        assertTrue(declined.isFinishing());

        // As on a device, a result arrives while the game screen is paused (prompt) or stopped (device list).
        ActivityController<BlueToothActivity> controller = Robolectric.buildActivity(BlueToothActivity.class).setup();
        BlueToothActivity host = controller.get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Accepts the enable prompt that this second screen started.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, null);
        clickRole(host, R.id.bt_role_dialog_server);
        Intent discoverable = shadowOf(host).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        // The refusal of discoverability arrives while the screen is paused. After resume, the
        // roles must be offered again and the service left stopped (state 0).
        controller.pause();
        shadowOf(host).receiveResult(discoverable, Activity.RESULT_CANCELED, null);
        controller.resume();
        roleDialog(host);
        assertEquals(0, ((BluetoothService) ReflectionHelpers.getField(host, "btService")).getState());

        clickRole(host, R.id.bt_role_dialog_client);
        Intent pick = shadowOf(host).getNextStartedActivity();
        // The device list's result arrives while the screen is stopped. After restart, no new
        // activity is launched and the role dialog returns.
        controller.pause().stop();
        shadowOf(host).receiveResult(pick, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        roleDialog(host);
    }
}
