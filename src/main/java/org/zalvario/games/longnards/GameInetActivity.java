/*
 * Runs one online game room as a two-page swipeable screen, with the board on page 0 and the chat
 * on page 1, and an InetController that drives the board. Incoming text messages reach
 * onRecievMsg, which routes each one by its prefix to the chat, the controller, the score panel or
 * the opponent join and leave handlers. Outgoing commands go through addMessageToServer as short
 * codes followed by a payload. Much of the state is static and shared, in Table, Chat,
 * BoardAnimator and newMessages, and it is reset on exit and when the opponent leaves. The ready
 * dialog is posted with a delay, and if the activity is not in front at that moment it is deferred
 * until onResume.
 */
package org.zalvario.games.longnards;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.zalvario.games.longnards.chat.Chat;
import org.zalvario.games.longnards.chat.ChatAdapter;
import org.zalvario.games.longnards.chat.IgnorList;
import org.zalvario.games.longnards.chat.SmilesDialog;
import org.zalvario.games.longnards.dialogs.ReadyDialog;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.engine.InetController;
import org.zalvario.games.longnards.engine.Score;
import org.zalvario.games.longnards.engine.Table;
import org.zalvario.games.longnards.grafics.BoardAnimator;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.GameOverlayView;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.grafics.GameViewCanvas;
import org.zalvario.games.longnards.grafics.openGL.GameViewGL;
import org.zalvario.games.longnards.web.AANetwork;
import org.zalvario.games.longnards.web.DownLoadImage;

public class GameInetActivity extends InetActivity implements GameOverListener {
	/**
	 * Wraps the score_lay views. The same instance is handed to the controller in initScore.
	 */
	private Score score;
	View chatScreen;
	View gameScreen;

	LinearLayout layout;
	ListView list;
	ChatAdapter m_adapter;
	ImageButton btSendMsg;
	/**
	 * Set when a chat message arrives and cleared on every page switch and in initChat.
	 * gameView.refresh() is called after each of these changes.
	 */
	public static boolean newMessages = false;
	RealViewSwitcher realViewSwitcher;

	private InetController mGameController;
	public BoardView gameView;
	
	// Chat
	EditText edMessage;
	TextView tvChatTitle;
	TextView tvChatOponentName;
	TextView tvChatOponentRating;
	/**
	 * Kept in a field so rotateScreen can put it back after it re-inflates the chat page. It stays
	 * as dots until a profile message arrives.
	 */
	String oponentRating = "......";
	ImageView imAva;
	int screenWidth, screenHeight;
	/**
	 * The last downloaded opponent avatar, kept so rotateScreen can reapply it. It is recycled and
	 * set to null when the opponent leaves.
	 */
	Bitmap enemyAvatarko;

	/**
	 * True when showReadyDlg ran while the activity was not in front. onResume checks it and shows
	 * the dialog then.
	 */
	private boolean readydlg = false;
	
	public static final int MSG_READY_DLG_SHOW = 0;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_READY_DLG_SHOW:
				showReadyDlg();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, which is called inside
		// initSwitcher, so both window calls come first.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Empties the static chat list so messages from an earlier room do not show up here.
		Chat.clear();

		// The order matters: initChat and initList need chatScreen from initSwitcher, and
		// initScore writes to mGameController, which initSwitcher creates.
		initSwitcher();
		initChat();
		initList();
		initScore();
		
		addChatMessage("sys", AppUtils.mUserId + " "
				+ getResources().getString(R.string.chatenter));

		Desc.newGame();
		
		// With a time limit, the player asks for the opponent profile and waits in state -2. As
		// colour 1 without a limit, it announces itself with "smip" and asks for the profile one
		// second later. As colour 0 without a limit, nothing is sent, and the room waits for the
		// opponent's "smip" message, which onOponentLogin handles.
		if (Table.time) {
			addMessageToServer("zf" + Table.getOponentName(Table.playercolor));
			// -2 is the only state in which onOponentReady counts ready messages.
			mGameController.gameState = -2;
			mHandler.sendEmptyMessageDelayed(MSG_READY_DLG_SHOW, 300);
		} else if (Table.playercolor == 1) {
			addMessageToServer("smip" + AppUtils.mUserId);
			sendRequestForOponent();
			gameView.invalidate();
			mGameController.gameState = -2;
			mHandler.sendEmptyMessageDelayed(MSG_READY_DLG_SHOW, 300);
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		gameView.invalidate();
	}

	public void showReadyDlg() {
		if (isInFront()) {
			// The tag lookup keeps a second ReadyDialog from stacking on one that is already
			// shown.
			if (getSupportFragmentManager().findFragmentByTag("readydlg") == null) {
				ReadyDialog dlg = ReadyDialog.newInstance(Table.time);
				dlg.show(getSupportFragmentManager(), "readydlg");
				readydlg = false;
			}
		} else {
			readydlg = true;
		}
	}

	/**
	 * Sends the "zf" request from a worker thread after a one-second sleep. If the sleep is
	 * interrupted, the trace is printed and the request is still sent.
	 */
	public void sendRequestForOponent() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				addMessageToServer("zf" + Table.getOponentName(Table.playercolor));
			}
		};
		thread.start();
	}
	
	/**
	 * Any page switch marks the chat as read and redraws the board.
	 */
	RealViewSwitcher.OnScreenSwitchListener onSwitched = new RealViewSwitcher.OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(int screen) {
			newMessages = false;
			gameView.refresh();
		}
	};

	private void initSwitcher() {
		// The game page is added first, so it is index 0. rotateScreen relies on this when it
		// calls setCurrentScreen(0).
		realViewSwitcher = new RealViewSwitcher(getApplicationContext());
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gameScreen = vi.inflate(R.layout.game_inet_layout, null);
		realViewSwitcher.addView(gameScreen);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			chatScreen = vi.inflate(R.layout.chat_layout, null);
		} else {
			chatScreen = vi.inflate(R.layout.chat_layout_land, null);
		}
		realViewSwitcher.addView(chatScreen);

		setContentView(realViewSwitcher);
		realViewSwitcher.setOnScreenSwitchListener(onSwitched);
		// Looked up only after setContentView, since the frame belongs to the inflated game
		// layout.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.gameFrameLayout);
		
		// Preferences are loaded before GameSettings.isOpenGl() is read, so the view type follows
		// the stored setting.
		AppUtils.loadPreferences(PreferenceManager.getDefaultSharedPreferences(this));

		if (GameSettings.getInstance().isOpenGl()) {
			gameView = new GameViewGL(this, new GameOverlayView(this));
			// The view is added to the frame first so the overlay added after it draws
			// on top.
			frameLayout.addView((View)gameView);
			// Overlay view laid over the OpenGL view
			View mOverlayView = ((GameViewGL)gameView).getOverlayView();
			frameLayout.addView(mOverlayView);
		} else {
			gameView = new GameViewCanvas(this, null);
			frameLayout.addView((View)gameView);
		}
		// The controller and the view hold references to each other, so both calls are needed
		// before either is used.
		mGameController = new InetController(this, gameView);
		gameView.setController(mGameController);
	}

	private void initList() {
		list = (ListView) chatScreen.findViewById(R.id.listView1);
		list.setFocusable(true);
		// Passes list touches to the switcher so a swipe over the chat still changes page.
		// Returning false lets the list scroll as well.
		list.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				realViewSwitcher.onTouchEvent(event);
				return false;
			}
		});
	}
	
	private void initScore() {
		// Searched in the whole activity, which works because setContentView has already run.
		score = new Score(findViewById(R.id.score_lay));
		score.nameWhite = Table.firstPlayerName;
		score.nameBlack = Table.secondPlayerName;
		score.refreshNames();
		mGameController.score = score;
	}

	private void initChat() {
		tvChatTitle = (TextView) chatScreen.findViewById(R.id.textViewChatTitle);
		tvChatTitle.setTextColor(Color.RED);
		tvChatTitle.setTypeface(BoardRenderer.fontTypeface);
		String chatTitleStr = getResources().getString(R.string.chattitle)
				+ " " + Table.number + " :";
		tvChatTitle.setText(chatTitleStr);
		tvChatOponentName = (TextView) chatScreen.findViewById(R.id.tvChatOponentName);
		tvChatOponentName.setTextColor(Color.RED);
		tvChatOponentName.setTypeface(BoardRenderer.fontTypeface);
		tvChatOponentName.setText(Table.getOponentName(Table.playercolor));
		tvChatOponentRating = (TextView) chatScreen.findViewById(R.id.tvChatOponentRating);
		tvChatOponentRating.setTextColor(Color.RED);
		tvChatOponentRating.setTypeface(BoardRenderer.fontTypeface);
		btSendMsg = (ImageButton) chatScreen.findViewById(R.id.button_send);
		btSendMsg.setOnClickListener(onSendMsg);
		
		imAva = (ImageView) chatScreen.findViewById(R.id.imChatAvatar);

		edMessage = ((EditText) chatScreen
				.findViewById(R.id.edit_text_out));
				
		edMessage.setFocusable(true);
		newMessages = false;
		
		Button bSmile = (Button)chatScreen.findViewById(R.id.bt_gmchat_smile);
		bSmile.setOnClickListener(onSmile);
	}
	
	View.OnClickListener onSmile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new SmilesDialog().show(getSupportFragmentManager(), "SML");			
		}
	};
	
	View.OnClickListener onSendMsg = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty input is ignored. The text is sent unchanged, while the local copy has "nrds"
			// replaced with "nr ds".
			if (edMessage.getText().length() > 0) {
				String msg = edMessage.getText().toString();
				addMessageToServer("mm" + AppUtils.mUserId + "~" + msg);
				addChatMessage(AppUtils.mUserId , msg.replace("nrds", "nr ds"));
				edMessage.setText("");
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 5, 8 and 3 are the ones onOptionsItemSelected switches on.
		menu.add(0, 5, 0, getResources().getString(R.string.menu_settings)).setIcon(
				R.drawable.menu_settings);
		menu.add(0, 8, 0, getResources().getString(R.string.menu_dicestat)).setIcon(
				R.drawable.menu_newgame);
		menu.add(0, 3, 0, getResources().getString(R.string.menu_exittomenu)).setIcon(
				R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void show_settings() {
		Intent mIntent=new Intent();
		mIntent.setClass(this, SettingsActivity.class);
		startActivity(mIntent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 8:
			show_dicestat();
			return true;
		case 3:
			showaskforexit();
			return true;
		case 4:
			rotateScreen();
			return true;
		case 5:
			show_settings();
			return true;
		case 7:
			show_sponsor();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void show_dicestat() {
		Intent mIntent=new Intent();
		mIntent.setClass(this, DiceStat.class);
		startActivity(mIntent);
	}

	private void show_sponsor() {
		Intent mIntent=new Intent();
		mIntent.setClass(this, Ad_Remove.class);
		startActivity(mIntent);
	}

	/**
	 * Compares the current pixel size and asks for the other orientation. It then rebuilds the
	 * chat page with the matching layout and reruns initList and initChat to rebind the widgets,
	 * then restores the rating, avatar, name and title from fields. For example, a 720x1280
	 * display is portrait, so landscape and chat_layout_land are chosen.
	 */
	private void rotateScreen() {
		int width =  getResources().getDisplayMetrics().widthPixels;
		int height =  getResources().getDisplayMetrics().heightPixels;
		realViewSwitcher.setCurrentScreen(0);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		realViewSwitcher.removeView(chatScreen);
		if (height > width) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			chatScreen = vi.inflate(R.layout.chat_layout_land, null);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			chatScreen = vi.inflate(R.layout.chat_layout, null);
		}
		realViewSwitcher.addView(chatScreen);
		initList();
		initChat();
		realViewSwitcher.setOnScreenSwitchListener(onSwitched);
		imAva.setImageBitmap(enemyAvatarko);
		tvChatOponentRating.setText(oponentRating);
		tvChatOponentName.setText(Table.getOponentName(Table.playercolor));
		String chatTitleStr = getResources().getString(R.string.chattitle) + " " + Table.number + " :";
		tvChatTitle.setText(chatTitleStr);
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Each added line triggers a sort and a full adapter rebuild through upDateChatList.
	 */
	private void addChatMessage(String author, String message) {
		Chat.add(author, message);
		Chat.sort();
		upDateChatList();
	}

	@Override
	public void onResume() {
        super.onResume();
		AANetwork.currentActivity = this;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Preferences are read again on every resume, not only in onCreate.
		AppUtils.loadPreferences(prefs);
		
		
		if (readydlg) showReadyDlg();
		
		gameView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with gameView.onResume() in onResume, so the view is torn down on every pause and
		// revived on return.
		gameView.onDestroy();
	}
	
	@Override
	public void onRecievMsg(String msg) {
		// Messages have the form "nrds", then a two-letter code, then a payload, and the prefixes
		// are compared ignoring case. For example, "nrdsmmbob~hi" passes "bob~hi" to the chat.
		if (msg.length() > 5 && msg.substring(0, 6).equalsIgnoreCase("nrdsmm")) {
			onRecieveChatMsg(msg.substring(6, msg.length()));
			newMessages = true;
			gameView.refresh();
		} else if (msg.length() > 5 && msg.substring(0, 6).equalsIgnoreCase("nrdsex")) {
			onOponentLeave(false);
		} else if (msg.length() > 5) {
			// Like the two branches above, this branch is only entered once the message has at
			// least 6 characters, so the 6-char checks below cannot throw.
			if (msg.substring(0, 6).equalsIgnoreCase("nrdszf")) {
				// This check does not end the chain. A "zf" message also goes through the checks
				// below, but none of their prefixes match it.
				onOponentProfile(msg.substring(6, msg.length()));
			}
			if (msg.substring(0, 6).equalsIgnoreCase("nrdsst")) {
				// "st" carries a whole game state, and the score panel is told about the reconnect
				// right after it is restored.
				mGameController.restoreGame(msg.substring(6, msg.length()));
				score.onReconect();
			} else {
				if (msg.substring(0, 6).equalsIgnoreCase("nrdsen")) {
					mGameController.onRatingChange(msg.substring(6, msg.length()));
				}
				if (msg.substring(0, 6).equalsIgnoreCase("nrdsdd")) {
					// "dd" stops all dragging, selection, hints and animations so that no move can
					// be started while the opponent is disconnected.
					score.onDisconect();
					mGameController.availableToDrag = false;
					BoardAnimator.dragged = false;
					BoardAnimator.animating = false;
					BoardAnimator.selected = false;
					gameView.resetHint();
					mGameController.resetAllAnimations();
					gameView.invalidate();
				}
				// The eight-character codes all begin with "nrdssm", and the length guard makes
				// the eight-character substring valid.
				if (msg.length() >= 8) {
					if (msg.substring(0, 8).equalsIgnoreCase("nrdssmto")) {
						onOponentLeave(false);
					} else if (msg.substring(0, 8).equalsIgnoreCase("nrdssmip")) {
						onOponentLogin(msg.substring(8, msg.length()));
					} else if (msg.substring(0, 8).equalsIgnoreCase("nrdssmep")) {
						onOponentLeave(false);
					} else if (msg.substring(0, 8).equalsIgnoreCase("nrdssmrc")) {
						onOponentReady();
					} else {
						if (msg.substring(0, 8).equalsIgnoreCase("nrdssmgm")) {
							// Integer.decode also reads "0x" hexadecimal and a leading 0 as octal.
							// For example, "nrdssmgm12" gives 12, while "012" would give 10.
							mGameController.onOponentMove(Integer.decode(msg.substring(8, msg.length())));
						}
						if (msg.substring(0, 8).equalsIgnoreCase("nrdssmtn")) {
							// Each of the two characters after the code is read as one digit. For
							// example, "nrdssmtn34" calls onOponentMove(3, 4).
							mGameController.onOponentMove(Integer.decode(msg.substring(8, 9)), Integer.decode(msg.substring(9, 10)));
						}
						if (msg.substring(0, 8).equalsIgnoreCase("nrdssmem")) {
							mGameController.onOponentMove(msg.substring(8, msg.length()));
						}
						if (msg.substring(0, 8).equalsIgnoreCase("nrdssmym")) {
							mGameController.setYouMove(msg.substring(8, msg.length()));
						}
						if (msg.substring(0, 8).equalsIgnoreCase("nrdssmng")) {
							mGameController.reset();
						}
					}
				}
			}
		}
	}
	
	private void onOponentProfile(String substring) {
		// The first "~" field is the rating. The avatar download started afterwards reports back
		// through onImageDownLoad.
		String[] ss = substring.split("~");
		try {
			oponentRating = ss[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			
		}
		tvChatOponentRating.setText(oponentRating);
		new DownLoadImage(Table.getOponentName(Table.playercolor)).start();
	}
	
	private void onRecieveChatMsg(String msg) {
		// Only fields 0 and 1 are used, so "bob~hi~there" is shown as "hi". With fewer than two
		// fields nothing is added, but the list is still re-sorted and rebuilt.
		String[] arr = msg.split("~");
		if (arr.length > 1) {
			String ath = arr[0];
			String cmsg = arr[1];

			// Messages from ignored nicks return early and are never added to the chat.
			if (IgnorList.isNickOnIgnor(this, ath))
				return;
			Chat.add(ath, cmsg);
		}
		Chat.sort();
		upDateChatList();
	}
	
	@Override
	public void onBackPressed() {
		// Back undoes a move while the controller allows it, and only otherwise asks whether to
		// leave.
		if (mGameController.canUndo) {
			mGameController.undoMove();
		} else {
			showaskforexit();
		}
	}

	public void onExitGameRoom() {
		// "ex" is not sent when gameState is 2. In every case the static Chat and Table are
		// cleared and the timer is stopped before the activity finishes.
		if (mGameController.gameState != 2)
			addMessageToServer("ex");
		Chat.clear();
		mGameController.stopTimer();
		Table.clear();
		finish();
	}

	private void showaskforexit() {
		AlertDialog.Builder showAsk = new AlertDialog.Builder(this);
		showAsk.setIcon(android.R.drawable.ic_dialog_alert);
		showAsk.setMessage(R.string.askfromexit);
		showAsk.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onExitGameRoom();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private void upDateChatList() {
		// A new adapter is built over the shared Chat.messages list on every update, rather than
		// notifying the old one.
		m_adapter = new ChatAdapter(this, R.layout.messagerow, Chat.messages);
		m_adapter.setNotifyOnChange(true);
		list.setAdapter(m_adapter);
	}

	public void onOponentLogin(String login) {
		// Announces the newcomer, asks for their profile and moves to the waiting state -2. The
		// ready dialog still goes through the foreground and duplicate checks in showReadyDlg.
		addChatMessage("sys", login + " "
				+ getResources().getString(R.string.chatenter));
		addMessageToServer("zf" + login);

		// Player 0 (the host) records the newcomer as the second player. The dialog goes through
		// showReadyDlg, which applies the foreground and duplicate checks.
		if (Table.playercolor == 0) {
			Table.secondPlayerName = login;
		}
		tvChatOponentName.setText(login);
		mGameController.gameState = -2;
		mGameController.refreshScoreNames();
		showReadyDlg();
		gameView.invalidate();
	}

	public void onOponentLeave(boolean disconect) {
		tvChatOponentName.setText(".....");
		String leavemsg = "";
		// The leaver is taken to be the other seat: the second player when the local player has
		// colour 0, and the first player otherwise.
		if (Table.playercolor == 0) {
			leavemsg = Table.secondPlayerName + " "
					+ getResources().getString(R.string.chatleave);
		} else {
			leavemsg = Table.firstPlayerName + " "
					+ getResources().getString(R.string.chatleave);
		}
		Chat.add("sys", leavemsg);
		Chat.sort();
		upDateChatList();

		// With no time limit, or after a game in state 2, the local user takes seat 0 alone and
		// waits for a new opponent.
		if (!Table.time || mGameController.gameState == 2) {
			Table.secondPlayerName = "";
			Table.firstPlayerName = AppUtils.mUserId;
			Table.playercolor = 0;
			Table.secondReady = false;
		}

		if (Table.time) {
			ReadyDialog dlg = (ReadyDialog) getSupportFragmentManager().findFragmentByTag(
					"readydlg");
			if (dlg != null) {
				dlg.close();
			}
			Table.setTimeLimit();
		}
		
		mGameController.stopTimer();
		mGameController.availableToDrag = false;
		BoardAnimator.selected = false;

		Desc.newGame();
		if (score != null) {
			score.nameWhite = Table.firstPlayerName;
			score.nameBlack = Table.secondPlayerName;
			score.refreshNames();
			score.refresh();
		}
		
		gameView.resetHint();
		
		// The game-over dialog is shown whenever gameState is 0 or 1, or when a time limit applies
		// and gameState is not 2. For example, with a time limit and state -2 the call is
		// showGameOverDialg(true, false), and with no limit and state 1 it is
		// showGameOverDialg(true, true).
		if (mGameController.gameState != 1 && mGameController.gameState != 0
				&& (!Table.time || mGameController.gameState == 2)) {
			mGameController.gameState = -1;
		} else {
			mGameController.showGameOverDialg(true, Table.time ? false : true);
		}

		gameView.invalidate();

		// The image view is cleared before the bitmap is recycled, so the view no longer points at
		// the recycled bitmap.
		imAva.setImageDrawable(null);
		tvChatOponentName.setText("....");
		oponentRating = "";
		tvChatOponentRating.setText(oponentRating);
		if (enemyAvatarko != null) {
			enemyAvatarko.recycle();
			enemyAvatarko = null;
		}
	}

	public void onOponentReady() {
		// A ready message counts only in state -2 and marks the opponent's seat. The controller is
		// reset once both seats are ready.
		if (mGameController.gameState == -2) {
			if (Table.playercolor == 0) {
				Table.secondReady = true;
			} else {
				Table.firstReady = true;
			}
			if (Table.secondReady && Table.firstReady) {
				mGameController.reset();
			}
		}
	}
	
	@Override
	public void onImageDownLoad(String imagename, Bitmap bitmap) {
		// Stored so that rotateScreen can set the avatar again on the new chat page.
		enemyAvatarko = bitmap;
		imAva.setImageBitmap(bitmap);
	}
	
	@Override
	public void onNewGameSelected() {
		// Called by the game-over dialog through GameOverListener. Picking the main menu leaves
		// the room in the same way as confirming exit.
		mGameController.onRestartGame();
	}
	
	@Override
	public void onMainMenuSelected() {
		onExitGameRoom();
	}
	
	@Override
	public void showLoginActivity() {
		Intent intent = new Intent(this, org.zalvario.games.longnards.rest.ui.LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity to the front and closes the
		// activities above it in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

    @Override
    public void onSmileSelected(String smile_name) {
        // Wraps the smile name in angle brackets in the input field. For example, "wink" becomes
        // "<wink>" at the end of the text.
        edMessage.append("<");
        edMessage.append(smile_name);
        edMessage.append(">");
    }

	/**
	 * Exposes the InetController as its GameController base type.
	 */
	public GameController getGameController() {
		return mGameController;
	}
}
