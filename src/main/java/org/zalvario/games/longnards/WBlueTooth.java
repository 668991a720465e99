/*
 * Runs a game against another device over Bluetooth, built on the shared game activity with a
 * BTController. Once Bluetooth is on, setupChat creates the BlueToothService and shows a dialog
 * where the player picks server (become discoverable and listen) or client (pick a device from
 * DeviceListActivity and connect). The service reports back through mHandler: connection state
 * drives the board's center message, starts or resumes the game on connect, and reopens the choice
 * dialog when the link drops. Incoming bytes are split into "nrds" commands that onReceiveMsg
 * dispatches to the controller, while sendMessage writes outgoing commands only while connected.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import org.zalvario.games.longnards.engine.BTController;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.engine.Score;
import org.zalvario.games.longnards.engine.Table;
import org.zalvario.games.longnards.grafics.DrawMaster;
import org.zalvario.games.longnards.grafics.GameDrawable;

/**
 * Activity for a game played against an opponent over Bluetooth.
 */
public class WBlueTooth extends AbstractGameActivity implements GameOverListener{
	// Debugging
	private static final String TAG = "BluetoothChat";
	private static final boolean D = true;

	// Message types sent from the BlueToothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_CONNECT_LOST = 6;

	// Key names received from the BlueToothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_DISCOVERABLE_DEVICE = 3;

	private String mConnectedDeviceName = null;
	private StringBuffer mOutStringBuffer;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BlueToothService mService = null;
	/**
	 * True between onResume and onPause. It gates toasts and the reopening of the choice dialog so
	 * they are not shown while the activity is in the background.
	 */
	private boolean isInFront;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("Bluetooth game started");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game_layout);
		setupGameView(savedInstanceState);
		mGameController.score = score;
		// A null default adapter means the device has no Bluetooth, so the activity closes at
		// once.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
		}
		else{
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
				finish();
			}
			else{
				// If Bluetooth is off, the system enable prompt is launched; its answer arrives in
				// onActivityResult under REQUEST_ENABLE_BT.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
				score = new Score(findViewById(R.id.score_lay));
				// Until a peer connects, the local adapter name is shown as white and "..." stands
				// for the opponent.
				score.nameWhite = mBluetoothAdapter.getName();
				score.nameBlack = "...";
				score.refreshNames();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// When Bluetooth is already on, the service is set up here; otherwise setupChat waits for
		// the REQUEST_ENABLE_BT result. The null check keeps a restart from creating a second
		// service.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}// Otherwise, setup the session
		else {
			if (mService == null) setupChat();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// A service found in state 0 is started again each time the activity comes back to the
		// front.
		if (mService != null) {
			// 0: service not running
			if (mService.getState() == 0) {
				mService.start();
			}
		}
		isInFront = true;
		// Preferences are handed to Lib.loadPreferences on every resume, not only at creation.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Lib.loadPreferences(prefs);
	}

	private void setupChat() {
		// The service is given mHandler, so its reports are processed in handleMessage on the main
		// thread, where the handler was created.
		mService = new BlueToothService(this, mHandler);
		mOutStringBuffer = new StringBuffer("");
		// The server/client choice dialog is shown as soon as the service exists.
		showbtDialog();
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		isInFront = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The service is stopped together with the activity.
		if (mService != null) mService.stop();
	}

	/**
	 * Asks for discoverability only when the adapter is not already connectable and discoverable,
	 * and in either case switches the controller into server mode. The cast relies on
	 * getGameController returning a BTController.
	 */
	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() !=
				BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			// Asks for 600 seconds of discoverability. The controller is put into server mode
			// without waiting for the answer.
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 600);
			startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_DEVICE);
		}
		((BTController)mGameController).onServerStart();
	}

	/**
	 * Sends a command to the peer only while the service is in the connected state, and drops an
	 * empty string. When not connected, a not-connected toast is shown if the activity is in
	 * front.
	 */
	public void sendMessage(String message) {
		L.d(TAG, "send message:"+message);
		// Check that we're actually connected (state 3) before trying anything
		if (mService != null && mService.getState() == 3) {
			// Check that there's actually something to send
			if (message.length() > 0) {
				// Get the message bytes and tell the BlueToothService to write
				byte[] send = message.getBytes();
				// getBytes above uses the platform default charset, and the handler's MESSAGE_READ
				// branch decodes with new String(bytes, ...), which also uses the default.
				mService.write(send);

				// Reset out string buffer to zero
				mOutStringBuffer.setLength(0);
			}
		}
		else if(isInFront){
			// Posted through runOnUiThread so the toast is shown on the main thread whichever
			// thread calls sendMessage.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(WBlueTooth.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	// The Handler that gets information back from the BlueToothService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG,"message from service : "+msg.what+" arg1:"+msg.arg1);
			switch (msg.what) {
			
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				// not running / listening
				case 0:
				case 1:
					// Not running or listening: the board says not connected, and the choice
					// dialog reopens only when the activity is in front.
					if(mGameDrawable!=null){
						mGameDrawable.setCenterMessage(getString(R.string.title_not_connected));
						mGameDrawable.invalidate();
					}
					if(isInFront){
						showbtDialog();
					}
					break;
				// connecting
				case 2:
					mGameDrawable.setCenterMessage(getString(R.string.title_connecting));
					mGameDrawable.invalidate();
					break;
				// connected
				case 3:
					if(mGameController!=null){
						// Player color 0 is the server side set in onServerClick, so the peer's
						// name goes to black; color 1, the client, puts it in white.
						if(Table.playercolor==0) mScore.nameBlack=mConnectedDeviceName;
						else mScore.nameWhite=mConnectedDeviceName;
						mScore.refreshNames();
						// A game paused by a lost connection is resumed on reconnect; otherwise a
						// fresh game starts.
						if(mGameController.onPause)
							mGameController.onResume();
						else
							mGameController.newGame();	
						if(btDialog!=null){
							btDialog.dismiss();
							// Clearing the reference lets showbtDialog build a new dialog the next
							// time it is called.
							btDialog=null;
						}
						mGameController.startGame();
						mGameDrawable.setCenterMessage(null);
						mGameDrawable.invalidate();
					}
					break;
				}
				break;
			
			
			case MESSAGE_CONNECT_LOST:
				// The old service is stopped and replaced by a new one on the same handler, then
				// started if it is in state 0, so a new connection can be made.
				if(mService!=null){
					mService.stop();
					mService=null;
					mService = new BlueToothService(getBaseContext(), mHandler);
				}
				if (mService != null && mService.getState() == 0) mService.start();
				// The game is paused and the choice dialog offered only when the activity is in
				// front.
				if(isInFront){
					if(mGameController!=null){
						mGameController.onPause();
					}
					showbtDialog();
				}
				break;
			
			
			case MESSAGE_READ:
				// arg1 is the count of valid bytes in the buffer, and several commands can arrive
				// in one read. For example, "nrdssmgm5nrdssmng" splits into "", "ssmgm5" and
				// "ssmng"; the empty piece is skipped and the others get the prefix back as
				// "nrdssmgm5" and "nrdssmng".
				byte[] readBuf = (byte[]) msg.obj;
				// split the valid bytes into separate "nrds" prefixed commands
				String[] arrStr = new String(readBuf, 0, msg.arg1).split("nrds");
				for (int i = 0;i < arrStr.length; i++) {
					if(arrStr[i].length()>0){
						onReceiveMsg("nrds"+arrStr[i]);
					}
				}
				break;
			
				
			case MESSAGE_DEVICE_NAME:
				// Kept for the connected state, which writes it into the opponent's side of the
				// score; if state 3 arrives before this message, the name is still null there.
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(), "Connected to "
						+ mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				break;
			
			
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A declined or cancelled device pick or discoverability prompt reopens the choice dialog.
		// A refused enable prompt closes the activity instead.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras()
						.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				try {
					// getRemoteDevice throws IllegalArgumentException for a malformed address,
					// which is caught below to show a toast; a valid device is handed to the
					// service to connect.
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
					// Attempt to connect to the device
					mService.connect(device);
				} catch (IllegalArgumentException e) {
					Toast.makeText(this, "not a valid Bluetooth address",
							Toast.LENGTH_LONG).show();
				}
			}
			else{
				showbtDialog();
			}
			break;
		// An accepted discoverability prompt returns the granted duration as its result code, so
		// only a refusal gives 0.
		case REQUEST_DISCOVERABLE_DEVICE:
			// When the request to become discoverable was declined
			if (resultCode == 0) {
				showbtDialog();
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				if (mService == null) setupChat();
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	@Override
	public void exitToMainMenu() {
		// The service is stopped before the shared exit logic runs, so the link ends with the
		// game.
		if (mService != null) mService.stop();
		super.exitToMainMenu();
	}

	private Score score;

	/**
	 * Sends the field's text when the return key is released. It returns true in every case,
	 * consuming the editor action.
	 */
	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// If the action is a key-up event on the return key, send the message
			if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
				String message = view.getText().toString();
				sendMessage(message);
			}
			return true;
		}
	};
	/**
	 * Server/client choice dialog. It is null whenever no dialog is up, which showbtDialog checks
	 * so only one is built at a time.
	 */
	Dialog btDialog;
	Button btclient;
	Button btserver;

	private void scan() {
		// Launch the DeviceListActivity to see devices and do scan
		Intent serverIntent = new Intent(this, DeviceListActivity.class);
		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	}
	
	/**
	 * Builds and shows the choice dialog only if none exists. FLAG_NOT_TOUCH_MODAL with dimming
	 * cleared lets touches outside reach the board behind it, and cancelling the dialog finishes
	 * the activity.
	 */
	private void showbtDialog() {
		if(btDialog==null){
			btDialog = new Dialog(this);
			btDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			btDialog.setContentView(R.layout.bluetooth_layout);
			btserver = (Button)btDialog.findViewById(R.id.btserverbt);
			btserver.setOnClickListener(onServerClick);
			btserver.setTypeface(DrawMaster.mTypeface);
			btclient = (Button)btDialog.findViewById(R.id.btclientbt);
			btclient.setOnClickListener(onClientClick);
			btclient.setTypeface(DrawMaster.mTypeface);
			Window window = btDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			btDialog.setOnCancelListener(onCancelBt);
			btDialog.show();
		}
	}
	DialogInterface.OnCancelListener onCancelBt = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Backing out of the choice dialog leaves the Bluetooth game entirely.
			if(btDialog!=null){
				btDialog.dismiss();
			}
			btDialog=null;
			finish();
		}
	};

	View.OnClickListener onServerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Server side: the board is reset and the player color set to 0 (white, matching the
			// local name set in onCreate), then discoverability is requested and server mode
			// starts.
			Table.clear();
			Table.playercolor=0;
			ensureDiscoverable();
			if(btDialog!=null){
				btDialog.dismiss();
			}
			btDialog=null;
		}
	};

	View.OnClickListener onClientClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Client side: with color 1 the local name moves to black, and white stays blank until
			// the connected state fills in the peer. The device list then leads to the connection.
			Table.clear();
			Table.playercolor=1;			
			mScore.nameBlack = mBluetoothAdapter.getName();
			mScore.nameWhite = "";
			mScore.refreshNames();
			scan();
			if(btDialog!=null){
				btDialog.dismiss();
			}
			btDialog=null;
		}
	};
	
	/**
	 * Dispatches one prefixed command by its first eight characters, compared without regard to
	 * case. Commands shorter than eight characters, or arriving before the controller exists, are
	 * ignored.
	 */
	public void onReceiveMsg(String msg) {
		if(mGameController!=null && msg!=null && msg.length()>=8){
			try {
				// For example, "nrdssmgm12" calls onOpponentMove(12); Integer.decode also accepts
				// a sign and 0x forms.
				if(msg.substring(0, 8).equalsIgnoreCase("nrdssmgm"))//get move
					mGameController.onOpponentMove(Integer.decode(msg.substring(8,msg.length())));
				// Reads two single-digit values at positions 8 and 9, so "nrdssmtn34" calls
				// onOpponentMove(3, 4); the length check skips shorter messages.
				if(msg.substring(0, 8).equalsIgnoreCase("nrdssmtn") && msg.length()>=10)//take
					mGameController.onOpponentMove(Integer.decode(msg.substring(8,9)),Integer.decode(msg.substring(9,10)));
				if(msg.substring(0, 8).equalsIgnoreCase("nrdssmem"))
					mGameController.onOponentMove(msg.substring(8,msg.length()));
				if(msg.substring(0, 8).equalsIgnoreCase("nrdssmym"))
					mGameController.setYouMove(msg.substring(8,msg.length()));
				if(msg.substring(0, 8).equalsIgnoreCase("nrdssmng"))//newgame
					mGameController.newGame();
			} catch (NumberFormatException e) {
				// A bad number drops only this command, and the handler's loop goes on with the
				// rest of the read.
				Log.w(TAG, "malformed message: " + msg);
			}
		}
	}
	/**
	 * Adds five items with ids 0, 6, 5, 8 and 3, then passes the menu on to the base class.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getResources().getString(R.string.menu_newgame)).setIcon(R.drawable.menu_newgame);
		menu.add(0, 6, 0, getResources().getString(R.string.bluetooth)).setIcon(R.drawable.menu_bt);
		menu.add(0, 5, 0, getResources().getString(R.string.menu_settings)).setIcon(R.drawable.menu_settings);
		menu.add(0, 8, 0, getResources().getString(R.string.menu_dicestat)).setIcon(R.drawable.menu_newgame);
		menu.add(0, 3, 0, getResources().getString(R.string.menu_exittomenu)).setIcon(R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void newGame() {
		mGameController.newGame();
	}

	@Override
	protected GameController getGameController(
			GameDrawable gameDrawable) {
		// ensureDiscoverable casts mGameController to BTController, so this must keep returning
		// one.
		return new BTController(this,mGameDrawable);
	}

	/**
	 * Through GameOverListener, the game-over dialog's new-game button restarts through the
	 * controller, and its exit button goes through exitToMainMenu, which stops the service.
	 */
	@Override
	public void onNewGameSelected() {
		newGame();
	}

	@Override
	public void onMainMenuSelected() {
		exitToMainMenu();
	}
}
