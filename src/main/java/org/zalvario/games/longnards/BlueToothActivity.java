/*
 * Runs a two-device game over Bluetooth: the handler receives events from BluetoothService,
 * decodes incoming byte frames and passes them to BluetoothGameController, while BluetoothSender
 * encodes outgoing frames and writes them off the UI thread. Every frame starts with its total
 * length in byte 0 and an opcode in byte 1. The player picks a role in a dialog. A server asks to
 * be discoverable and then starts the service. A client picks a device in DeviceListActivity and
 * connects to it. The role, the peer's name and the chosen server device survive recreation
 * through the saved bundle, and onResume picks up the connection flow again from whichever of
 * these are set.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.zalvario.games.longnards.util.ActivityNames;
import org.zalvario.games.longnards.engine.BluetoothGameController;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.engine.ScorePanel;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.game.model.MoveState;
import org.zalvario.games.longnards.dialogs.RoleChooseDialog;
import org.zalvario.games.longnards.dialogs.WaitDialog;

public class BlueToothActivity extends AbstractGameActivity implements WaitDialog.WaitDialogListener {

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothService btService;
    private BluetoothGameController gameEngine;
    /**
     * Role of this device: true for server, false for client, and null while no role is chosen.
     * onResume treats null as "ask the user".
     */
    private Boolean isServer;
    private String connectedDeviceName;
    private WaitDialog waitDialog;
    private RoleChooseDialog roleDialog;
    private BluetoothSender messageSender;
    private BluetoothDevice serverDevice;
    /**
     * Set and cleared by onResume and onPause. While it is false, no dialogs are shown, because
     * fragment transactions on a paused activity could fail.
     */
    boolean resumed;
    private boolean discoverableDeclined = false;

    /**
     * Receives events posted by BluetoothService, which is built with this handler in onCreate.
     * msg.what selects the event: 2 is incoming bytes, 4 is the peer's name, 1 is a connection
     * state change, 5 is a lost connection and 6 is a failed connect.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg){

            super.handleMessage(msg);

            AppLog.d("BlueToothActivity", "handle message:" + msg.what + " arg1:" + msg.arg1);

            switch (msg.what) {

                case 2: { // Our message was received
                    byte[] readBuf = (byte[]) msg.obj;

                    // Any frame needs at least the length byte and the opcode byte, so shorter
                    // arrays are dropped before readBuf[1] is read.
                    if (readBuf == null || readBuf.length < 2) {
                        AppLog.e("BlueToothActivity", "Wrong message");
                        break;
                    }

                    AppLog.d("BluetoothController", "ReceiveMessage" + ActivityNames.bytesToHex(readBuf));

                    // Dispatches on the opcode. The incoming opcodes are 0 (full state), 1 (one
                    // die), 2 (two dice), 3 (moves), 4 (state request) and 5 (restart request).
                    switch (readBuf[1]) {
                        case 1: // OpPonenT ThrEW 1 dice
                            if (readBuf.length < 3) {
                                AppLog.e("BlueToothActivity", "Wrong message");
                                break;
                            }
                            byte diceResFirst = readBuf[2];
                            gameEngine.onEnemyThrewDice(diceResFirst);
                            break;
                        case 2: // OpPonenT ThrEW 2 dice
                            if (readBuf.length < 4) {
                                AppLog.e("BlueToothActivity", "Wrong message");
                                break;
                            }
                            byte diceFirst1 = readBuf[2];
                            byte diceSecond1 = readBuf[3];
                            gameEngine.onEnemyThrewDices(diceFirst1, diceSecond1);
                            break;
                        case 3: // OpPonenT MoVED
                            // Byte 0 is read as a signed value, so any length above 127 becomes
                            // negative and is rejected by the check below. For example, the frame
                            // {5,3,7,12,20} passes and yields the moves [7,12,20].
                            int length = readBuf[0];
                            if (length < 2 || length > readBuf.length) {
                                AppLog.e("BlueToothActivity", "Wrong message");
                                break;
                            }
                            java.util.List<Integer> moves = new ArrayList<>(length - 2);
                            for (int i = 0; i < length - 2; i++) {
                                int moveCode = readBuf[i+2];
                                moves.add(moveCode);
                            }
                            gameEngine.onEnemyMoved(moves);
                            break;
                        case 4:// Opponent asks for current state
                            messageSender.sendGameState(gameEngine.buildGameState());
                            break;
                        case 0: // opponent send state
                            // A state frame is accepted only when its length byte equals the array
                            // length and it has at least 32 bytes. Otherwise an opcode 4 frame is
                            // sent back, which makes the peer reply with its own state.
                            if (readBuf[0] != readBuf.length || readBuf.length < 32) {
                                AppLog.e("BlueToothActivity", "Wrong state");
                                messageSender.sendErrorState();
                            } else {
                                MoveState moveState = new MoveState();
                                // State layout: bytes 2 to 25 are the description, 26 to 29 the
                                // dice, 30 the colour and 31 the state code, and every byte from
                                // 32 up to the length is one move. A frame with three moves
                                // therefore has length 35.
                                System.arraycopy(readBuf, 2, moveState.description, 0, 24);
                                System.arraycopy(readBuf, 26, moveState.dices, 0, 4);
                                moveState.color = readBuf[30];
                                moveState.stateCode = readBuf[31];
                                for (int i = 32; i < readBuf[0]; i++){
                                    moveState.moves.add((int) readBuf[i]);
                                }
                                gameEngine.setGameState(moveState);
                            }
                            break;
                        case 5: // OpPPOtNeNT RequesTS neW GaME
                            gameOverLayout.hide();
                            gameEngine.requestRestart();
                            break;
                    }
                }

                break;

                case 4: {// save the connected device's name
                    connectedDeviceName = msg.getData().getString("device_name");

                    final String text = getString(R.string.bt_connected_to, connectedDeviceName);
                    Toast.makeText(getApplicationContext(), text,
                            Toast.LENGTH_SHORT).show();
                }
                break;

                case 1://bluetooth connection state changed
                    int lastState = msg.arg2;
                    int currentState = msg.arg1;
                    AppLog.d("BlueToothActivity", "Service changed state from " + BluetoothService.stateName(lastState)
                            + " -> " + BluetoothService.stateName(currentState));

                    switch (currentState) {
                        // Connection state 2 only shows a message. Under state 3 the game starts,
                        // and under state 1 a cancellable wait dialog is shown.
                        case 2:
                            gameEngine.showMessage(getString(R.string.title_connecting));
                            break;
                        case 3:
                            if (waitDialog != null) {
                                waitDialog.dismissAllowingStateLoss();
                            }

                            // The server takes colour 0 and lists its own adapter name first. The
                            // client takes colour 1 and lists the peer's name first. The same
                            // pairing is used in becomeServer and startDeviceSearch.
                            if (isServer) {
                                scoreTable.setNames(bluetoothAdapter.getName(), connectedDeviceName);
                                gameEngine.setPlayerColor(0);
                            } else {
                                scoreTable.setNames(connectedDeviceName, bluetoothAdapter.getName());
                                gameEngine.setPlayerColor(1);
                            }

                            AppLog.d("BlueToothActivity", "Start new BT game");
                            gameEngine.startGame();

                            break;
                        case 1:
                            if (waitDialog != null) {
                                waitDialog.dismissAllowingStateLoss();
                            }
                            if (resumed) {
                                FragmentTransaction trsc = getSupportFragmentManager().beginTransaction();
                                // Any previous wait dialog was dismissed just above, so at most
                                // one is shown. Its cancel action reaches onWaitCancelled.
                                waitDialog = WaitDialog.newMessageDialog(getString(R.string.cancel));
                                trsc.add(waitDialog, "WaitProgressDialog");
                                trsc.commitAllowingStateLoss();
                            }
                            break;
                    }
                    break;
                case 5:
                    Log.e("BlueToothActivity", "MESSAGE_CONNECT_LOST");
                    // The reaction to a lost connection depends on the role, and it only runs
                    // while the activity is resumed. The toast below is shown in every case.
                    if (resumed) {
                        if (isServer) {
                            // If the controller's gameState is 2, the server goes back to role
                            // choice. Otherwise it keeps waiting as server and asks to be
                            // discoverable again.
                            if (gameEngine.gameState == 2) {
                                gameOverLayout.hide();
                                showRoleDialog();
                            } else {
                                gameEngine.showMessage(getString(R.string.bt_wait_as_server));
                                requestDiscoverable();
                            }
                        } else {
                            // A client stops the service and offers the role choice again. It does
                            // not reconnect by itself.
                            btService.stop();
                            gameOverLayout.hide();
                            showRoleDialog();
                        }
                    }
                    Toast.makeText(BlueToothActivity.this, R.string.bt_connection_was_lost, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    String name = msg.getData().getString("device_name");
                    String text = getString(R.string.bt_cant_connect_to, name);
                    Toast.makeText(BlueToothActivity.this, text, Toast.LENGTH_LONG).show();
                    showRoleDialog();
                    break;
            }
        }
    };

    /**
     * If the adapter is already connectable and discoverable, the service starts at once.
     * Otherwise the system prompt is launched for 600 seconds under request code 3, and
     * onActivityResult starts the service or returns to role choice.
     */
    private void requestDiscoverable() {
        if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 600);
            startActivityForResult(discoverableIntent, 3);
        } else {
            btService.start();
        }
    }

    /**
     * Does nothing while paused. It clears any open wait dialog and any earlier role dialog first,
     * so only one role dialog is on screen at a time. It also resets the score names to the local
     * adapter name only.
     */
    private void showRoleDialog() {
        if (resumed) {
            if (waitDialog != null) {
                waitDialog.dismissAllowingStateLoss();
            }
            scoreTable.setNames(bluetoothAdapter.getName(), "");
            if (roleDialog != null) {
                roleDialog.dismissAllowingStateLoss();
            }
            roleDialog = new RoleChooseDialog();
            roleDialog.show(getFragmentManager(), "BluetoothRoleDialog");
        }
    }

    /**
     * Takes the client role: DeviceListActivity is launched under request code 1, and its result
     * is handled in onActivityResult. The client cannot start a new game, so the new-game button
     * is hidden.
     */
    public final void startDeviceSearch() {
        scoreTable.setNames(connectedDeviceName, bluetoothAdapter.getName());
        isServer = false;
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, 1);
        gameEngine.showConnecting();
        gameEngine.setPlayerColor(1);
        gameView.getSlideMenu().hideNewGameButton();
        gameView.invalidate();
    }

    @Override
    public final void startNewGame() {
        gameEngine.requestRestart();
    }

    /**
     * Takes the server role and shows the new-game button, which only the server exposes.
     */
    public final void becomeServer() {
        scoreTable.setNames(bluetoothAdapter.getName(), "");
        isServer = true;
        requestDiscoverable();
        gameEngine.showWaitingAsServer();
        gameEngine.setPlayerColor(0);
        View newGameButton = gameView.getSlideMenu().findViewById(R.id.slide_menu_button_new_game);
        newGameButton.setVisibility(View.VISIBLE);
        gameView.invalidate();
    }

    @Override
    public void finish() {
        super.finish();
        // Stopping the service and dropping the handler means no further events are delivered
        // after the activity finishes.
        btService.stop();
        handler = null;
    }

    @Override
    protected final GameController createController(BoardView boardView) {
        gameEngine = new BluetoothGameController(this, boardView, messageSender);
        return gameEngine;
    }

    /**
     * Request codes: 1 is the device picked in DeviceListActivity, 2 is the prompt to enable
     * Bluetooth and 3 is the discoverable prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1:// When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    AppLog.d("BlueToothActivity", "onActivityResult after choose server device: service state:" + btService.getState());
                    // The connect runs only when the service reports state 0. In any other state
                    // the picked device is ignored.
                    if (btService.getState() == 0) {// Get the device MAC address
                        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        // Get the device to connect to
                        try {
                            serverDevice = bluetoothAdapter.getRemoteDevice(address);
                            // Attempt to connect to the device
                            btService.connect(serverDevice);
                            connectedDeviceName = serverDevice.getName();
                            scoreTable.setWhiteName(connectedDeviceName);
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(this, "not a valid Bluetooth address", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Cancelling the device list resets the role to unchosen so the user can pick
                    // again.
                    isServer = null;
                    showRoleDialog();
                }
                break;

            case 2:// When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    showRoleDialog();
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            case 3:
                // After the user declines being discoverable, no role is chosen: onResume offers the
                // role choice rather than the prompt, so the prompt does not loop.
                if (resultCode == Activity.RESULT_CANCELED) {
                    isServer = null;
                    showRoleDialog();
                } else {
                    btService.start();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.d("BlueToothActivity", "onCreate");

        // The sender is created first because createController passes it into the new controller.
        messageSender = new BluetoothSender();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_layout);
        inflateTopLayout();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        btService = new BluetoothService(handler);

        initGame(savedInstanceState);
        // The score panel is created after initGame and then registered as the controller's UI
        // listener.
        scoreTable = new ScorePanel(findViewById(R.id.score_lay));
        gameEngine.setUiListener(scoreTable);

        if (savedInstanceState != null) {
            // isServer is only written to the bundle when it was known. When the key is missing,
            // the role stays unset.
            isServer = savedInstanceState.containsKey("bt_isServer") ? savedInstanceState.getBoolean("bt_isServer") : null;
            connectedDeviceName = savedInstanceState.getString("bt_connected_device_name");
            serverDevice = savedInstanceState.getParcelable("bt_server_device");
            AppLog.d("BlueToothActivity", "load state from bundle: \n isServer=" + isServer + " serverDevice=" + serverDevice);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (btService != null) {
            btService.stop();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // With no Bluetooth adapter on the device, the activity closes at once.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // already connected or connecting
        if (btService.getState() == 3 || btService.getState() == 2) {
            return;
        }

        if (discoverableDeclined) {
            return;
        }

        // With no role yet, Bluetooth is enabled first (request code 2) if it is off, and that
        // result opens the role dialog. Otherwise the role dialog opens directly.
        if (isServer == null) {
            scoreTable.setNames(bluetoothAdapter.getName(), "");
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 2);
            } else {
                showRoleDialog();
            }
        } else {

            if (isServer) {
                requestDiscoverable();
            } else {
                if (connectedDeviceName != null) {
                    scoreTable.setNames(connectedDeviceName, bluetoothAdapter.getName());
                }
                // A client restored without a saved server device searches again. With one, it
                // reconnects to it straight away.
                if (serverDevice == null) {
                    startDeviceSearch();
                } else {
                    try {
                        AppLog.d("BlueToothActivity", "trying to connect to " + serverDevice + " during create activity");
                        btService.connect(serverDevice);
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(this, "not a valid Bluetooth address", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //outState - to save ui state

        if (isServer != null) {
            outState.putBoolean("bt_isServer", isServer);
        }
        if (connectedDeviceName != null) {
            outState.putString("bt_connected_device_name", connectedDeviceName);
        }

        if (serverDevice != null) {
            outState.putParcelable("bt_server_device", serverDevice);
        }
    }

    @Override
    public final void onWaitCancelled() {
        gameEngine.showMessage("");
        btService.stop();
        showRoleDialog();
    }

    /**
     * Encodes the outgoing frames in the same length-plus-opcode format that the handler decodes.
     */
    public final class BluetoothSender {

        private void sendBytes(final byte[] bytes) {
            // Each write runs on a background task instead of the UI thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    btService.write(bytes);
                }
            });
        }

        public final void sendGameState(final MoveState moveState) {
            AppLog.d("BluetoothController", "send state:" + moveState);

            // The buffer has a fixed size of 50 bytes. Byte 0 carries the used length k, and the
            // unused tail stays zero but is still sent.
            final byte[] outBytes = new byte[50];

            outBytes[1] = 0;//game state
            // k is the next write position. After the header it is 2, and after the description,
            // dice, colour and code it marks where the moves begin.
            int k = 2;

            System.arraycopy(moveState.description, 0, outBytes, k, moveState.description.length);
            k += moveState.description.length;

            System.arraycopy(moveState.dices, 0, outBytes, k, moveState.dices.length);
            k += moveState.dices.length;

            outBytes[k++] = moveState.color;
            outBytes[k++] = moveState.stateCode;

            for (int i : moveState.moves) {
                outBytes[k++] = (byte) i;
            }

            outBytes[0] = (byte) k;

            sendBytes(outBytes);
        }


        /**
         * Wraps the values as an opcode 3 (moves) frame. Each int is cut to one byte, so
         * sendCommand(7, 12) sends {4,3,7,12}.
         */
        public final void sendCommand(int... data) {
            byte[] outBytes = new byte[2 + data.length];
            outBytes[0] = (byte) (2 + data.length);//size
            outBytes[1] = 3;//OpPonenT MoVED

            for (int i = 0; i < data.length; i++){
                outBytes[i+2] = (byte) data[i];
            }

            sendBytes(outBytes);
        }

        public final void sendNewGameRequest() {
            // A two-byte frame with opcode 5, which the peer handles by hiding its game-over view
            // and requesting a restart.
            sendBytes(new byte[]{2, 5});
        }

        public final void sendErrorState() {
            // Opcode 4 asks the peer to resend its full state. It is sent when a received state
            // frame fails validation.
            sendBytes(new byte[]{2, 4});
        }
    }
}
