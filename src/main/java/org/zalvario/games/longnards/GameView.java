/*
 * Runs a two-player board game on a custom view: it draws checkers, dice and hints, turns touches
 * into dice rolls and checker moves, and drives turn order for four modes (same device, against a
 * bot, internet, Bluetooth). A roll flows from onButtonClick through an async GetData request to
 * onGetRandomComplete, then to a per-mode button handler that starts a DiceAnimation thread; that
 * thread reports back through GameHandler, which calls onDiceAnimEnd and a per-mode dice-end
 * handler. Drops and replayed moves end in checkEndOfMove, which passes the turn, sends the move
 * to the opponent or starts the bot. Most game state is static and shared with Desc, DiceButton
 * and AnimatedFishka.
 */
package org.zalvario.games.longnards;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.Hardbot;
import org.zalvario.games.longnards.engine.Move;
import org.zalvario.games.longnards.engine.Score;
import org.zalvario.games.longnards.engine.Table;
import org.zalvario.games.longnards.grafics.AnimatedDices;
import org.zalvario.games.longnards.grafics.AnimatedFishka;
import org.zalvario.games.longnards.grafics.DiceButton;
import org.zalvario.games.longnards.grafics.DrawMaster;
import org.zalvario.games.longnards.grafics.MovingFishka;
import org.zalvario.games.longnards.random.GetData;
import org.zalvario.games.longnards.random.GetRandomListener;
import org.zalvario.games.longnards.tasks.DiceAnimation;
import org.zalvario.games.longnards.tasks.GameCountDownTimer;
import org.zalvario.games.longnards.tasks.RunFishkaRun;

public class GameView extends View implements GetRandomListener {
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int GAME_MODE_HOTSIT = 0;
	public static final int GAME_MODE_BOT = 1;
	public static final int GAME_MODE_INTERNET = 2;
	public static final int GAME_MODE_BLUETOOTH = 3;
	/**
	 * Mode of the running game, one of the GAME_MODE_ values; stays -1 until newGame runs. It is
	 * static, so every instance and GameHandler see the same value.
	 */
	public static int gameType = -1;
	public static final int GAME_STATE_FIRSTMOVE_DISPUT = 0;
	public static final int GAME_STATE_MOVING_TO_HOME = 1;
	public static final int GAME_STATE_GAME_OVER = 2;
	public static final int GAME_STATE_RECONECTING = 3;
	public static final int GAME_STATE_WAIT_FOR_PLAYER = -1;
	public static final int GAME_STATE_WAIT_FOR_READY = -2;
	/**
	 * Current phase as a GAME_STATE_ value. It is static because the static GameHandler reads it
	 * when a timeout arrives.
	 */
	public static int gameState = -1;
	// handler states
	public static final int MSG_INVALIDATE = 0;
	public static final int MSG_NEXT_ANIMATION = 4;
	public static final int MSG_PLAYER_ANIM_STOP = 6;
	public static final int MSG_DICE_END = 5;
	public static final int MSG_TIME_NOT_READY = 3;
	public static final int MSG_TIME_READY = 2;
	public static final int MSG_TIME_OVER = 1;
	public static final int MSG_CLICK = 7;

	/**
	 * Set only after a drop that still leaves a legal move, and cleared whenever the turn passes
	 * or an undo runs.
	 */
	public boolean canUndo = false;
	/**
	 * Rating delta from the server; newGame resets it for internet games and the game-over dialog
	 * displays it.
	 */
	public int rating_change = 0;	
	GameOverDialog goDialog = null;
	/**
	 * Queue of from/to cell pairs. In network modes it collects the local player's moves so they
	 * can be sent; for the bot and for incoming moves it is the replay queue that nextAnimation
	 * drains from the front.
	 */
	Move movingAnimation = null;
	final Handler handler = new Handler();
	/**
	 * While true, onDraw skips the picked or dragged checker and hints, and the local game-over
	 * dialog is not shown; onResume shows it again.
	 */
	public boolean onPause = false;
	public Score score = null;
	/**
	 * Thread that animates one checker moving from one cell to another; newGame and
	 * resetAllAnimations interrupt it.
	 */
	private RunFishkaRun mf = null;
	/**
	 * Dice animation thread. It is static, so a new roll overwrites the reference to the previous
	 * one.
	 */
	static DiceAnimation th;
	static Button btMainMenu;
	static Button btNewGame;

	// for check ready state
	static Button btReady;
	static Button btNotReady;
	static ImageButton btWhite;
	static ImageButton btBlack;
	Dialog colorDialog;
	/**
	 * Gates checker touches in onTouchEvent and the drawing of picked checkers and hints.
	 */
	static boolean avaibleToDrag = false; 
	/**
	 * Remaining dice values; slots 2 and 3 are filled only for doubles, and 0 marks a spent die.
	 * Example: a roll of 4 and 4 gives [4,4,4,4].
	 */
	static int dices[] = new int[4];
	/**
	 * Snapshot of dices taken in onDiceAnimEnd; onUndoButtonClick copies it back.
	 */
	static int dicesTemp[] = new int[4];
	/**
	 * First-move dispute rolls for each color; -1 means that side has not rolled yet.
	 */
	static int diceWhite;
	static int diceBlack;
	/**
	 * Color of the local player, 0 or 1, compared against Desc.currentColor to decide whose turn
	 * is local.
	 */
	static int playercolor;
	/**
	 * Board counts decoded from the opponent's message; they replace Desc's counts once the move
	 * replay finishes.
	 */
	static int arrwhites[] = new int[24];
	static int arrblacks[] = new int[24];
	int screenWidth;
	int screenHeight;
	/**
	 * Move clock, created only when Table.time is set.
	 */
	private GameCountDownTimer timeTask;
	Context mContext;
	private Resources res;

	/*
	 * Interface support for count down game timer
	 */
	TextView tvCountDown;

	/**
	 * Static state outlives any single view, so the constructor resets the dice button, picked
	 * checker and game state before anything is drawn. A hardware layer is requested only on API
	 * 11 and above, where setLayerType exists.
	 */
	@SuppressLint("NewApi")
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.BLACK);
		mContext = context;
		res = this.getResources();
		AnimatedDices.init(res);
		DiceButton.init(res);
		canUndo = false;
		DiceButton.state = 0;
		gameState = GAME_STATE_WAIT_FOR_PLAYER;
		AnimatedFishka.isFishka = false;
		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * Interrupts the checker and dice animation threads if they are still running.
	 */
	public void resetAllAnimations() {
		if (mf != null && mf.isAlive()) {
			mf.interrupt();
		}
		if (th != null && th.isAlive()) {
			th.interrupt();
		}
	}

	/**
	 * DrawMaster.init must run before the background drawable is read and before recalcBitmap,
	 * because both depend on the new width and height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		DrawMaster.init(w, h, getContext().getApplicationContext());
		this.screenHeight = h;
		this.screenWidth = w;
		Lib.setBackgroundSDKIndepented(this, DrawMaster.getDescDrawable());

		super.onSizeChanged(w, h, oldw, oldh);
		DrawMaster.recalcBitmap();
		invalidate();
	}

	/**
	 * A view taller than it is wide uses the portrait drawing calls, otherwise the LS variants.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (screenHeight > screenWidth) {
			DrawMaster.drawFishkas(canvas);
			DrawMaster.drawFishkaOut(canvas);
			DrawMaster.drawWhosActive(canvas, gameState);
		} else {
			DrawMaster.drawFishkasLS(canvas);
			DrawMaster.drawFishkaOutLS(canvas);
			DrawMaster.drawWhosActiveLS(canvas, gameState);
		}
		if(GameInetActivity.newMessages){  
			DrawMaster.drawLetter(canvas);
		}
		// draw dices
		AnimatedDices.draw(canvas, dices, gameState);
		// Picked or dragged checkers and hints are drawn only during the main phase, only while
		// dragging is allowed, and never while paused.
		if (gameState == GAME_STATE_MOVING_TO_HOME) {
			if (avaibleToDrag & !onPause) {
				// draw draged or poped fishkas
				if (AnimatedFishka.isFishka) {
					if (AnimatedFishka.isDraging) {
						if (screenHeight > screenWidth) {
							DrawMaster.onDragFishka(canvas, AnimatedFishka.x,
									AnimatedFishka.y, dices);
						} else {
							DrawMaster.onDragFishkaLS(canvas, AnimatedFishka.x,
									AnimatedFishka.y, dices);
						}
					} else {
						DrawMaster.onPopFishka(canvas, dices);
					}
					// draw moving fishka
					AnimatedFishka.draw(canvas);
				}
				// draw hints
				if (Lib.hints) {
					if (screenHeight > screenWidth) {
						DrawMaster.drawAvailblePlaces(canvas, dices);
					} else {
						DrawMaster.drawAvailblePlacesLS(canvas, dices);
					}
				}
			}
		}
		// Player names, and the clock when Table.time is set, are drawn only in internet mode.
		if (gameType == 2) {
			DrawMaster.drawNames(canvas);
			if (Table.time)
				DrawMaster.drawTiming(canvas);
		}
		// With auto throw on, a ready button (state 1) is not drawn; instead the state drops to 0
		// and MSG_CLICK is posted 100 ms later, so the roll starts outside the draw pass.
		if (Lib.auto_throw) {
			if (DiceButton.state == 1) {
				DiceButton.state = 0;
				(new GameHandler(this))
						.sendEmptyMessageDelayed(MSG_CLICK, 100);
			} else {
				DiceButton.draw(canvas);
			}
		} else {
			DiceButton.draw(canvas);
		}
		MovingFishka.draw2(canvas);
		if (score != null) {
			score.refresh();
		}

	}

	/**
	 * Dice button states: 0 idle, 1 ready, 2 pressed. A press moves 1 to 2, sliding off the button
	 * moves 2 back to 1, and releasing on it moves 2 to 0 and rolls. A checker is picked on down,
	 * dragged on move and dropped on up; a quick tap leaves it picked so that the next release
	 * places it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// click on dice button
			if (DiceButton.state == 1
					&& DiceButton.rect.contains((int) event.getX(),
							(int) event.getY())) {
				DiceButton.state = 2;
				invalidate();
				return true;
			}
			// fishka touch
			if (avaibleToDrag) {
				if (!AnimatedFishka.isFishka) {
					// start draging black fishka
					if (Desc.currentColor == 1
							&& DrawMaster.isFishkaBlackHere((int) event.getX(),
									(int) event.getY())
							&& !AnimatedFishka.isFishka) {
						AnimatedFishka.isFishka = true;
						AnimatedFishka.x = (int) event.getX();
						AnimatedFishka.y = (int) event.getY();
						AnimatedFishka.color = 1;
						AnimatedFishka.isDraging = false;
						AnimatedFishka.isFirstTouch = true;
						invalidate();
					}
					// start draging white fishka
					if (Desc.currentColor == 0
							&& DrawMaster.isFishkaWhiteHere((int) event.getX(),
									(int) event.getY())
							&& !AnimatedFishka.isFishka) {
						AnimatedFishka.isFishka = true;
						AnimatedFishka.x = (int) event.getX();
						AnimatedFishka.y = (int) event.getY();
						AnimatedFishka.color = 0;
						AnimatedFishka.isDraging = false;
						AnimatedFishka.isFirstTouch = true;
						invalidate();
						return true;
					}
				}
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (DiceButton.state == 2) {
				if (!DiceButton.rect.contains((int) event.getX(),
						(int) event.getY())) {
					DiceButton.state = 1;
					invalidate();
					return true;
				}
			}
			if (AnimatedFishka.isFishka) {
				// Dragging starts only after the finger moves more than screenWidth/45 on either
				// axis. Example: a width of 720 px gives a 16 px threshold, so small jitter during
				// a tap does not count as a drag.
				if (AnimatedFishka.isFirstTouch && !AnimatedFishka.isDraging
						&& ((Math.abs(AnimatedFishka.x - (int) event.getX()) > screenWidth / 45)
								|| (Math.abs(AnimatedFishka.y
										- (int) event.getY()) > screenWidth / 45))) {
					AnimatedFishka.isDraging = true;
					AnimatedFishka.x = (int) event.getX();
					AnimatedFishka.y = (int) event.getY();
				} else if (AnimatedFishka.isDraging) {
					AnimatedFishka.x = (int) event.getX();
					AnimatedFishka.y = (int) event.getY();
				}
				invalidate();
				return true;
			}

		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// click on dice
			if (DiceButton.state == 2
					&& DiceButton.rect.contains((int) event.getX(),
							(int) event.getY())) {
				DiceButton.state = 0;
				invalidate();
				onButtonClick();
				return true;
			}

			if (AnimatedFishka.isFishka) {
				// fishka move
				if (AnimatedFishka.isDraging || !AnimatedFishka.isFirstTouch) {
					int delta = DrawMaster.onFishkaDrag((int) event.getX(),
							(int) event.getY(), dices);
					// DrawMaster.onFishkaDrag returns the distance moved, or a non-positive value
					// when the drop point is not a legal destination.
					if (delta > 0) {
						// Network modes record each move for sending. Black steps along
						// Desc.blackPath from its index of the source cell, and an index past 23
						// becomes cell 0. White subtracts the distance from the cell and clamps at
						// 0. Example: white from cell 5 by 6 gives -1, stored as 0.
						if (gameType == GAME_MODE_BLUETOOTH || gameType == GAME_MODE_INTERNET) {
							if (movingAnimation == null) {
								movingAnimation = new Move();
							}
							movingAnimation.cellsfrom
									.add(AnimatedFishka.cell);
							// insert cellto need recalc
							int cellto;
							if (playercolor == 1) {
								int posblack = Desc.findNoCellBlack(AnimatedFishka.cell);
								if(posblack + delta>23){
									cellto = 0;
								}else{
								cellto = Desc.blackPath[posblack + delta];
								}
							} else {
								cellto = AnimatedFishka.cell - delta;
								if (cellto < 0) {
									cellto = 0;
								}
							}
							movingAnimation.cellsto.add(cellto);
						}
						// remove dices
						removeDices(delta);
						// A dragged checker lands at once with a sound and a turn check. A tapped
						// checker is animated by RunFishkaRun with dragging off; onPlayerAnimStop
						// re-enables dragging and runs the turn check.
						if (AnimatedFishka.isDraging) {
							if (Desc.isAnyMoveAvaible(dices)) {
								canUndo = true;
							}
							try {
								Lib.play(mContext, R.raw.placed);
							} catch (Exception e) {
								e.printStackTrace();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							checkEndOfMove();
						} else {
							// emulate fishka to move
							int cellto;
							if (Desc.currentColor == 1) {
								int posblack = Desc.findNoCellBlack(AnimatedFishka.cell);
								if(posblack + delta>23){
									cellto = 0;
								}else{
									cellto = Desc.blackPath[posblack + delta];
								}
							} else {
								cellto = AnimatedFishka.cell - delta;
								if (cellto < 0) {
									cellto = 0;
								}
							}							
							int[] arr = {AnimatedFishka.cell,cellto};
							mf = new RunFishkaRun(arr,
									new GameHandler(this), playercolor, true);
							avaibleToDrag = false;							
							mf.start();							
						}
					}
					// The picked checker is cleared only when a drop was processed; otherwise it
					// stays picked for the second tap.
					AnimatedFishka.isFishka = false;
				}
				invalidate();
				AnimatedFishka.isFirstTouch = false;
				return true;
			} else {
				// check for click triangle for fishka
				int cell = DrawMaster.onTriangleClick((int) event.getX(),
						(int) event.getY());
				if (cell > 0) {
					// cell != 0 touched on triangle
					AnimatedFishka.isFishka = true;
					AnimatedFishka.cell = cell;
					AnimatedFishka.x = (int) event.getX();
					AnimatedFishka.y = (int) event.getY();
					AnimatedFishka.color = Desc.currentColor;
					AnimatedFishka.isDraging = false;
					AnimatedFishka.isFirstTouch = false;
					// remove exist fishka from array
					if (Desc.currentColor == 0)
						Desc.cellsCountWhite[cell - 1]--;
					if (Desc.currentColor == 1)
						Desc.cellsCountBlack[cell - 1]--;
					invalidate();
				}
			}
		}
		return false;
	}

	/**
	 * Restores the board backup and the dice snapshot that onDiceAnimEnd stored, then recomputes
	 * the head allowance for the restored dice. The recorded network moves are cleared so undone
	 * moves are never sent.
	 */
	public void onUndoButtonClick() {
		canUndo = false;
		Desc.restoreFromBackup();
		for (int i = 0; i < 4; i++) {
			dices[i] = dicesTemp[i];
		}
		// recalculate movetype
		Desc.fishkasFromHead = 1;
		// The allowance rises to 2 only for a double 6, 3 or 4 while black's index-11 count or
		// white's index-23 count is still 15.
		if (((dices[0] == 6) & (dices[1] == 6) || (dices[0] == 3)
				& (dices[1] == 3) || (dices[0] == 4) & (dices[1] == 4))
				& (Desc.cellsCountBlack[11] == 15 || Desc.cellsCountWhite[23] == 15)) {
			Desc.fishkasFromHead = 2;
		}
		if (movingAnimation != null) {
			movingAnimation.cellsfrom.clear();
			movingAnimation.cellsto.clear();
		}
	}
	/**
	 * Undo is refused while MovingFishka reports a move in progress. Any picked checker is dropped
	 * from the picked state first.
	 */
	public void doUndo(){
		if (canUndo) {
			if(!MovingFishka.ismoving){
				if (AnimatedFishka.isFishka) {
					AnimatedFishka.isFishka = false;
				}
				onUndoButtonClick();
				invalidate();
				canUndo = false;
			}			
		}
	}
	public void onBackPressed() {

	}

	/**
	 * Stops both animation threads, resets the board, starts the first-move dispute with white to
	 * roll, and clears the dice. Same-device play enables the button at once. Bot play asks for a
	 * color first. Internet and Bluetooth take the color from Table and enable the button only for
	 * white. Any game-over dialog found by its tag is dismissed.
	 */
	public void newGame(int modeGame) {
		AnimatedFishka.isFishka = false;
		MovingFishka.ismoving = false;
		if (th != null) {
			th.interrupt();
		}
		if (mf != null) {
			mf.interrupt();
		}
		Desc.newGame();
		gameState = GAME_STATE_FIRSTMOVE_DISPUT;
		Desc.currentColor = 0;
		gameType = modeGame;		

		for (int i = 0; i < 4; i++) {
			dices[i] = 0;
		}
		AnimatedDices.diceValue1 = -1;
		AnimatedDices.diceValue2 = -1;
		avaibleToDrag = false;

		switch (modeGame) {
		case GAME_MODE_HOTSIT:
			DiceButton.state = 1;
			break;
		case GAME_MODE_BOT:
			DiceButton.state = 0;
			showColorDialog();
			break;
		case GAME_MODE_INTERNET:
			rating_change = 0;
			if (score != null) {
				score.nameWhite = Table.firstPlayerName;
				score.nameBlack = Table.secondPlayerName;
				score.refreshNames();
			}
			startTimer();
			playercolor = Table.playercolor;
			if (playercolor == 0) {
				DiceButton.state = 1;
			}
			break;
		case GAME_MODE_BLUETOOTH:
			playercolor = Table.playercolor;
			if (playercolor == 0) {
				DiceButton.state = 1;
			}
			break;
		default:
			break;
		}
		// The context must be a FragmentActivity, because the dialog is looked up through its
		// support fragment manager.
		goDialog = (GameOverDialog)((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag("overgamedlg");
		 if (goDialog != null) {			
			goDialog.dismiss();
										
		}
			
		invalidate();
	}

	public void refreshScoreNames() {
		if (score != null) {
			score.nameWhite = Table.firstPlayerName;
			score.nameBlack = Table.secondPlayerName;
			score.refreshNames();
		}

	}

	/**
	 * Sleeps 150 ms on the calling thread before playing the roll sound; every error is only
	 * printed.
	 */
	public void playsounddices() {
		try {
			try {
				Thread.sleep(150);
			} catch (Exception e) {
			}
			try {
				Lib.play(mContext, R.raw.roll_table);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Requests the dice values asynchronously; they arrive in onGetRandomComplete.
	 */
	public void onButtonClick() {
		GetData theTask = new GetData(this);
		theTask.execute();
	}

	/**
	 * During the dispute each color rolls one die from Lib.dice1 and the value is sent to the
	 * peer. In the main phase both dice are animated and sent as one string with the two digits
	 * appended; for example 3 and 5 send the suffix 35.
	 */
	private void onBTButtonClick() {
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				diceWhite = Lib.dice1;
				th = new DiceAnimation(1, new GameHandler(this));
				AnimatedDices.res1 = diceWhite;
				sendMessageToOponentBT("nrdssmgm" + diceWhite);
			} else {
				diceBlack = Lib.dice1;				
				th = new DiceAnimation(-1, new GameHandler(this));
				AnimatedDices.res2 = diceBlack;
				sendMessageToOponentBT("nrdssmgm" + diceBlack);
			}
			th.start();
			playsounddices();
		} else if (gameState == GAME_STATE_MOVING_TO_HOME) {
			dices[0] = 0;
			dices[1] = 0;
			th = new DiceAnimation(2, new GameHandler(this));
			AnimatedDices.res1 = Lib.dice1;
			AnimatedDices.res2 = Lib.dice2;
			sendMessageToOponentBT("nrdssmtn" + AnimatedDices.res1 + AnimatedDices.res2);
			th.start();
			playsounddices();
		} 
	}

	/**
	 * Differs from the Bluetooth path: black's dispute roll comes from Lib.dice2, and the move
	 * clock is interrupted after a dispute roll.
	 */
	private void onInetButtonClick() {
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				diceWhite = Lib.dice1;
				th = new DiceAnimation(1, new GameHandler(this));
				AnimatedDices.res1 = diceWhite;
				sendMessageToOponent("smgm" + diceWhite);
				th.start();
				playsounddices();
			} else {
				diceBlack = Lib.dice2;				
				th = new DiceAnimation(1, new GameHandler(this));
				AnimatedDices.res2 = diceBlack;
				sendMessageToOponent("smgm" + diceBlack);
				th.start();
				playsounddices();
			}
			if (timeTask != null)
				timeTask.interrupt();
		} else if (gameState == GAME_STATE_MOVING_TO_HOME) {
			dices[0] = 0;
			dices[1] = 0;
			th = new DiceAnimation(2, new GameHandler(this));
			AnimatedDices.res1 = Lib.dice1;
			AnimatedDices.res2 = Lib.dice2;
			sendMessageToOponent("smtn" + AnimatedDices.res1 + AnimatedDices.res2);
			th.start();
			playsounddices();
		} 
	}

	/**
	 * Same-device roll: animates white's or black's dispute die, or both dice in the main phase.
	 * Nothing is sent.
	 */
	private void onHotSitButtonClick() {
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				diceWhite = Lib.dice1;
				th = new DiceAnimation(1, new GameHandler(this));
				AnimatedDices.res1 = diceWhite;
				th.start();
			} else {
				diceBlack = Lib.dice2;				
				th = new DiceAnimation(-1, new GameHandler(this));
				AnimatedDices.res2 = diceBlack;
				th.start();
			}
			playsounddices();
		} else if (gameState == GAME_STATE_MOVING_TO_HOME) {
			dices[0] = 0;
			dices[1] = 0;
			th = new DiceAnimation(2, new GameHandler(this));
			AnimatedDices.res1 = Lib.dice1;
			AnimatedDices.res2 = Lib.dice2;
			th.start();
			playsounddices();
		} 
	}

	/**
	 * Bot-mode roll. It is triggered for the human and, through GetData, for the computer's
	 * main-phase rolls.
	 */
	private void onWithBotButtonClick() {
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				diceWhite = Lib.dice1;
				th = new DiceAnimation(1, new GameHandler(this));
				AnimatedDices.res1 = diceWhite;
				th.start();
			} else {
				diceBlack = Lib.dice2;				
				th = new DiceAnimation(-1, new GameHandler(this));
				AnimatedDices.res2 = diceBlack;
				th.start();
			}
			playsounddices();
		} else if (gameState == GAME_STATE_MOVING_TO_HOME) {
			dices[0] = 0;
			dices[1] = 0;
			th = new DiceAnimation(2, new GameHandler(this));
			AnimatedDices.res1 = Lib.dice1;
			AnimatedDices.res2 = Lib.dice2;
			th.start();
			playsounddices();
		}
	}

	/**
	 * In the dispute, white's roll hands the button to black. Black's roll then either ties, so
	 * white rolls again, or settles who starts. Example: white 5 and black 3 means white moves
	 * first and the phase becomes GAME_STATE_MOVING_TO_HOME.
	 */
	private void onDiceEndHotSit() {
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				// set next move black
				Desc.currentColor = 1;
				DiceButton.state = 1;

				diceBlack = -1;
				AnimatedDices.diceValue2 = -1;
				invalidate();
			} else {
				// check equals
				if (diceBlack == diceWhite) {
					// set next move white
					showToastMsg(res.getString(R.string.noonewinmsg));
					Desc.currentColor = 0;
					DiceButton.state = 1;
					invalidate();
					return;
				} else {
					if (diceWhite > diceBlack) {
						Desc.currentColor = 0;
						showToastMsg(res.getString(R.string.whitewinmsg));
					} else {
						Desc.currentColor = 1;
						showToastMsg(res.getString(R.string.blackwinmsg));
					}
					diceBlack = -1;
					diceWhite = -1;
					// set dice button state
					DiceButton.state = 1;
					// set game state
					gameState = GAME_STATE_MOVING_TO_HOME;
					invalidate();
					return;
				}
			}

		} else if (gameState == GAME_STATE_MOVING_TO_HOME) {
			// set dices move
			avaibleToDrag = true;
			dices[0] = AnimatedDices.diceValue1;
			dices[1] = AnimatedDices.diceValue2;

			if (dices[0] == dices[1]) {
				dices[2] = dices[0];
				dices[3] = dices[0];
			}
			// check fishka is in out
			Desc.fishkasFromHead = 1;
			if (((dices[0] == 6) & (dices[1] == 6) || (dices[0] == 3)
					& (dices[1] == 3) || (dices[0] == 4) & (dices[1] == 4))
					& (Desc.cellsCountBlack[11] == 15 || Desc.cellsCountWhite[23] == 15)) {
				Desc.fishkasFromHead = 2;

			}
			checkEndOfMove();
		}
	}

	/**
	 * Like the same-device flow, except that the computer rolls automatically for its own color.
	 * After white rolls with the player as black, the computer's die is Lib.dice2. On a tie with
	 * the player as black, the computer rerolls white locally with Lib.rand. If the computer wins
	 * the dispute, its main-phase roll is requested at once.
	 */
	private void onDiceEndWithBot() {
		Log.e("ez onDiceEndWithBot()","dice: " + Lib.dice1+","+Lib.dice2);
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				// set next move black
				Desc.currentColor = 1;
				// check next move for computer
				if (playercolor == 1) {
					// set dice button state
					DiceButton.state = 1;
					diceBlack = -1;
					AnimatedDices.diceValue2 = -1;					
					invalidate();
				} else {
					diceBlack = Lib.dice2;					
					th = new DiceAnimation(-1, new GameHandler(this));
					AnimatedDices.res2 = diceBlack;
					th.start();
					playsounddices();
				}
			} else {
				// check equals
				if (diceBlack == diceWhite) {
					// set next move white
					showToastMsg(res.getString(R.string.noonewinmsg));
					Desc.currentColor = 0;
					// check is button activ
					if (playercolor == 0) {
						// set dice button state
						DiceButton.state = 1;
						invalidate();
					} else {
						diceWhite = Lib.rand.nextInt(6) + 1;
						AnimatedDices.res1 = diceWhite;
						th = new DiceAnimation(1, new GameHandler(this));
						th.start();
						playsounddices();
					}
				} else {
					if (diceWhite > diceBlack) {
						Desc.currentColor = 0;
						showToastMsg(res.getString(R.string.whitewinmsg));
					} else {
						Desc.currentColor = 1;
						showToastMsg(res.getString(R.string.blackwinmsg));
					}
					// set game state
					gameState = GAME_STATE_MOVING_TO_HOME;

					diceBlack = -1;
					diceWhite = -1;

					// set dice button state
					// check for move
					
					if (Desc.currentColor == playercolor) {
						DiceButton.state = 1;
					} else {
						dices[0] = 0;
						dices[1] = 0;						
						GetData dt = new GetData(this);
						dt.execute();
					}
					invalidate();
				}
			}

		} else if (gameState == GAME_STATE_MOVING_TO_HOME) {
			// set dices move
			dices[0] = AnimatedDices.diceValue1;
			dices[1] = AnimatedDices.diceValue2;

			if (dices[0] == dices[1]) {
				dices[2] = dices[0];
				dices[3] = dices[0];
			}
			// check fishka is in out
			Desc.fishkasFromHead = 1;
			if (((dices[0] == 6) & (dices[1] == 6) || (dices[0] == 3)
					& (dices[1] == 3) || (dices[0] == 4) & (dices[1] == 4))
					& (Desc.cellsCountBlack[11] == 15 || Desc.cellsCountWhite[23] == 15)) {
				Desc.fishkasFromHead = 2;
			}

			// On the player's turn with no legal move, a block message is shown and the turn
			// passes. On the computer's turn, dragging is off and the Bot task picks the move.
			if (Desc.currentColor == playercolor) {
				if (Desc.isAnyMoveAvaible(dices)) {
					avaibleToDrag = true;
				} else {
					showToastMsg(res.getString(R.string.block));
					checkEndOfMove();
				}
			} else {
				// start bot
				avaibleToDrag = false;
				botletsmove();
			}
		}
	}

	/**
	 * Only mirrors the dispute result, since each peer sends its own rolls. The time buffer is
	 * updated before entering the main phase, and the clock restarts after every dispute step.
	 */
	private void onDiceEndInet() {
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				// set next move black
				Desc.currentColor = 1;
				// check next move for computer
				if (playercolor == 1) {
					// set dice button state
					DiceButton.state = 1;
				}
			} else {
				// check equals
				if (diceBlack == diceWhite) {
					// set next move white
					diceBlack = -1;
					diceWhite = -1;
					showToastMsg(res.getString(R.string.noonewinmsg));
					Desc.currentColor = 0;
					// check is button activ
					if (playercolor == 0) {
						// set dice button state
						DiceButton.state = 1;
					}
				} else {
					if (diceWhite > diceBlack) {
						Desc.currentColor = 0;
						showToastMsg(res.getString(R.string.whitewinmsg));
					} else {
						Desc.currentColor = 1;
						showToastMsg(res.getString(R.string.blackwinmsg));
					}
					// set game state
					diceBlack = -1;
					diceWhite = -1;
					// set dice button
					if (Desc.currentColor == playercolor) {
						DiceButton.state = 1;
					}
					Table.updateTimeBuffer();					
					gameState = GAME_STATE_MOVING_TO_HOME;
				}
			}
			// start timer
			startTimer();
			invalidate();
		} else if (gameState == GAME_STATE_MOVING_TO_HOME) {
			// set dices move
			avaibleToDrag = (Desc.currentColor == playercolor);
			dices[0] = AnimatedDices.diceValue1;
			dices[1] = AnimatedDices.diceValue2;
			if (dices[0] == dices[1]) {
				dices[2] = dices[0];
				dices[3] = dices[0];
			} else {
				dices[2] = 0;
				dices[3] = 0;
			}

			// check fishka is in out
			Desc.fishkasFromHead = 1;
			if (((dices[0] == 6) & (dices[1] == 6) || (dices[0] == 3)
					& (dices[1] == 3) || (dices[0] == 4) & (dices[1] == 4))
					& (Desc.cellsCountBlack[11] == 15 || Desc.cellsCountWhite[23] == 15)) {
				Desc.fishkasFromHead = 2;
			}

			if (Desc.currentColor == playercolor) {
				checkEndOfMove();
			}
		}
	}

	private void onDiceEndBT() {
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				// set next move black
				Desc.currentColor = 1;
				// check next move for computer
				if (playercolor == 1) {
					// set dice button state
					DiceButton.state = 1;
				}
			} else {
				// check equals
				if (diceBlack == diceWhite) {
					// set next move white
					diceBlack = -1;
					diceWhite = -1;
					showToastMsg(res.getString(R.string.noonewinmsg));
					Desc.currentColor = 0;
					// check is button activ
					if (playercolor == 0) {
						// set dice button state
						DiceButton.state = 1;
						invalidate();
					}
				} else {
					if (diceWhite > diceBlack) {
						Desc.currentColor = 0;
						showToastMsg(res.getString(R.string.whitewinmsg));
					} else {
						Desc.currentColor = 1;
						showToastMsg(res.getString(R.string.blackwinmsg));
					}
					// set game state
					diceBlack = -1;
					diceWhite = -1;
					// set dice button
					if (Desc.currentColor == playercolor) {
						DiceButton.state = 1;
					}
					invalidate();
					gameState = GAME_STATE_MOVING_TO_HOME;
				}
			}
		} else if (gameState == GAME_STATE_MOVING_TO_HOME) {
			// set dices move
			avaibleToDrag = (Desc.currentColor == playercolor);
			dices[0] = AnimatedDices.diceValue1;
			dices[1] = AnimatedDices.diceValue2;
			if (dices[0] == dices[1]) {
				dices[2] = dices[0];
				dices[3] = dices[0];
			} else {
				dices[2] = 0;
				dices[3] = 0;
			}

			// check fishka is in out
			Desc.fishkasFromHead = 1;
			if (((dices[0] == 6) & (dices[1] == 6) || (dices[0] == 3)
					& (dices[1] == 3) || (dices[0] == 4) & (dices[1] == 4))
					& (Desc.cellsCountBlack[11] == 15 || Desc.cellsCountWhite[23] == 15)) {
				Desc.fishkasFromHead = 2;
			}

			if (Desc.currentColor == playercolor) {
				checkEndOfMove();
			}
		}
	}

	/**
	 * The undo snapshot is taken after the mode handler has loaded the dice, so undo returns to
	 * the position just after the roll. It is taken only on the local player's turn, or on every
	 * turn in same-device mode (gameType 0).
	 */
	public void onDiceAnimEnd() {
		switch (gameType) {
		case GAME_MODE_HOTSIT:
			onDiceEndHotSit();
			break;
		case GAME_MODE_BOT:
			onDiceEndWithBot();
			break;
		case GAME_MODE_INTERNET:
			onDiceEndInet();
			break;			
		case GAME_MODE_BLUETOOTH:
			onDiceEndBT();
			break;
		}
		// remember the position for undo
		if(Desc.currentColor == playercolor || gameType == 0){
			Desc.backupArrays();
			for (int i = 0; i < 4; i++) {
				dicesTemp[i] = dices[i];
			}
		}
		return;
	}

	/**
	 * Shown only when Lib.popups is set.
	 */
	public void showToastMsg(String msg) {
		if (Lib.popups) {
			Toast toast = Toast.makeText(this.getContext(), msg,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Non-doubles: a distance equal to the sum spends both dice, otherwise the matching die is
	 * spent. Example: 3 and 5 with a distance of 8 clears both; a distance of 5 clears dices[1].
	 * Doubles are spent from slot 3 downward until the distance is covered: 4,4,4,4 with a
	 * distance of 8 clears slots 3 and 2 and leaves [4,4,0,0].
	 */
	private void removeDices(int delta) {
		if (dices[0] != dices[1]) {
			if ((dices[0] + dices[1]) == delta) {
				dices[0] = 0;
				dices[1] = 0;
			} else {
				if (dices[0] == delta) {
					dices[0] = 0;
				} else {
					if (dices[1] == delta) {
						dices[1] = 0;
					}
				}
			}
		} else {
			int mdelta = delta;
			for (int i = 3; i >= 0; i--) {
				if (dices[i] > 0) {
					if (mdelta > 0) {
						mdelta -= dices[i];
						dices[i] = 0;
					}
				}
			}
		}
	}

	/**
	 * The winner is the color whose count reached zero. The local statistics add a win or a loss,
	 * and add to the mars counter when the losing side's out count is 0. In network modes the
	 * final move is sent only from the side whose turn it is. Returns true so that checkEndOfMove
	 * stops.
	 */
	private boolean checkEndOfGame() {
		// check for end of game
		if ((Desc.getCountWhite() == 0) || (Desc.getBlackCount() == 0)) {
			int colorWinner;
			if (Desc.getCountWhite() == 0) {
				colorWinner = 0;
			} else {
				colorWinner = 1;
			}
			// count stat:
			if (colorWinner == playercolor) {
				Lib.stat_win += 1;				
				if ((playercolor == 0 && Desc.countBlackOut == 0)
						|| (playercolor == 1 && Desc.countWhiteOut == 0)) {
					Lib.stat_win_mars += 1;
				}
				Lib.play(mContext, R.raw.winner);
			} else {
				Lib.stat_loose += 1;				
				if ((playercolor == 0 && Desc.countWhiteOut == 0)
						|| (playercolor == 1 && Desc.countBlackOut == 0)) {
					Lib.stat_loose_mars += 1;
				}
				Lib.play(mContext, R.raw.looser);
			}
			if(gameType ==1){
				((WAndroid)mContext).setTot();
			}
			// if bluetooth send gameover to oponents
			if (gameType == GAME_MODE_BLUETOOTH) {
				if (Desc.currentColor == playercolor) {
					if(movingAnimation == null){
						// Bluetooth moves end in the marker x in place of the time code that
						// internet messages carry.
						sendMessageToOponentBT("nrdssmym;"
								+ Desc.code() + ";" + playercolor + ";x");	
					}else{
						sendMessageToOponentBT("nrdssmym"+movingAnimation.toStrings()
								+ Desc.code() + ";" + playercolor + ";x");	
						movingAnimation.cellsfrom.clear();
						movingAnimation.cellsto.clear();
					}																	
				}
			}
			if (gameType == GAME_MODE_INTERNET) {
				if (Desc.currentColor == playercolor) {
					if(movingAnimation == null){
						sendMessageToOponent("smym;"
						 		+ Desc.code() + ";" + playercolor + ";" + Table.timeCode());	
					}else{
						sendMessageToOponent("smym" +movingAnimation.toStrings()
								+ Desc.code() + ";" + playercolor + ";" + Table.timeCode());	
						
						movingAnimation.cellsfrom.clear();
						movingAnimation.cellsto.clear();
					}										
				}
			}
			// Local modes use the dialog that builds its own text; network modes pass the outcome
			// and allow a new game only without a clock.
			if (gameType == GAME_MODE_BOT || gameType==GAME_MODE_HOTSIT) {
				showGameOverDialg();
			}else{
				boolean winnerIsPlayer = false;
				if (colorWinner == playercolor) {
					winnerIsPlayer = true;
				}
				boolean newgame_avaible = false; 
				if(!Table.time){
					newgame_avaible = true;
				}
				showGameOverDialg(winnerIsPlayer, newgame_avaible);	
			}
			return true;
		}
		return false;
	}

	/**
	 * The turn ends when the first two dice slots are both 0 or no legal move remains. Because
	 * doubles are spent from slot 3 downward, slots 0 and 1 empty last. On a turn change the color
	 * flips, undo is disabled, and the next step depends on the mode.
	 */
	private void checkEndOfMove() {
		// check / end of game
		if (checkEndOfGame()) {
			return;
		}
		// check end of move
		if (((dices[0] == 0) && (dices[1] == 0))
				|| (!Desc.isAnyMoveAvaible(dices))) {
			avaibleToDrag = false;

			if (Desc.currentColor == 1) {
				showToastMsg(res.getString(R.string.whitemove));
				Desc.currentColor = 0;
			} else {
				showToastMsg(res.getString(R.string.blackmove));
				Desc.currentColor = 1;
			}
			canUndo = false;

			switch (gameType) {
			case GAME_MODE_HOTSIT:
				DiceButton.state = 1;
				break;
			case GAME_MODE_BOT:
				// The computer's roll is requested right away; the return skips the final flag
				// reset, which was already done above.
				if (Desc.currentColor == playercolor) {
					DiceButton.state = 1;
				} else {
					// start bot
					dices[0] = 0;
					dices[1] = 0;
					GetData dt = new GetData(this);
					dt.execute();					
					return;
				}
				break;
			case GAME_MODE_INTERNET:
				// check move end
				if (Desc.currentColor != playercolor) {
					if(movingAnimation == null){
						sendMessageToOponent("smym;"
						 		+ Desc.code() + ";" + playercolor + ";" + Table.timeCode());	
					}else{
						sendMessageToOponent("smym" + 
								movingAnimation.toStrings() +
								Desc.code() + ";" + playercolor + ";" + Table.timeCode());	
					}			
					if (movingAnimation != null) {
						movingAnimation.cellsfrom.clear();
						movingAnimation.cellsto.clear();
					}
					
					startTimer();
				}
				break;
			case GAME_MODE_BLUETOOTH:
				if (Desc.currentColor != playercolor) {
					if(movingAnimation == null){
						sendMessageToOponentBT("nrdssmym;"
								+ Desc.code() + ";" + playercolor + ";x");	
					}else{
						sendMessageToOponentBT("nrdssmym" + 
								movingAnimation.toStrings() + Desc.code() + ";" + playercolor + ";x");
					}	
					if (movingAnimation != null) {
						movingAnimation.cellsfrom.clear();
						movingAnimation.cellsto.clear();
					}
				}				
				break;
			default:
				break;
			}
			avaibleToDrag = false;
		}
	}

	/*
	 * Show game over dialog
	 */
	public void showGameOverDialg() {
		String msg = null;
		int color = 0;
		gameState = GAME_STATE_GAME_OVER;
		if (!onPause) {
			FragmentManager manager = ((FragmentActivity) mContext)
					.getSupportFragmentManager();
									
			if (Desc.getCountWhite() == 0) {
				if (gameType == GAME_MODE_HOTSIT) {
					msg = getResources().getString(R.string.whitewin);
				} else {
					msg = getResources().getString(playercolor == 0 ? R.string.youwin : R.string.youlose);
				}
				color = 0;
			} else {
				if (gameType == GAME_MODE_HOTSIT) {
					msg = getResources().getString(R.string.blackwin);
				} else {
					msg = getResources().getString(playercolor == 1 ? R.string.youwin : R.string.youlose);
				}
				color = 1;
			}
			Fragment prev = ((FragmentActivity) mContext)
					.getSupportFragmentManager().findFragmentByTag("overgamedlg");
			if (prev == null) {								
				goDialog = GameOverDialog.newInstance(getResources(),color, msg, false, 0);
				if(gameType==1 || gameType==0){
					try {
						goDialog.show(manager,"overgamedlg");
					}
					catch (Exception e) {
						
					}					
				}
			}
		}
	}

	/**
	 * Network modes reset the board and wait for the other player, then send a restart message and
	 * start again. Local modes start a new game directly.
	 */
	public void onRestartGame() {
		if (gameType == 2 || gameType == 3) {
			Desc.newGame();
			avaibleToDrag = false;
			gameState = GAME_STATE_WAIT_FOR_PLAYER;
		} else {
			newGame(gameType);
		}
		if (gameType == 3) {
			sendMessageToOponentBT("nrdssmng");
			newGame(gameType);
		}
		if (gameType == 2) {
			sendMessageToOponent("smng");
			newGame(gameType);			
		}
	}

	/**
	 * Builds the color chooser only while no chooser exists. It cannot be cancelled, so a color
	 * must be picked, and touches outside it still pass through to the board.
	 */
	private void showColorDialog() {
		if (colorDialog == null) {
			colorDialog = new Dialog(mContext);
			colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			colorDialog.setContentView(R.layout.colordialog_layout);
			LinearLayout layoutdlg = (LinearLayout) colorDialog
					.findViewById(R.id.colordialoglayout);
			btWhite = (ImageButton) colorDialog.findViewById(R.id.btWhiteColor);
			if (Lib.newstyle) {
				btWhite.setImageResource(R.drawable.whitemyfbig);
			} else {
				btWhite.setImageResource(R.drawable.ez_whitemyfbig);
			}
			btWhite.setOnClickListener(onSelectWhiteColor);
			btBlack = (ImageButton) colorDialog.findViewById(R.id.btBlackColor);
			if (Lib.newstyle) {
				btBlack.setImageResource(R.drawable.blackmyfbig);
			} else {
				btBlack.setImageResource(R.drawable.ez_blackmyfbig);
			}
			btBlack.setOnClickListener(onSelectBlackColor);
			Window window = colorDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			int w = getResources().getDisplayMetrics().widthPixels;
			int h = getResources().getDisplayMetrics().heightPixels;
			
			Lib.setBackgroundSDKIndepented(layoutdlg, DrawMaster.getBackgroud(w, h/4));
			
			colorDialog.setCancelable(false);
			colorDialog.show();
		}
	}

	/**
	 * The player takes white and rolls first, so only the button is enabled.
	 */
	View.OnClickListener onSelectWhiteColor = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (colorDialog != null) {
				colorDialog.dismiss();
			}
			colorDialog = null;
			playercolor = 0;
			DiceButton.state = 1;
			invalidate();
			if (score != null) {
				score.nameWhite = res.getString(R.string.tableheadplayer);
				score.nameBlack = res.getString(R.string.android);
				score.refreshNames();
			}
		}

	};
	/**
	 * The player takes black, so the computer's white dispute roll is made and animated
	 * immediately.
	 */
	View.OnClickListener onSelectBlackColor = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (colorDialog != null) {
				colorDialog.dismiss();
			}
			colorDialog = null;
			playercolor = 1;
			diceWhite = Lib.rand.nextInt(6) + 1;
			AnimatedDices.res1 = diceWhite;
			th = new DiceAnimation(1, new GameHandler(GameView.this));
			th.start();
			playsounddices();			
			if (score != null) {
				score.nameBlack = res.getString(R.string.tableheadplayer);
				score.nameWhite = res.getString(R.string.android);
				score.refreshNames();
			}
		}
	};
	/**
	 * Marks the local side ready, tells the server, and starts the internet game once both flags
	 * are set.
	 */
	View.OnClickListener onReadyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String datamessage = "smrc";
			((InetActivity) mContext).addMessageToServer(datamessage);
			if (Table.playercolor == 0) {
				Table.firstReady = true;
			} else {
				Table.secondReady = true;
			}
			// both players are ready
			if (Table.secondReady && Table.firstReady) {
				newGame(GAME_MODE_INTERNET);
			}
		}
	};
	View.OnClickListener onNotReady = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((GameInetActivity) mContext).onExitGameRoom();
		}
	};

	private void botletsmove() {
		Bot mybot = new Bot();
		mybot.execute();
	}

	/**
	 * doInBackground computes the computer's move off the UI thread. onPostExecute, on the UI
	 * thread, replays it through nextAnimation, or hands the turn back when no move was returned.
	 */
	private class Bot extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			invalidate();
			if (movingAnimation != null) {
				nextAnimation();
			} else {
				setMoveToPlayer();
			}

			invalidate();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			invalidate();
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(Void... params) {
			this.publishProgress();
			movingAnimation = Hardbot.getBestMove(dices, Desc.fishkasFromHead);
			return null;
		}
	}

	/**
	 * Does nothing if the game just ended; otherwise clears all dice and gives the turn and the
	 * button to the player.
	 */
	private void setMoveToPlayer() {
		if (!checkEndOfGame()) {
			for (int i = 0; i < dices.length; i++) {
				dices[i] = 0;
			}
			DiceButton.state = 1;
			Desc.currentColor = playercolor;
			invalidate();
		}
	}

	/**
	 * Pops the first from/to pair, lowers the source count before animating, and starts
	 * RunFishkaRun. GameHandler answers MSG_NEXT_ANIMATION by calling this again, so the queue
	 * drains one step per animation.
	 */
	private void nextAnimation() {
		if (gameType == GAME_MODE_BOT) {
			if (movingAnimation.cellsfrom.size() > 0) {
				int[] cc = {movingAnimation.cellsfrom.get(0),
						movingAnimation.cellsto.get(0)};
				movingAnimation.cellsfrom.remove(0);
				movingAnimation.cellsto.remove(0);
				if (Desc.currentColor == 0) {
					Desc.cellsCountWhite[cc[0] - 1]--;
				} else {
					Desc.cellsCountBlack[cc[0] - 1]--;
				}

				mf = new RunFishkaRun(cc,
						new GameHandler(this), playercolor, false);
				mf.start();				
			} else {
				// no more animation
				setMoveToPlayer();
			}
			invalidate();
		}
		if (gameType == GAME_MODE_INTERNET) {
			if (movingAnimation.cellsfrom.size() > 0) {
				int[] cc = {movingAnimation.cellsfrom.get(0),
						movingAnimation.cellsto.get(0)};
				movingAnimation.cellsfrom.remove(0);
				movingAnimation.cellsto.remove(0);
				if (Desc.currentColor == 0) {
					Desc.cellsCountWhite[cc[0] - 1]--;
				} else {
					Desc.cellsCountBlack[cc[0] - 1]--;
				}

				mf = new RunFishkaRun(cc,
						new GameHandler(this), playercolor, false);
				mf.start();
				
			} else {
				// no more animation
				for (int i = 0; i < dices.length; i++) {
					dices[i] = 0;
				}
				for (int i = 0; i < arrwhites.length; i++) {
					Desc.cellsCountWhite[i] = arrwhites[i];
				}
				for (int i = 0; i < arrwhites.length; i++) {
					Desc.cellsCountBlack[i] = arrblacks[i];
				}
				// check for end of game
				if ((playercolor == 0 && Desc.getBlackCount() == 0)
						|| (playercolor == 1 && Desc
								.getCountWhite() == 0)) {
					boolean newgame_avaible = false;
					if(!Table.time){
						newgame_avaible = true;
					}
					showGameOverDialg(false, newgame_avaible);
					return;
				}
				// set active game move
				Desc.currentColor = playercolor;
				DiceButton.state = 1;
				avaibleToDrag = false;
				startTimer();
				invalidate();
			}
		}
		if (gameType == GAME_MODE_BLUETOOTH) {
			if (movingAnimation.cellsfrom.size() > 0) {
				int[] cc = {movingAnimation.cellsfrom.get(0),
						movingAnimation.cellsto.get(0)};				
				movingAnimation.cellsfrom.remove(0);
				movingAnimation.cellsto.remove(0);
				if (Desc.currentColor == 0) {
					Desc.cellsCountWhite[cc[0] - 1]--;
				} else {
					Desc.cellsCountBlack[cc[0] - 1]--;
				}

				mf = new RunFishkaRun(cc,
						new GameHandler(this), playercolor, false);
				mf.start();
			} else {
				// no more animation
				for (int i = 0; i < dices.length; i++) {
					dices[i] = 0;
				}
				for (int i = 0; i < arrwhites.length; i++) {
					Desc.cellsCountWhite[i] = arrwhites[i];
				}
				for (int i = 0; i < arrwhites.length; i++) {
					Desc.cellsCountBlack[i] = arrblacks[i];
				}
				// check for end of game
				if ((playercolor == 0 && Desc.getBlackCount() == 0)
						|| (playercolor == 1 && Desc
								.getCountWhite() == 0)) {
					showGameOverDialg(false, true);
					return;
				}
				// set active game move
				Desc.currentColor = playercolor;
				DiceButton.state = 1;
				invalidate();
			}
		}
	}

	/**
	 * The context must be an InetActivity.
	 */
	private void sendMessageToOponent(String msg) {
		((InetActivity) mContext).addMessageToServer(msg);
	}

	/**
	 * Synchronized so that concurrent calls send whole messages one at a time; the context must be
	 * a WBlueTooth.
	 */
	private synchronized void sendMessageToOponentBT(String msg) {
		((WBlueTooth) mContext).sendMessage(msg);
	}

	/**
	 * While waiting for readiness, any such message marks the opponent ready, and the game starts
	 * once both sides are ready. During the dispute it animates the opponent's single die.
	 */
	public void onOponentMove(int dice) {
		if (gameState == GAME_STATE_WAIT_FOR_READY) {
			if (Table.playercolor == 0) {
				Table.secondReady = true;
			} else {
				Table.firstReady = true;
			}
			if (Table.secondReady && Table.firstReady) {
				newGame(GAME_MODE_INTERNET);
				return;
			}
		}

		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT) {
			if (Desc.currentColor == 0) {
				diceWhite = dice;
				th = new DiceAnimation(1, new GameHandler(this));
				AnimatedDices.res1 = diceWhite;
				th.start();
			} else {
				diceBlack = dice;				
				th = new DiceAnimation(-1, new GameHandler(this));
				AnimatedDices.res2 = diceBlack;
				th.start();
			}
			playsounddices();
		}
	}

	/**
	 * Reads a message of the form from~distance. The destination is computed on the opponent's
	 * path: black's path when the local player is white, plain subtraction clamped at 0 otherwise.
	 * Out-of-range input is dropped; ismoving is set first, so undo stays blocked even then.
	 */
	public void onOponentMove(String move) {
		MovingFishka.ismoving=true;
		if (move.length() != 0) {
			String[] arrstr = move.split("~");
			int cellfrom = Integer.decode(arrstr[0]);
			int delta = Integer.decode(arrstr[1]);
			if (cellfrom < 1 || cellfrom > Desc.cellsCountWhite.length
					|| cellfrom > Desc.cellsCountBlack.length || delta < 0) {
				return;
			}
			int cellto;
			if (playercolor == 0) {
				int posblack = Desc.findNoCellBlack(cellfrom);
				if (posblack < 0) {
					return;
				}
				if(posblack + delta>23){
					cellto = 0;
				}else{
				cellto = Desc.blackPath[posblack + delta];}
				Desc.cellsCountBlack[cellfrom - 1]--;
			} else {
				cellto = cellfrom - delta;
				if (cellto < 0) {
					cellto = 0;
				}
				Desc.cellsCountWhite[cellfrom - 1]--;
			}
			// start animation move
			int[] arr = {cellfrom,cellto};
			mf = new RunFishkaRun(arr, new GameHandler(this), playercolor, false);
			mf.start();
		}
	}

	/**
	 * Animates the opponent's main-phase pair; the values reach dices when the animation ends.
	 */
	public void onOponentMove(int dice1, int dice2) {
		dices[0] = 0;
		dices[1] = 0;
		th = new DiceAnimation(2, new GameHandler(this));
		AnimatedDices.res1 = dice1;
		AnimatedDices.res2 = dice2;
		th.start();
		playsounddices();
	}

	/**
	 * Reads a semicolon-separated list. Every field except the last three is a from>to move, and
	 * the last three are the board code, the sender's color and the time code. Example: five
	 * fields give two moves. Invalid or short entries are skipped, and fewer than four fields
	 * changes nothing after the timer stops.
	 */
	public void setYouMove(String arg) {
		// parsing string
		stopTimer();
		String[] arr = arg.split(";");
		if(movingAnimation == null){
			movingAnimation = new Move();		
		}
		
		
		movingAnimation.cellsfrom.clear();			
		movingAnimation.cellsto.clear();				
		if (arr.length >= 4) {
			// sequency
			for (int i = 0; i < arr.length - 3; i++) {
				if (arr[i].length() > 0) {
					String[] arrCells = arr[i].split(">");
					if (arrCells.length < 2) {
						continue;
					}
					int from = Integer.decode(arrCells[0]);
					int to = Integer.decode(arrCells[1]);
					if (!isCellInRange(from, 1) || !isCellInRange(to, 0)) {
						continue;
					}
					movingAnimation.cellsfrom.add(from);					
					movingAnimation.cellsto.add(to);
				}
			}
			// update cells count
			Desc.decode(arr[arr.length - 3], arrwhites, arrblacks);
			// set game state
			if ((arrwhites[23] != 15) | (arrblacks[11] != 15)) {
				gameState = GAME_STATE_MOVING_TO_HOME;
			}			
			// The sender's color is the opponent's, so the local color is set to the other one.
			int enemyColor = Integer.decode(arr[arr.length - 2]);
			if (enemyColor == 0) {
				playercolor = 1;
			} else {
				playercolor = 0;
			}
			Table.timeDecode(arr[arr.length - 1]);
			nextAnimation();			
		}
	}

	/**
	 * A source must be at least 1; a destination may be 0, the value used when a move runs past
	 * the end of the path.
	 */
	private static boolean isCellInRange(int cell, int min) {
		return cell >= min && cell <= Desc.cellsCountWhite.length
				&& cell <= Desc.cellsCountBlack.length;
	}

	/**
	 * Returns any picked checker to its cell, clears the dice, and forces the turn check. It calls
	 * th.interrupt(), so a dice animation must have been created first.
	 */
	public void endOfMove() {
		if (AnimatedFishka.isFishka) {
			if (playercolor == 0) {
				Desc.cellsCountWhite[AnimatedFishka.cell - 1]++;
			} else {
				Desc.cellsCountBlack[AnimatedFishka.cell - 1]++;
			}
			AnimatedFishka.isFishka = false;
		}
		DiceButton.state = 0;
		th.interrupt();
		AnimatedDices.res1 = -1;
		AnimatedDices.res2 = -1;
		avaibleToDrag = false;
		for (int i = 0; i < 4; i++) {
			dices[i] = 0;
		}
		checkEndOfMove();
	}

	/**
	 * The dialog color follows the local color. The dialog's flag receives the negation of
	 * newgame_avaible, and the tag is checked again just before showing so a second dialog is not
	 * added.
	 */
	public void showGameOverDialg(boolean win, boolean newgame_avaible) {
		FragmentManager manager = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		Fragment prev = ((FragmentActivity) mContext)
				.getSupportFragmentManager().findFragmentByTag("overgamedlg");
		if (prev == null) {
			int color = 0;
			if (playercolor == 0) {
				color = 0;
			} else {
				color = 1;
			}
			String msg = getResources().getString(
					win ? R.string.youwin : R.string.youlose);
			gameState = GAME_STATE_GAME_OVER;
			invalidate();
			
			Fragment prevme = ((FragmentActivity) mContext)
					.getSupportFragmentManager().findFragmentByTag("overgamedlg");
			if (prevme == null) {
				// start dialog
				goDialog = GameOverDialog.newInstance(getResources(),color, msg, (!newgame_avaible), rating_change);
				try {
					goDialog.show(manager,"overgamedlg");	
				}
				catch (Exception e) {					
				}
										
			}
		}
	}

	/**
	 * A checker held while pausing is put back on its cell, so the board counts stay whole.
	 */
	public void onPause() {
		if (AnimatedFishka.isFishka) {
			if (AnimatedFishka.color == 0) {
				Desc.cellsCountWhite[AnimatedFishka.cell - 1]++;
			} else {
				Desc.cellsCountBlack[AnimatedFishka.cell - 1]++;
			}
			AnimatedFishka.isFishka = false;
		}
		this.onPause = true;
	}

	/**
	 * In Bluetooth mode, when it is not the local turn, the board is sent again so the peer knows
	 * whose move it is.
	 */
	public void onResume() {
		onPause = false;
		if (gameState == GAME_STATE_GAME_OVER) {
			showGameOverDialg();
		}
		// change move in bluetooth game
		if (Desc.currentColor != playercolor && gameType == GAME_MODE_BLUETOOTH) {
			sendMessageToOponentBT("nrdssmym;"+Desc.code()+";"+playercolor+";x");
		}
	}

	/**
	 * Holds the view weakly, so messages still queued by the animation and timer threads do not
	 * keep a discarded view alive; messages that arrive after it is gone are ignored.
	 */
	public static class GameHandler extends Handler {
		private WeakReference<GameView> mGameView;

		public GameHandler(GameView view) {
			mGameView = new WeakReference<GameView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			GameView gView = mGameView.get();
			if (gView != null) {
				try {
					switch (msg.what) {
					case MSG_INVALIDATE:
						gView.invalidate();
						break;
					case MSG_TIME_OVER:
						// The timeout is acted on only while the game is not already over.
						if (gameState != GAME_STATE_GAME_OVER) {
							gView.onGameTimeOut();
						}						
						break;					
					case MSG_NEXT_ANIMATION:
						try {
							Lib.play(gView.getContext(), R.raw.placed);
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						// Each finished step plays the placement sound and starts the next queued
						// move.
						gView.nextAnimation();
						break;
					case MSG_DICE_END:
						gView.invalidate();
						gView.onDiceAnimEnd();
						break;
					case MSG_PLAYER_ANIM_STOP:
						gView.invalidate();
						gView.onPlayerAnimStop();
						break;
					case MSG_CLICK:
							gView.onButtonClick();
						break;
					}
				} catch (NullPointerException e) {}
			}
		}
	};

	/**
	 * Runs after a tapped checker finishes its animation: dragging comes back on, undo is allowed
	 * if a move remains, then the turn is checked.
	 */
	private void onPlayerAnimStop() {
		try {
			Lib.play(mContext, R.raw.placed);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		avaibleToDrag = true;
		if (Desc.isAnyMoveAvaible(dices)) {
			canUndo = true;
		}
		checkEndOfMove();
	}
	@Override
	public void onGetRandomComplete(ArrayList<Integer> result) {
		// The result must hold at least two values; they become Lib.dice1 and Lib.dice2 before the
		// mode handler reads them.
		Lib.dice1 = result.get(0);
		Lib.dice2 = result.get(1);
		
		for (int i = 0; i < 4; i++) {
			dices[i] = 0;
		}
		switch (gameType) {
		case GAME_MODE_HOTSIT:
			onHotSitButtonClick();
			break;
		case GAME_MODE_BOT:
			onWithBotButtonClick();
			break;
		case GAME_MODE_INTERNET:
			onInetButtonClick();
			break;
		case GAME_MODE_BLUETOOTH:
			onBTButtonClick();
			break;
		}
	}
	

	/**
	 * A timeout counts as a loss only on the local player's own turn and only if no game-over
	 * dialog exists yet.
	 */
	private void onGameTimeOut() {
		avaibleToDrag = false;
		AnimatedFishka.isFishka = false;
		invalidate();
		if((Fragment) ((FragmentActivity) mContext)
				.getSupportFragmentManager().findFragmentByTag("overgamedlg") == null){//no game over dialog yet
			if(Desc.currentColor == playercolor){
				showGameOverDialg(false, false);
			}
		}
	}

	/*
	 * Start timer for game move
	 */
	public void startTimer() {
		if (Table.time) {
			stopTimer();
			// start timer wait for me move
			timeTask = new GameCountDownTimer(playercolor, new GameHandler(this));
			timeTask.start();
		}
	}

	/*
	 * Stop timer for game
	 */
	public void stopTimer() {
		// Besides interrupting the clock, this updates Table's time buffer, but only when timed
		// play is on.
		if (Table.time) {
			if (timeTask != null) {
				timeTask.interrupt();
			}				
			Table.updateTimeBuffer();
		}
	}

	/*
	 * Update rating stat
	 */
	public void onRatingChange(String ratingChange) {
		gameState = GAME_STATE_GAME_OVER;
		
		try {
			rating_change = Integer.decode(ratingChange);
		} catch (NumberFormatException  e) {
			e.printStackTrace();
			rating_change = 0;
			return;
		}
		// here show dialog with rating 
		FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
		goDialog = (GameOverDialog) manager.findFragmentByTag("overgamedlg");
		if (goDialog == null) {
			// start dialog
			String msg = getResources().getString(
					rating_change>0 ? R.string.youwin : R.string.youlose);
			invalidate();
			goDialog = GameOverDialog.newInstance(getResources(),playercolor, msg, true, rating_change);
			try{
				goDialog.show(manager,"overgamedlg");
			}
			catch (Exception e) {								
			}					
		} else{
			goDialog.setRatingChange(getResources(),rating_change);
		}
	}
	/**
	 * Reads a tilde-separated state: [0] phase (0 ready check, 1 dispute, 2 main), [1] local
	 * color, [2] board code (a fixed default code when empty), [3] phase data, [4] color to move,
	 * last the time code. Any bad number or missing field goes to onErrorParseState.
	 */
	public void restoreGame(String state) {
		stopTimer();
		String[] arrState = state.split("~");
		try {
			playercolor = Integer.decode(arrState[1]);			
			// set cells count
			if (arrState[2].length() == 0) {
				Desc.decode("00000000000U00000000000F", arrwhites, arrblacks);
			} else {
				Desc.decode(arrState[2], arrwhites, arrblacks);
			}
			for (int i = 0; i < arrwhites.length; i++) {
				Desc.cellsCountWhite[i] = arrwhites[i];
			}
			for (int i = 0; i < arrwhites.length; i++) {
				Desc.cellsCountBlack[i] = arrblacks[i];
			}
			Desc.currentColor = Integer.decode(arrState[4]);
			// get states
			int gState = Integer.decode(arrState[0]);
			switch (gState) {
			case 0:
				restoreReadyCheck(arrState);
				break;
			case 1:
				restoreFirstTurnDisput(arrState);
				break;
			case 2:
				restoreGameState(arrState);
				break;
			default:
				break;
			}
			invalidate();
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException  e) {			
			//show error
			onErrorParseState();
		}
	}
	/**
	 * arr[3] holds the first and second ready flags separated by a comma, where "1" means ready.
	 * If the local side's flag is "0", an invalidate is posted after 300 ms.
	 */
	private void restoreReadyCheck(String[] arr) {
		gameState = GAME_STATE_WAIT_FOR_READY;
		String[] arrReady = arr[3].split(",");
		Table.secondReady = "1".equals(arrReady[1]);
		Table.firstReady = "1".equals(arrReady[0]);
		// check playercolor ready
		if ("0".equals(arrReady[playercolor])){			
			((GameInetActivity)mContext).mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE, 300);	
		}		
		
	}
	/**
	 * A black player restoring on black's turn shows white's earlier die. The button and clock
	 * return only when the local color is to move.
	 */
	private void	restoreFirstTurnDisput(String[] arr) {
		gameState = GAME_STATE_FIRSTMOVE_DISPUT;
		// set dices
		String[] strDices = arr[3].split(",");
		if (playercolor == 0) {
			diceBlack = -1;
			diceWhite = -1;
		}
		if (playercolor == 1) {
			if (Desc.currentColor == 1) {
				// wait white turn
				diceWhite = Integer.decode(strDices[0]);
				AnimatedDices.diceValue1 = diceWhite;
			}
		}
		// set timer

		Table.timeDecode(arr[arr.length - 1]);
		if (Desc.currentColor == playercolor) {
			DiceButton.state = 1;
			startTimer();
		}
	}
	/**
	 * The value "0,0" means the current side has not rolled yet. Otherwise the two dice are
	 * restored, expanded for doubles, and the head allowance is recomputed for the local player.
	 */
	private void	restoreGameState(String[] arr) {
		gameState = GAME_STATE_MOVING_TO_HOME;
		// set timer
		Table.timeDecode(arr[arr.length - 1]);
		// set dices
		if ("0,0".equals((arr[3]))) {
			Arrays.fill(dices, 0);
			if (playercolor == Desc.currentColor) {
				startTimer();
				DiceButton.state = 1;
			}
		} else {
			String[] strDices = arr[3].split(",");
			dices[0] = Integer.decode(strDices[0]);
			dices[1] = Integer.decode(strDices[1]);
			if (dices[0] == dices[1]) {
				dices[2] = dices[0];
				dices[3] = dices[1];
			} else {
				dices[2] = 0;
				dices[3] = 0;
			}
			AnimatedDices.diceValue1 = dices[0];
			AnimatedDices.diceValue2 = dices[1];
			if (playercolor == Desc.currentColor) {
				startTimer();
				avaibleToDrag = true;
				// set fishka from head 1...2
				if (((dices[0] == 6) & (dices[1] == 6) || (dices[0] == 3)
						& (dices[1] == 3) || (dices[0] == 4) & (dices[1] == 4))
						& (Desc.cellsCountBlack[11] == 15 || Desc.cellsCountWhite[23] == 15)) {
					Desc.fishkasFromHead = 2;
				} else Desc.fishkasFromHead = 1;
			}
		}
	}

	/**
	 * Recovers from an unreadable state by sending authorization again.
	 */
	public static void onErrorParseState() {
		// to show dialog
		WInternet.sendAutorization();
	}

}
