/*
 * Drives a state machine (none, listen, connecting, connected) with up to three worker threads,
 * one per phase, all coordinated through the service object's monitor. Public calls and the
 * threads' own outcomes go through synchronized methods that first cancel the threads they
 * replace, so only one read thread is kept at a time. Each thread carries a volatile cancelled
 * flag that silences its callbacks once the service has moved on. Results reach the UI only as
 * handler messages, and a state message goes out only when the state really changes.
 */
package org.zalvario.games.longnards;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * RFCOMM link between two phones for the Bluetooth game. The host listens on a server socket, the
 * other side connects to it; once connected a thread reads the socket and hands every whole packet
 * ([total length, type, payload...], see BlueToothActivity.BluetoothSender) to the handler.
 * Handler messages: 1 state change (arg1 new state, arg2 old state), 2 one packet read (obj byte[],
 * arg1 its length), 4 peer name (data "device_name"), 5 connection lost, 6 connection failed
 * (data "device_name").
 */
public class BluetoothService {

    private static final String TAG = "BluetoothService";

    /** Service name and UUID of the game's RFCOMM record; both sides use the same pair. */
    private static final String NAME = "LongNards";
    /**
     * Must match on the host and the joining phone, or the client finds no listener for this
     * service record.
     */
    public static final UUID GAME_UUID = UUID.fromString("b4f1c7e2-3d5a-4e8b-9f60-2a7c1d9e5b43");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_CONNECTION_FAILED = 6;

    public static final String DEVICE_NAME = "device_name";

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state = STATE_NONE;

    public BluetoothService(Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    /**
     * For log text only; an unknown value shows its number, e.g. "unknown(7)".
     */
    public static String stateName(int state) {
        switch (state) {
            case STATE_NONE:
                return "none";
            case STATE_LISTEN:
                return "listen";
            case STATE_CONNECTING:
                return "connecting";
            case STATE_CONNECTED:
                return "connected";
            default:
                return "unknown(" + state + ")";
        }
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Synchronized and re-entered from the synchronized callers. A repeated state sends nothing;
     * going from listen to connected sends arg1 3 and arg2 1.
     */
    private synchronized void setState(int newState) {
        int oldState = state;
        state = newState;
        if (oldState != newState) {
            AppLog.d(TAG, "state " + stateName(oldState) + " -> " + stateName(newState));
            handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, oldState).sendToTarget();
        }
    }

    /** Listens for the other phone (host side). A running link or connect attempt is dropped. */
    public synchronized void start() {
        AppLog.d(TAG, "start");
        // An accept thread that is already running is kept, so calling start twice still leaves
        // one listener.
        cancelConnect();
        cancelConnected();
        if (acceptThread == null) {
            BluetoothServerSocket serverSocket;
            try {
                // If the server socket cannot be opened, the state drops to none and the failure
                // goes out with an empty device name; no listener thread exists afterwards.
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, GAME_UUID);
            } catch (IOException | SecurityException e) {
                AppLog.e(TAG, "listen failed: " + e);
                connectionFailed(null);
                return;
            }
            acceptThread = new AcceptThread(serverSocket);
            acceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /** Connects to the host (joining side). */
    public synchronized void connect(BluetoothDevice device) {
        AppLog.d(TAG, "connect to " + device);
        // The accept thread is left running, so while connecting this phone can still accept an
        // incoming peer; whichever link reaches connected() first cancels the other.
        cancelConnect();
        cancelConnected();
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        AppLog.d(TAG, "stop");
        // Unlike connect, stop also ends the listener, so no thread survives.
        cancelConnect();
        cancelConnected();
        cancelAccept();
        setState(STATE_NONE);
    }

    /** Sends bytes to the peer; does nothing unless connected. */
    public void write(byte[] out) {
        // The link is taken under the lock but written outside it, so a slow write does not block
        // state changes; if the link is cancelled in between, the write error is only logged.
        ConnectedThread link;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                AppLog.d(TAG, "write while not connected");
                return;
            }
            link = connectedThread;
        }
        link.write(out);
    }

    /**
     * Cancels every other thread, including an accept thread that calls this itself; its cancel
     * closes the server socket, so no second peer is accepted.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        AppLog.d(TAG, "connected to " + device);
        cancelConnect();
        cancelConnected();
        cancelAccept();
        connectedThread = new ConnectedThread(socket);
        // name and state go out before the first packet can be read
        Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, nameOf(device));
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
        connectedThread.start();
    }

    private synchronized void connectionFailed(BluetoothDevice device) {
        // The change to none is queued before the failure message, so the handler sees them in
        // that order.
        setState(STATE_NONE);
        Message msg = handler.obtainMessage(MESSAGE_CONNECTION_FAILED);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device == null ? "" : nameOf(device));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Reached only from the read thread when the link ends without a cancel.
     */
    private synchronized void connectionLost() {
        setState(STATE_NONE);
        handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
    }

    /**
     * These helpers take no lock themselves; every caller already holds the service monitor.
     */
    private void cancelAccept() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    private void cancelConnect() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    private void cancelConnected() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /**
     * Falls back to the hardware address when the name is null or the Bluetooth permission is
     * missing.
     */
    private static String nameOf(BluetoothDevice device) {
        try {
            String name = device.getName();
            return name != null ? name : device.getAddress();
        } catch (SecurityException e) {
            return device.getAddress();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AppLog.e(TAG, "close failed: " + e);
            }
        }
    }

    /** Waits for one incoming connection on the server socket. */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;
        private volatile boolean cancelled;

        AcceptThread(BluetoothServerSocket serverSocket) {
            super("BluetoothAccept");
            this.serverSocket = serverSocket;
        }

        @Override
        public void run() {
            // The loop repeats only after a refused socket; an accepted peer or an error ends the
            // thread.
            while (!cancelled) {
                BluetoothSocket socket;
                try {
                    socket = serverSocket.accept();
                } catch (IOException | SecurityException e) {
                    // Closing the server socket in cancel makes accept throw too; the flag keeps
                    // that expected exception quiet.
                    if (!cancelled) {
                        AppLog.e(TAG, "accept failed: " + e);
                        synchronized (BluetoothService.this) {
                            // The identity check keeps a stale thread from clearing or reporting
                            // over a listener that start has since put in its place.
                            if (acceptThread == this) {
                                acceptThread = null;
                                connectionFailed(null);
                            }
                        }
                    }
                    return;
                }
                synchronized (BluetoothService.this) {
                    // The flag is checked again under the lock because cancel may have run between
                    // accept returning and this block.
                    if (!cancelled && (state == STATE_LISTEN || state == STATE_CONNECTING)) {
                        connected(socket, socket.getRemoteDevice());
                        return;
                    }
                    // not waiting for a peer (any more): refuse this one
                    closeQuietly(socket);
                }
            }
        }

        /**
         * Closing the server socket is what makes a blocked accept return.
         */
        void cancel() {
            cancelled = true;
            closeQuietly(serverSocket);
            interrupt();
        }
    }

    /** Opens the client socket to the host. */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private volatile BluetoothSocket socket;
        private volatile boolean cancelled;

        ConnectThread(BluetoothDevice device) {
            super("BluetoothConnect");
            this.device = device;
        }

        @Override
        public void run() {
            try {
                // An ongoing discovery scan slows down the connect, so it is stopped first.
                adapter.cancelDiscovery();
                socket = device.createRfcommSocketToServiceRecord(GAME_UUID);
                socket.connect();
            } catch (IOException | SecurityException e) {
                AppLog.e(TAG, "connect failed: " + e);
                // The socket is still null if creating it failed; closeQuietly skips null.
                closeQuietly(socket);
                synchronized (BluetoothService.this) {
                    // A cancelled attempt reports nothing, since the service has already moved on.
                    if (!cancelled) {
                        connectThread = null;
                        connectionFailed(device);
                    }
                }
                return;
            }
            synchronized (BluetoothService.this) {
                // A cancel that arrived after connect succeeded leaves an open socket that no
                // thread owns, so it is closed here.
                if (cancelled) {
                    closeQuietly(socket);
                    return;
                }
                connectThread = null;
                connected(socket, device);
            }
        }

        void cancel() {
            // closing the socket ends a pending connect()
            cancelled = true;
            closeQuietly(socket);
        }
    }

    /** Reads packets from the open link and writes outgoing bytes. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean cancelled;

        ConnectedThread(BluetoothSocket socket) {
            super("BluetoothConnected");
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                AppLog.e(TAG, "socket streams: " + e);
            }
            in = tmpIn;
            out = tmpOut;
        }

        @Override
        public void run() {
            try {
                // Missing streams are handled like a read failure, so the link is reported lost at
                // once.
                if (in == null || out == null) {
                    throw new IOException("no socket streams");
                }
                while (!cancelled) {
                    // byte 0 of a packet is its whole length; a byte below 2 is the zero
                    // padding behind a state packet (sendGameState sends 50 bytes) and is skipped
                    int length = in.read();
                    if (length < 0) {
                        break;
                    }
                    if (length < 2) {
                        continue;
                    }
                    // E.g. a length byte of 5 gives a 5-byte array: byte 0 holds 5 and the loop
                    // reads the other 4, maybe over several reads; since in.read() returns 0 to
                    // 255, a packet is at most 255 bytes.
                    byte[] packet = new byte[length];
                    packet[0] = (byte) length;
                    int got = 1;
                    while (got < length) {
                        int n = in.read(packet, got, length - got);
                        if (n < 0) {
                            throw new IOException("link closed inside a packet");
                        }
                        got += n;
                    }
                    // A packet completed after a cancel is dropped rather than handed to the
                    // handler.
                    if (!cancelled) {
                        handler.obtainMessage(MESSAGE_READ, length, -1, packet).sendToTarget();
                    }
                }
            } catch (IOException e) {
                if (!cancelled) {
                    AppLog.e(TAG, "read failed: " + e);
                }
            }
            synchronized (BluetoothService.this) {
                // After a cancel the service has already cleared or replaced this thread, so only
                // an unexpected end clears the field, closes the socket and reports the loss.
                if (!cancelled) {
                    connectedThread = null;
                    closeQuietly(socket);
                    connectionLost();
                }
            }
        }

        void write(byte[] buffer) {
            if (out == null) {
                return;
            }
            try {
                // Locking on the stream keeps bytes from two writers from interleaving within a
                // packet.
                synchronized (out) {
                    out.write(buffer);
                    out.flush();
                }
            } catch (IOException e) {
                AppLog.e(TAG, "write failed: " + e);
            }
        }

        /**
         * Closing the socket ends the blocked read in run, which then exits without reporting a
         * loss.
         */
        void cancel() {
            cancelled = true;
            closeQuietly(socket);
            interrupt();
        }
    }
}
