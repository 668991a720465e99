/*
 * Drives a networked board game from server state snapshots and sends the local player's moves
 * back through the listener. onStateReceived ignores snapshots whose turn is not newer, except
 * game-over ones, and loads the snapshot board into cellsTmp and cellsTmp2. It then dispatches on
 * the server state: waiting, dispute (single-die throws), game, or over. Opponent moves are
 * replayed from animMoves one animation at a time by onTurnEnded, which then hands the turn to the
 * player. The player's own moves collect in animMoves and go out in sendPendingMoves when the turn
 * changes. A Handler-posted timerTask counts per-color turn and game time down from turnTimes and
 * gameTimes, starting at turnStartMillis.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.BoardAnimator;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.DiceRenderer;
import org.zalvario.games.longnards.grafics.FishkaAnimator;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.model.GameMove;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.rest.model.UserRatingStatistic;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;
import org.zalvario.games.longnards.rules.AANative;
import org.zalvario.games.longnards.settings.AppSettings;

public final class GameRestController extends GameController {
	/**
	 * Keeps timerTask from posting ShowSyncButton more than once; a newer state or onResume hides
	 * the button and clears the flag.
	 */
	private boolean syncButtonShown;
	private String enemyTurnMessage;
	private String waitOpponentMessage;
	private String waitOpponentReadyMessage;
	private String sendingMoveMessage;
	private GameState serverState;
	private ControllerListener listener;
	private boolean spectatorMode;
	/**
	 * Uptime when the last timed state arrived; it stays 0 until then, and onResume restarts the
	 * timer only when it is above 0.
	 */
	private long turnStartMillis;
	/**
	 * Each gets exactly two entries, indexed by color, when a timed state arrives; timerTask
	 * indexes them with the current color.
	 */
	private int[] turnTimes = new int[0];
	private int[] gameTimes = new int[0];
	/**
	 * Set by showStatus; timerTask re-shows the status once more than 60 seconds have passed since
	 * then.
	 */
	private long lastStatusMillis;
	/**
	 * Makes showGameOver store the win/loss counters on the current user only once per game;
	 * resetBoard clears it.
	 */
	private boolean gameOverCounted;

	// Updates the turn and game clocks once a second while the game is not paused.
	private Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			if (!paused) {
				// The cast applies to the millisecond difference before the division, so diff is
				// whole elapsed seconds.
				int diff = (int) (SystemClock.uptimeMillis() - turnStartMillis) / 1000;
				int color = Desc.getCurrentColor();
				int gameTimeLeft = 0;
				// Turn time is used up first and game time after it. Example: turn 30, game 300,
				// 45 s elapsed gives diff 15 after the subtraction, and the clock shows 0 turn and
				// 285 game. Once game time reaches 0 the task stops rescheduling itself.
				if (turnTimes[color] > diff) {
					TurnClock.setTime(color, turnTimes[color] - diff, gameTimes[color]);
					scheduleTimer();
				} else {
					diff -= turnTimes[color];
					gameTimeLeft = gameTimes[color] - diff;
					if (gameTimeLeft <= 0) {
						AppLog.d("GameRESTController", "time over");
						gameTimeLeft = 0;
					} else {
						scheduleTimer();
						long sm = SystemClock.uptimeMillis();
						// refresh the status if nothing was heard for more than a minute
						if (lastStatusMillis != 0 && sm - lastStatusMillis > 60000) {
							showStatus(getTurn());
						}
						if (!syncButtonShown) {
							syncButtonShown = true;
							EventBus.getDefault().post( new SessionService.ShowSyncButton());
						}
					}

					TurnClock.setTime(color, 0, gameTimeLeft);
				}
				boardView.refresh();
			}
		}
	};

	/**
	 * Starts with an empty board, a cleared clock and server state not yet known. It loads the
	 * status strings once and sets the native block rule to false.
	 */
	public GameRestController(Context context, BoardView view, ControllerListener listener, boolean spectatorMode) {
		super(context, view);
		gameType = 2;
		gameState = STATE_NOT_STARTED;
		this.listener = listener;
		resetBoard();
		TurnClock.clear();
		enemyTurnMessage = context.getString(R.string.game_enemy_turn);
		waitOpponentMessage = context.getString(R.string.waitforoponent);
		waitOpponentReadyMessage = context.getString(R.string.waitforoponentready);
		sendingMoveMessage = context.getString(R.string.sendingmove);
		this.spectatorMode = spectatorMode;

		AANative.setBlockRule(false);
	}

	/**
	 * Splits the signed server board into two count arrays. A positive value goes to cellsTmp and
	 * a negative one goes to cellsTmp2 as its absolute value, at Desc.reverseIndex(i) - 1.
	 * Example: -3 at i stores 3 in cellsTmp2. Later code loads cellsTmp as whites and cellsTmp2 as
	 * blacks.
	 */
	private void applyCurrentDesc(int currentDesc[]) {
		// Only nonzero entries are written below, so both arrays are zeroed first to empty the
		// points that held pieces in the previous snapshot.
		Arrays.fill(cellsTmp, 0);
		Arrays.fill(cellsTmp2, 0);

		for (int i = 0; i < currentDesc.length; i++) {
			int val = currentDesc[i];
			if (val > 0) {
				cellsTmp[Desc.reverseIndex(i) - 1] = val;
			} else if (val < 0) {
				cellsTmp2[Desc.reverseIndex(i) - 1] = -val;
			}
		}
	}

	/**
	 * Assumes a logged-in user. The user's rating is shown on the side of playerColor.
	 */
	private void updateRatings() {
		UserProfile user = SessionService.get().getCurrentUser();
		uiListener.setHighlighted(playerColor, AppSettings.getInstance().isDumpStored());
		if (playerColor == 0)
			uiListener.setWhiteRating(user.rating);
		else
			uiListener.setBlackRating(user.rating);
	}

	/**
	 * A game-over snapshot whose first move is a dice pair or a piece move is replayed first; with
	 * a piece move, onTurnEnded shows the result once the animation queue is empty. Any other
	 * snapshot shows the result at once.
	 */
	private void handleStateMoves(GameState state) {
		if (state.moves != null && state.moves.length > 0 && (state.moves[0].type == GameMove.MOVE_TYPE_TWO_DICES || state.moves[0].type == GameMove.MOVE_TYPE_FISHKA_MOVE))
			applyGameState(state, false);
		else
			showGameOver(state);
	}

	/**
	 * Removing first keeps at most one pending timer callback however often this is called.
	 */
	private void scheduleTimer() {
		mHandler.removeCallbacks(timerTask);
		mHandler.postDelayed(timerTask, 1000L);
	}

	/**
	 * Reports the turn to the listener and picks the bottom message from gameState: -2 waits for
	 * the opponent to get ready and -1 waits for the opponent. In states 0 and 1 the enemy-turn
	 * message appears only when the opponent's color moves and both sides still have pieces;
	 * otherwise the current message is left as it is.
	 */
	private void showStatus(int turn) {
		lastStatusMillis = SystemClock.uptimeMillis();
		listener.onTurnChanged(turn);
		switch (gameState) {
			default:
				boardView.setBottomMessage(null);
				break;
			case -2:
				boardView.setBottomMessage(waitOpponentReadyMessage);
				break;
			case -1:
				boardView.setBottomMessage(waitOpponentMessage);
				break;
			case 0:
			case 1:
				if (Desc.getCurrentColor() != playerColor && Desc.countWhites() > 0 && Desc.countBlacks() > 0)
					boardView.setBottomMessage(enemyTurnMessage);
				break;
		}
	}

	/**
	 * The vibration pattern has no delay, buzzes for 200 ms and does not repeat (-1). With
	 * showButton set the player must roll first; otherwise the game proceeds straight to
	 * onGameBegin.
	 */
	private void startMyTurn() {
		AppLog.d("GameRESTController", "setMoveToPlayer");
		if (AppSettings.getInstance().isVibrateEnabled()) {
			((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 0, 200 }, -1);
		}
		if (showButton) {
			prepareDiceRoll();
		} else
			onGameBegin();
	}

	/**
	 * Replays the opponent's single-die throw. It gives the turn to the other color (playerColor ^
	 * 1) and throws move.data[0] for that color, and it keeps gameState 2 if already set.
	 */
	private void playMove(GameMove move) {
		if (gameState != 2)
			gameState = 0;
		Desc.setTurnColor(playerColor ^ 1);
		if (uiListener != null) {
			uiListener.refresh();
		}
		playSound(R.raw.roll_table);
		throwDice(playerColor ^ 1, move.data[0]);
	}

	private void showGameOver(GameState state) {
		// Counters are updated on a copy or a new object and stored back on the current user at
		// the end. A new object is used when the user has none yet, or when this game has already
		// been counted, and is then not stored.
		boolean win = state.winner == state.color;
		String title = mContext.getString(win ? R.string.game_over_win : R.string.game_over_lose);
		UserProfile usr = SessionService.get().getCurrentUser();
		UserRatingStatistic rstat = usr.ratingStatistic != null && !gameOverCounted ? usr.ratingStatistic : new UserRatingStatistic();
		String message;
		switch (state.winType) {
			// The message names the loser who left: winner 0 selects the black-leave text.
			case LEAVE:
				message = mContext.getString(state.winner == 0 ? R.string.game_over_black_leave : R.string.game_over_white_leave);
				if (win)
					rstat.wins++;
				else
					rstat.leaves++;
				break;
			case STANDARD:
				if (win) {
					message = mContext.getString(R.string.game_over_grats);
					rstat.wins++;
				} else {
					message = "";
					rstat.loses++;
				}
				break;
			case MARS:
				if (win)
					rstat.winsMars++;
				else
					rstat.loses++;
				message = mContext.getString(R.string.game_over_by_mars);
				break;
			case HOME_MARS:
				if (win)
					rstat.winsHomeMars++;
				else
					rstat.loses++;
				message = mContext.getString(R.string.game_over_by_home_mars);
				break;
			case KOKS:
				if (win)
					rstat.winsKoks++;
				else
					rstat.loses++;
				message = mContext.getString(R.string.game_over_by_koks);
				break;
			default:
				message = null;
				break;
		}
		// Signed point change, for example diff 3 gives "+3" on a win and "-3" on a loss; diff 0
		// gives an empty string.
		String pstr = state.diff > 0 ? (win ? "+" : "-") + String.valueOf(state.diff) : "";
		boardView.setBottomMessage("");
		boardView.invalidate();
		((AbstractGameActivity) mContext).showGameOver(win, title, message, false, pstr, null);
		availableToDrag = false;
		if (!gameOverCounted) {
			SessionService.get().getCurrentUser().ratingStatistic = rstat;
			gameOverCounted = true;
		}
	}

	/**
	 * With moves present and skip false, only the opponent's first move is replayed. Otherwise the
	 * board is set straight from the loaded snapshot, for example on the first state after a reset
	 * or restore.
	 */
	private void applyGameState(GameState state, boolean skip) {
		availableToDrag = false;
		serverState = state;
		if (state.moves != null && state.moves.length > 0 && !skip) {
			GameMove move = state.moves[0];
			switch (move.type) {
				case GameMove.MOVE_TYPE_ONE_DICE:
					playMove(move);
					break;
				case GameMove.MOVE_TYPE_TWO_DICES:
					if (gameState != 2)
						gameState = 1;
					clearDices();
					playSound(R.raw.roll_table);
					setDiceValues(playerColor ^ 1, move.data[0], move.data[1]);
					break;
				case GameMove.MOVE_TYPE_FISHKA_MOVE:
					if (gameState != 2)
						gameState = 1;
					animMoves.clear();
					// Move data holds from/to pairs, so {a, b, c, d} queues two movements;
					// onTurnEnded then animates them in order.
					for (int i = 0; i < move.data.length; i += 2) {
						animMoves.add(new Desc.Movement(Desc.reverseIndex(move.data[i]), Desc.reverseIndex(move.data[i + 1])));
					}
					Desc.setTurnColor(playerColor ^ 1);
					if (uiListener != null) {
						uiListener.refresh();
					}
					onTurnEnded();
					break;
			}
		} else {
			gameState = 1;
			Desc.setBlacks(cellsTmp2);
			Desc.setWhites(cellsTmp);
			// Each side has 15 pieces, and those missing from the board count as off; 12 whites on
			// the board give whiteOff 3.
			Desc.whiteOff = 15 - Desc.countWhites();
			Desc.blackOff = 15 - Desc.countBlacks();
			BoardAnimator.animationLocked = false;

			animMoves.clear();
			if (state.dices[0] != 0 && state.dices[1] != 0) {
				dices[0] = state.dices[0];
				dices[1] = state.dices[1];

				// A double gives four moves of the same value.
				if (dices[0] == dices[1]) {
					dices[2] = dices[0];
					dices[3] = dices[0];
				} else {
					dices[2] = 0;
					dices[3] = 0;
				}

				// head is 2 only for a 6-6, 3-3 or 4-4 roll while blacks have all 15 at index 11
				// or whites have all 15 at index 23; it is 1 otherwise.
				Desc.head = 1;
				if (((dices[0] == 6 && dices[1] == 6) || (dices[0] == 3 && dices[1] == 3) || (dices[0] == 4 && dices[1] == 4))
						&& (Desc.getBlackAt(11) == 15 || Desc.getWhiteAt(23) == 15)) {
					Desc.head = 2;
				}

				// active means this client is to move. finishMove passes the turn at once when no
				// move is possible.
				if (state.active) {
					Desc.setTurnColor(playerColor);
					setFishkaMoveState();
					applyDiceState();
					saveTempDices();
					finishMove();

					if (skip) {
						DiceRenderer.mirrored = isPlayerAtBottom();
						boardView.refresh();
					}

				} else {
					Desc.setTurnColor(playerColor ^ 1);
				}
			} else if (state.active) {
				if (state.state == GameState.GAME_STATE_GAME) {
					Desc.setTurnColor(playerColor);
					startMyTurn();
				}
			} else {
				Desc.setTurnColor(playerColor ^ 1);
			}
		}
		if (uiListener != null) {
			uiListener.refresh();
		}
		boardView.invalidate();
	}

	/**
	 * Sends the move pairs, the current turn and the last snapshot's guid through the listener. An
	 * empty array passes the turn.
	 */
	private void sendMove(int[] move) {
		AppLog.d("GameRESTController", "sendMove+" + Arrays.toString(move));
		listener.showMessage(move, getTurn(), serverState != null ? serverState.guid : null);
		boardView.setBottomMessage(sendingMoveMessage);
	}

	/**
	 * Converts each queued movement back with Desc.nextPosition into from/to pairs. It then marks
	 * the snapshot inactive so resumeGame does not re-enable dragging before the server answers.
	 */
	private void sendPendingMoves() {
		int[] move = new int[animMoves.size() * 2];
		for (int i = 0; i < animMoves.size(); i++) {
			move[i * 2] = Desc.nextPosition(animMoves.get(i).fromPos);
			move[i * 2 + 1] = Desc.nextPosition(animMoves.get(i).toPos);
		}
		sendMove(move);
		animMoves.clear();
		serverState.active = false;
	}

	public void refreshStatus() {
		showStatus(getTurn());
	}

	/**
	 * The player's own single die during the dispute phase, thrown for playerColor.
	 */
	public void onDiceReceived(int dice) {
		AppLog.d("GameRESTController", "onDiceReceived " + dice);

		throwDice(playerColor, dice);
		playSound(R.raw.roll_table);
		setDiceAnimationState();
	}

	public void onGameOverError() {
		AppLog.d("GameRESTController", "onGameOverError");
		showStatus(getTurn());
	}

	/**
	 * The player's own dice pair, shown for playerColor before the move phase begins.
	 */
	public void onDicesReceived(int d1, int d2) {
		AppLog.d("GameRESTController", "onDicesReceived " + d1 + " , " + d2);
		playSound(R.raw.roll_table);
		setDiceValues(playerColor, d1, d2);
		setDiceAnimationState();
	}

	@Override
	public void onDiceValuesSet(int dice1, int dice2) {

	}

	/**
	 * Runs after a dice throw has been shown. In dispute (0) with the player's color it keeps the
	 * first die; with the opponent's color it starts the player's turn only if the server marked
	 * it active. In play (1) it only refreshes the status on the player's own active turn.
	 */
	@Override
	protected void onDicesResult(int dice1, int dice2) {
		AppLog.d("GameRESTController", "onDicesThrowEnd : " + dice1 + " , " + dice2);
		if (gameState == 0) {
			if (Desc.getCurrentColor() == playerColor) {
				dices[0] = dice1;
				showStatus(getTurn());
			} else {
				if (serverState != null && serverState.active) {
					Desc.setTurnColor(playerColor);

					if (uiListener != null) {
						uiListener.refresh();
					}
					if (serverState.state == GameState.GAME_STATE_GAME)
						gameState = 1;
					startMyTurn();
				}
			}

			boardView.invalidate();
		} else if (gameState == 1) {
			if (serverState != null && serverState.active) {
				if (Desc.getCurrentColor() == playerColor) {
					showStatus(getTurn());
				}
			}
			boardView.invalidate();
		}
	}

	@Override
	public boolean isHintsEnabled() {
		return !spectatorMode && super.isHintsEnabled();
	}

	/**
	 * In dispute the listener starts the game; in play the dice are cleared and the listener
	 * learns the animation has ended.
	 */
	@Override
	public void onGameBegin() {
		setRequestState();
		if (gameState == 0) {
			listener.onGameStart();
		} else if (gameState == 1) {
			clearDices();
			listener.onAnimationEnd();
		}
	}

	@Override
	public void onTurnStart() {
	}

	@Override
	protected boolean shouldSkipTurn() {
		return false;
	}

	/**
	 * Dragging comes back only when the server marked this client active and the turn state is 4.
	 */
	@Override
	public void resumeGame() {
		AppLog.d("GameRESTController", "resumeGame:" + serverState + "  turn state:" + getTurnState());
		if (serverState != null && serverState.active) {
			if (getTurnState() == 4) {
				availableToDrag = true;
			}
		}
	}

	/**
	 * Ignores the text; a call through this override only blocks dragging.
	 */
	@Override
	public void setBottomMessage(String message) {
		availableToDrag = false;
	}

	/**
	 * Returns -1 until the first snapshot arrives.
	 */
	public int getTurn() {
		return serverState == null ? -1 : serverState.turn;
	}

	public void onStateReceived(GameState state) {
		AppLog.d("GameRESTController", "turn :" + getTurn() + " onStateReceived: " + state);
		playerColor = state.color;

		// A snapshot with a turn number not above the stored one changes nothing but can still end
		// the game.
		if (serverState != null && serverState.turn >= state.turn) {
			if (state.state == GameState.GAME_STATE_OVER)
				handleStateMoves(state);
		} else {
			EventBus.getDefault().post( new SessionService.HideSyncButton());
			syncButtonShown = false;
			// skip is true for the first snapshot after a reset or restore; that board is set
			// directly instead of replaying a move.
			boolean skip = serverState == null;
			applyCurrentDesc(state.descCurrent);
			switch (state.state) {
				case GameState.GAME_STATE_WAIT:
					if (uiListener != null) {
						uiListener.setNames(state.player1, state.player2);
					}
					Desc.newGame();
					availableToDrag = false;
					clearDices();
					gameState = STATE_NOT_STARTED;
					break;
				case GameState.GAME_STATE_DISPUTE:
					// The join sound plays only on the switch from waiting to dispute.
					if (serverState != null && serverState.state == GameState.GAME_STATE_WAIT)
						AppUtils.playSound(mContext, R.raw.playerin);
					gameState = 0;
					availableToDrag = false;
					serverState = state;
					if (state.moves != null && state.moves.length > 0 && !skip) {
						// Dispute replays the last move, while play replays the first.
						GameMove move = state.moves[state.moves.length - 1];
						if (move.type == GameMove.MOVE_TYPE_ONE_DICE)
							playMove(move);
						else
							AppLog.e("GameRESTController", "wrong move from server in disput state:" + move + " in turn " + state.turn);
					} else {
						if (state.active) {
							Desc.setTurnColor(state.color);
							startMyTurn();
						} else {
							Desc.setTurnColor(state.color ^ 1);
						}
						if (uiListener != null) {
							uiListener.refresh();
						}
					}
					Desc.setBlacks(cellsTmp2);
					Desc.setWhites(cellsTmp);
					boardView.invalidate();
					break;
				case GameState.GAME_STATE_GAME:
					applyGameState(state, skip);
					break;
				case GameState.GAME_STATE_OVER:
					handleStateMoves(state);
					break;
			}
			// Stored only after the dispatch so the branches above still see the previous
			// snapshot, for example in the wait check and in skip.
			serverState = state;
		}

		// The clock runs only when the server sends both time arrays with at least two entries;
		// the first two are copied and timing restarts from now.
		if (state.timer && state.timeleft != null && state.timeleft.length > 1 && state.timeturn != null && state.timeturn.length > 1) {
			TurnClock.clockEnabled = true;
			turnTimes = Arrays.copyOf(state.timeturn, 2);
			gameTimes = Arrays.copyOf(state.timeleft, 2);
			turnStartMillis = SystemClock.uptimeMillis();
			TurnClock.setTime(0, turnTimes[0], gameTimes[0]);
			TurnClock.setTime(1, turnTimes[1], gameTimes[1]);
			scheduleTimer();
			boardView.refresh();
		}

		if (uiListener != null) {
			uiListener.setNames(state.player1, state.player2);
			uiListener.refresh();
			updateRatings();
		}

		if (state.active) {
			listener.setLoading(true);
			boardView.setBottomMessage(null);
		} else {
			if (state.state == GameState.GAME_STATE_WAIT)
				boardView.setBottomMessage(waitOpponentMessage);
			else if (state.state == GameState.GAME_STATE_OVER)
				boardView.setBottomMessage(null);
			else
				boardView.setBottomMessage(enemyTurnMessage);

			// May replace the message set just above, because showStatus chooses its own text from
			// gameState.
			showStatus(getTurn());
		}
	}

	@Override
	public void onTurnChanged() {
		if (Desc.getCurrentColor() == playerColor) {
			if (animMoves.isEmpty()) {
				sendMove(new int[0]);
			} else {
				sendPendingMoves();
			}
		}
	}

	@Override
	public void saveToBundle(Bundle bundle) {
		super.saveToBundle(bundle);
		bundle.putLong("turn start millis", turnStartMillis);
		bundle.putIntArray("turn time array", turnTimes);
		bundle.putIntArray("game time array", gameTimes);
		// Clock fields are saved here. The "run fishka bundle" entry is dropped so restoring does
		// not bring back an animation in progress.
		bundle.remove("run fishka bundle");
	}

	@Override
	public void restoreFromBundle(Bundle bundle) {
		super.restoreFromBundle(bundle);
		turnStartMillis = bundle.getLong("turn start millis");
		turnTimes = bundle.getIntArray("turn time array");
		gameTimes = bundle.getIntArray("game time array");

		if (uiListener != null) {
			uiListener.setNames(TurnClock.whiteName, TurnClock.statusText);
		}
		availableToDrag = false;
		boardView.setBottomMessage("Wait server response....");
		serverState = null;
		animMoves.clear();
		showStatus(-2);
	}

	@Override
	public void onTurnEnded() {
		AppLog.d("GameRESTController", "nextAnimation " + animMoves);
		if (!animMoves.isEmpty()) {
			int fromPos = animMoves.get(0).fromPos;
			int toPos = animMoves.get(0).toPos;
			animMoves.remove(0);
			if (Desc.getCurrentColor() == 0) {
				// Cell arrays are indexed by position - 1, the same offset applyCurrentDesc uses.
				Desc.removeWhite(fromPos - 1);
			} else {
				Desc.removeBlack(fromPos - 1);
			}

			fishkaAnim = new FishkaAnimator(fromPos, toPos, mHandler, playerColor, false, isPlayerAtBottom());
			boardView.onFishkaAnimStart();
			fishkaAnim.start();
		} else {
			Arrays.fill(dices, 0);
			Desc.setBlacks(cellsTmp2);
			Desc.setWhites(cellsTmp);
			Desc.whiteOff = 15 - Desc.countWhites();
			Desc.blackOff = 15 - Desc.countBlacks();

			if (serverState != null) {
				if (serverState.state == GameState.GAME_STATE_OVER) {
					showGameOver(serverState);
					boardView.onFishkaAnimEnd();
					return;
				}
			}
			Desc.setTurnColor(playerColor);
			if (uiListener != null) {
				uiListener.refresh();
			}
			availableToDrag = false;
			invalidate();
			boardView.onFishkaAnimEnd();
			startMyTurn();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(timerTask);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().post( new SessionService.HideSyncButton());
		syncButtonShown = false;
		if (serverState == null) {
			showStatus(-2);
		} else if (serverState.state == GameState.GAME_STATE_OVER) {
			showGameOver(serverState);
		} else if (serverState.active) {
			listener.setLoading(false);
		} else {
			showStatus(serverState.turn);
		}

		if (turnStartMillis > 0) {
			boardView.refresh();
			scheduleTimer();
		}
		updateRatings();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = super.onTouchEvent(event);
		((RestGameActivity) mContext).setDisallowIntercept(res);
		return res;
	}

	@Override
	public void onNeedMove(int turn) {
		if (turn == playerColor && !animMoves.isEmpty()) {
			sendPendingMoves();
		}
	}

	@Override
	public void resetBoard() {
		availableToDrag = false;
		DiceRenderer.clear();
		serverState = null;
		gameOverCounted = false;
		Desc.newGame();
	}

	@Override
	protected void finishMove() {
		if ((dices[0] == 0 && dices[1] == 0) || !Desc.hasMoves()) {
			onTurnChanged();
			availableToDrag = false;
			canUndo = false;
			availableToDrag = false;
		} else {
			boardView.invalidate();
		}
		if (uiListener != null) {
			uiListener.refresh();
		}
	}
}
