/*
 * Runs the network side of a long nards game by relaying this player's dice and moves to the
 * opponent as prefixed text messages through the activity ("smgm" roll-off die, "smtn" turn dice,
 * "smym" moves plus board, "smng" new game) and replaying what the opponent sends. gameState steps
 * through -2 (waiting for both ready flags), 0 (one-die roll-off for the first turn), 1 (play) and
 * 2 (game over), and most handlers branch on it. Boards travel as 24-character strings built by
 * code() and read by decode(). A snapshot from the server can rebuild any of these states through
 * restoreGame. When Table.time is set, a countdown runs for each turn.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.Arrays;

import org.zalvario.games.longnards.GameInetActivity;
import org.zalvario.games.longnards.GameOverDialog;
import org.zalvario.games.longnards.InetActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.FishkaAnimator;
import org.zalvario.games.longnards.web.AANetwork;
import org.zalvario.games.longnards.tasks.GameCountDownTimer;

public class InetController extends GameController {
	private GameCountDownTimer timeTask;
	private int rating_change;
	private final static String TAG = "InetController"; 
	public Score score;
	android.support.v4.app.DialogFragment goDialog;
	/** Own moves to send (from the base's animMoves), or the opponent's moves to replay. */
	Move movingAnimation = new Move();
	/**
	 * Board received from the opponent or from a snapshot. It is held here while the replay
	 * animations decrement Desc, then copied over Desc once the replay ends.
	 */
	int[] arrWhites = new int[24], arrBlacks = new int[24];

	public InetController(Context context, BoardView view) {
		super(context, view);
		gameType = 2;
		gameState = STATE_NOT_STARTED;
	}

	public void onTurnChanged() {
		// The colour has already switched, so a colour other than ours means our turn just
		// finished and its moves must be sent.
		if (Desc.currentColor != playerColor) {
			collectMoves();
			if (movingAnimation == null)
				sendMessageToOponent("smym" + ";" + code() + ";" + playerColor
				    + ";" + Table.timeCode());
			else {
				// The receiving side's setYouMove reads the last three ";" fields as board code,
				// sender colour and time, and every earlier field as a "from>to" move.
				sendMessageToOponent("smym" + movingAnimation.toStrings() + code()
				    + ";" + playerColor + ";" + Table.timeCode());
				// The same Move object is reused to queue incoming replays, so it is emptied here
				// so these moves are not resent or replayed.
				movingAnimation.cellsfrom.clear();
				movingAnimation.cellsto.clear();
			}
			startTimer();
		}
	}

	public void onNeedMove(int color) {
		// Unlike onTurnChanged, here the colour has not switched, so the final move is sent if it was
		// ours.
		if (Desc.currentColor == playerColor) {
			collectMoves();
			if (movingAnimation == null)
				sendMessageToOponent("smym" + ";" + code() + ";" + playerColor
				    + ";" + Table.timeCode());
			else {
				sendMessageToOponent("smym" + movingAnimation.toStrings() + code()
				    + ";" + playerColor + ";" + Table.timeCode());
				movingAnimation.cellsfrom.clear();
				movingAnimation.cellsto.clear();
			}
		}
		// The second argument is true only in an untimed game.
		showGameOverDialg(color == playerColor, !Table.time);
	}

	public void resetBoard() {
		rating_change = 0;
		if (score != null) {
			score.nameWhite = Table.firstPlayerName;
			score.nameBlack = Table.secondPlayerName;
			score.refreshNames();
		}
		// White (0) throws first in the roll-off, so only the white player is prompted to roll,
		// with dragging off until the first turn is decided.
		startTimer();
			playerColor = Table.playercolor;
			if (playerColor == 0) {
				prepareDiceRoll();
				availableToDrag = false;
		}
	}

	public void onRestartGame() {
		Desc.newGame();
		availableToDrag = false;
		gameState = STATE_NOT_STARTED;
		// Asks the opponent's side to start a new game too.
		sendMessageToOponent("smng");
		reset();
	}

	public void onTurnStart() {}

	public void onGameBegin() {
		// In the roll-off each side throws one die for its own colour. Any running countdown is
		// interrupted while that happens.
		if (gameState == 0) {
			throwDiceFor(playerColor);
			playSound(R.raw.roll_table);
			if (timeTask != null)
				timeTask.interrupt();
		} else if (gameState == 1) {
			clearDices();
			rollDices(playerColor);
			playSound(R.raw.roll_table);
		}
	}

	private void sendMessageToOponent(String message) {
		((InetActivity) mContext).addMessageToServer(message);
	}

	public void onDicesResult(int diceValue1, int diceValue2) {
		Log.e("onDicesThrowEnd", "color=" + Desc.currentColor + " v1=" + diceValue1
		    + "  v2=" + diceValue2);
		if (gameState == 0) {
			// White's roll-off value is stored in dices[0] and the turn passes to black, whose
			// value arrives as diceValue2.
			if (Desc.currentColor == 0) {
				dices[0] = diceValue1;
				Desc.currentColor = 1;
				if (playerColor == 1) {
					prepareDiceRoll();
					availableToDrag = false;
				}
			} else {
				dices[1] = diceValue2;
				// A tie clears both dice and hands the throw back to white for another round.
				if (dices[1] == dices[0]) {
					dices[1] = 0;
					dices[0] = 0;
					boardView.showToast(R.string.noonewinmsg);
					Desc.currentColor = 0;
					if (playerColor == 0) {
						availableToDrag = false;
						prepareDiceRoll();
					}
				} else {
					// The higher die takes the first turn. For example, white 5 against black 3
					// sets currentColor 0, and the game moves to state 1.
					if (dices[0] > dices[1]) {
						Desc.currentColor = 0;
						boardView.showToast(R.string.whitewinmsg);
					} else {
						Desc.currentColor = 1;
						boardView.showToast(R.string.blackwinmsg);
					}
					dices[1] = 0;
					dices[0] = 0;
					if (Desc.currentColor == playerColor) {
						prepareDiceRoll();
						availableToDrag = false;
					}
					Table.updateTimeBuffer();
					gameState = 1;
				}
			}
			startTimer();
			invalidate();
		} else if (gameState == 1) {

			Log.e("onDiceThrowEnd", "player=" + Desc.currentColor + " v1=" + dices[0]
			    + " v2=" + dices[1]);

			availableToDrag = Desc.currentColor == playerColor;

			// Turn dice are the values the view has just shown.
			dices[0] = diceValue1;
			dices[1] = diceValue2;

			Log.e("onDiceThrowEnd", "player=" + Desc.currentColor + " v1=" + dices[0]
			    + " v2=" + dices[1]);

			// Doubles give four moves, so the third and fourth slots copy the value. For example,
			// 4-4 becomes {4,4,4,4}, while 2-5 becomes {2,5,0,0}.
			if (dices[0] == dices[1]) {
				dices[2] = dices[0];
				dices[3] = dices[0];
			} else {
				dices[2] = 0;
				dices[3] = 0;
			}

			// Desc.head is how many checkers may leave the head this turn. It is 2 only for 6-6,
			// 3-3 or 4-4 while a head is still full (15 blacks at index 11 or 15 whites at index
			// 23).
			Desc.head = 1;

			if (((dices[0] == 6) && (dices[1] == 6)) || ((dices[0] == 3) && (dices[1] == 3)) || ((dices[0] == 4) && (dices[1] == 4)))
				if ((Desc.cellsCountBlack[11] == 15) || (Desc.cellsCountWhite[23] == 15))
					Desc.head = 2;

			if (Desc.currentColor == playerColor) {
				applyDiceState();
				saveTempDices();
				finishMove();
			}
		}
	}

	public void onDiceValuesSet(int diceValue1, int diceValue2) {
		Log.e("onDicesThrowStart", "c=" + Desc.currentColor + " v1=" + diceValue1 + " v2=" + diceValue2);
		if (Desc.currentColor == playerColor) {
			if (gameState == 0) {
				// Black's roll-off value is the second die (see onDicesResult), so the matching
				// value is sent for each colour. Turn dice are sent as two digits, for example 3
				// and 5 become "smtn35".
				if (playerColor != 0)
					sendMessageToOponent("smgm" + diceValue2);
				else
					sendMessageToOponent("smgm" + diceValue1);
			} else
				sendMessageToOponent("smtn" + diceValue1 + diceValue2);
		}
	}

	public void onTurnEnded() {
		// Each call replays the first queued opponent move. It takes that checker off its source
		// cell in Desc before animating it to its target.
		if (movingAnimation.cellsfrom.size() > 0) {
			int[] cc = new int[2];
			cc[0] = movingAnimation.cellsfrom.get(0);
			cc[1] = movingAnimation.cellsto.get(0);
			movingAnimation.cellsfrom.remove(0);
			movingAnimation.cellsto.remove(0);
			if (Desc.currentColor == 0)
				Desc.cellsCountWhite[cc[0] - 1] -= 1;
			else
				Desc.cellsCountBlack[cc[0] - 1] -= 1;
			fishkaAnim = new FishkaAnimator(cc[0], cc[1], mHandler, playerColor, false, isPlayerAtBottom());
			boardView.onFishkaAnimStart();
			fishkaAnim.start();
		} else {
			Log.e("nextAnimation", "nextAnimation");

			for (int i = 0; i < dices.length; i++)
				dices[i] = 0;

			// The replay is finished, so the opponent's board replaces Desc. Any count the replay
			// left behind is discarded.
			for (int i = 0; i < arrWhites.length; i++)
				Desc.cellsCountWhite[i] = arrWhites[i];

			for (int i = 0; i < arrWhites.length; i++)
				Desc.cellsCountBlack[i] = arrBlacks[i];

			// The opponent has no checkers left on the board, meaning all were borne off, so this
			// player has lost.
			if (playerColor == 0) {
				if (Desc.countBlacks() == 0) {
					showGameOverDialg(false, !Table.time);
					return;
				}
			} else if (playerColor == 1) {
				if (Desc.countWhites() == 0) {
					showGameOverDialg(false, !Table.time);
					return;
				}
			}

			// Otherwise the turn passes back to this player, who must roll.
			Desc.currentColor = playerColor;
			prepareDiceRoll();
			availableToDrag = false;

			startTimer();
			invalidate();
		}
	}

	public void startTimer() {
		if(Table.time){
			// Any previous countdown is interrupted first so that only one runs at a time.
			stopTimer();
			timeTask = new GameCountDownTimer(playerColor, mHandler);
			timeTask.start();
			Log.e(TAG,"timer stated in controller");
	}
	}

	public void stopTimer() {
		if(Table.time){
			if (timeTask != null)
				timeTask.interrupt();
			// Records the time used into Table's time buffer.
			Table.updateTimeBuffer();
		}
	}

	public void showGameOverDialg(boolean isWin, boolean newgameAviabe) {
		if (paused)
			return;

		FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();

		// The "overgamedlg" tag keeps the game-over dialog from being shown twice.
		if (manager.findFragmentByTag("overgamedlg") == null) {
			int color;
			if (playerColor == 0)
				color = 0;
			else
				color = 1;
			String message = mContext.getResources().getString(isWin ? R.string.youwin : R.string.youlose);
			
			// State 2 marks the game as over before the board is redrawn.
			gameState = 2;
			invalidate();

			if (manager.findFragmentByTag("overgamedlg") == null) {

				goDialog = GameOverDialog.newInstance(mContext.getResources(), color, message,
						!newgameAviabe, rating_change);
				try {
					((GameOverDialog) goDialog).show(manager, "overgamedlg");
				} catch (Exception e) {
				}
			}
		}
	}

	public void onRatingChange(String ratingChange) {
		gameState = 2;
		try {
			// Integer.decode also accepts signed values such as "-12" or "+8". On bad text the
			// rating stays 0 and no dialog is touched.
			rating_change = Integer.decode(ratingChange);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			rating_change = 0;
			return;
		}

		FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
		
		goDialog = (GameOverDialog) manager.findFragmentByTag("overgamedlg");

		// With no dialog open, one is created and win or loss is judged from the rating's sign, so
		// a change of 0 counts as a loss. An open dialog only gets the new rating.
		if (goDialog == null) {

			String message = mContext.getResources().getString(rating_change > 0 ? R.string.youwin : R.string.youlose);
			
			InetController.this.invalidate();

			goDialog = GameOverDialog.newInstance(mContext.getResources(), playerColor, message, true,
					rating_change);
			try {
				((GameOverDialog) goDialog).show(manager, "overgamedlg");
			} catch (Exception e) {
			}

		} else
			((GameOverDialog) goDialog).setRatingChange(mContext.getResources(), rating_change);

	}

	public void restoreGame(String message) {
		InetController.this.stopTimer();
		/*
		 * state: gameState~playerColor~desk~dices or ready flags~currentColor~...~time
		 */
		String[] arrState = message.split("~");
		try {
			playerColor = Integer.decode(arrState[1]);
			// An empty board field means the starting position: 15 blacks on point 12 ('U' at
			// index 11) and 15 whites on point 24 ('F' at index 23).
			if (arrState[2].length() == 0)
				decode("00000000000U00000000000F", arrWhites, arrBlacks);
			else
				decode(arrState[2], arrWhites, arrBlacks);
			for (int i = 0; i < arrWhites.length; i++)
				Desc.cellsCountWhite[i] = arrWhites[i];

			for (int i = 0; i < arrWhites.length; i++)
				Desc.cellsCountBlack[i] = arrBlacks[i];

			Desc.currentColor = Integer.decode(arrState[4]);

			// Any other state number leaves only the board, colour and turn restored.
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
			}

            InetController.this.invalidate();
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			InetController.onErrorParseState();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			InetController.onErrorParseState();
		}
	}

	private void restoreReadyCheck(String[] arrState) {
		gameState = -2;
		// Field 3 holds the ready flags as "white,black". If this player's flag is "0", an empty
		// message is posted to the activity's handler after 300 ms.
		String[] arrReady = arrState[3].split(",");
		Table.secondReady = arrReady[1].equals("1");
		Table.firstReady = arrReady[0].equals("1");
		if (arrReady[playerColor].equals("0"))
			((GameInetActivity) mContext).mHandler.sendEmptyMessageDelayed(0, 300);
	}

	private void restoreFirstTurnDisput(String[] arrState) {
		gameState = 0;
		String[] strDices = arrState[3].split(",");
		if (playerColor == 0) {
			dices[0] = 0;
			dices[1] = 0;
		}
		// A black player restored during black's roll-off throw keeps white's die, which was
		// already thrown, in dices[0].
		if (playerColor == 1 && Desc.currentColor == 1) {
			this.dices[0] = Integer.decode(strDices[0]);
		}

		// The time state is always the last field.
		Table.timeDecode(arrState[arrState.length - 1]);
		if (Desc.currentColor == playerColor) {
			prepareDiceRoll();
			availableToDrag = false;
			InetController.this.startTimer();
		}
	}

	private void restoreGameState(String[] arrState) {
		gameState = 1;
		Table.timeDecode(arrState[arrState.length - 1]);
		// "0,0" means the mover has not rolled yet, so only the mover is prompted to roll.
		if (arrState[3].equals("0,0")) {
			Arrays.fill(this.dices, 0);

			if (playerColor == Desc.currentColor) {
				InetController.this.startTimer();
				prepareDiceRoll();
			}
		} else {
			String[] strDices = arrState[3].split(",");
			this.dices[0] = Integer.decode(strDices[0]);
			this.dices[1] = Integer.decode(strDices[1]);
			if (dices[0] == dices[1]) {
				this.dices[2] = dices[0];
				this.dices[3] = dices[1];
			} else {
				this.dices[2] = 0;
				this.dices[3] = 0;
			}

			if (playerColor == Desc.currentColor) {
				InetController.this.startTimer();
				availableToDrag = true;
				// This applies the same head rule as onDicesResult, so that a restored game with
				// 6-6, 3-3 or 4-4 and a full head permits two fishkas from the head.
				if ((((dices[0] == 6) && (dices[1] == 6)) || ((dices[0] == 3) && (dices[1] == 3))
						|| ((dices[0] == 4) && (dices[1] == 4)))
						&& ((Desc.cellsCountBlack[11] == 15) || (Desc.cellsCountWhite[23] == 15)))
					Desc.head = 2;
				else
					Desc.head = 1;
			}
		}
	}

	public static void onErrorParseState() {
		AANetwork.currentActivity.onNetworkError(R.string.networkerror);
	}
	
	public void resetAllAnimations() {
		// do nothing
	}

	public void refreshScoreNames() {
		if (score != null) {
			score.nameWhite = Table.firstPlayerName;
			score.nameBlack = Table.secondPlayerName;
			score.refreshNames();
		}
	}

	/** The opponent's roll-off die ("smgm"); while waiting for ready it counts as the opponent's ready. */
	public void onOponentMove(int dice) {
		// While waiting for ready, any roll-off message from the opponent sets the opponent's flag
		// (second when we are white). The board is reset once both flags are set.
		if (gameState == -2) {
			if (Table.playercolor == 0)
				Table.secondReady = true;
			else
				Table.firstReady = true;
			if (Table.secondReady && Table.firstReady)
				reset();
		} else if (gameState == 0) {
			playSound(R.raw.roll_table);
			throwDice(Desc.currentColor, dice);
		}
	}

	/** The opponent's dice for its turn ("smtn"). */
	public void onOponentMove(int dice1, int dice2) {
		// Clears the old dice first so the opponent's new values are shown fresh.
		clearDices();
		playSound(R.raw.roll_table);
		setDiceValues(Desc.currentColor, dice1, dice2);
	}

	/** One move of the opponent ("smem" cell~steps): its checker leaves the cell and runs to the target. */
	public void onOponentMove(String move) {
		if (move.length() != 0) {
			String[] arrstr = move.split("~");
			int cellfrom = Integer.decode(arrstr[0]);
			int delta = Integer.decode(arrstr[1]);
			// Out-of-range input is ignored without effect.
			if (cellfrom < 1 || cellfrom > 24 || delta < 0)
				return;
			int cellto;
			// A white player's opponent is black, whose target is found by walking blackPath from
			// the checker's position. Past index 23 it is borne off (cell 0), for example position
			// 20 plus 5 gives 25 and so cell 0.
			if (playerColor == 0) {
				int posblack = Desc.findNoCellBlack(cellfrom);
				if (posblack < 0)
					return;
				cellto = posblack + delta > 23 ? 0 : Desc.blackPath[posblack + delta];
				Desc.cellsCountBlack[cellfrom - 1]--;
			} else {
				// White moves toward lower cells, so 24 with delta 5 gives 19, while 3 with delta
				// 5 is clamped to 0 and borne off.
				cellto = Math.max(cellfrom - delta, 0);
				Desc.cellsCountWhite[cellfrom - 1]--;
			}
			fishkaAnim = new FishkaAnimator(cellfrom, cellto, mHandler, playerColor, false, isPlayerAtBottom());
			boardView.onFishkaAnimStart();
			fishkaAnim.start();
		}
	}

	/**
	 * The opponent's turn ("smym" from>to;...;board;color;time): its moves are replayed one by one
	 * (onTurnEnded), then the board it sent is taken.
	 */
	public void setYouMove(String arg) {
		stopTimer();
		String[] arr = arg.split(";");
		movingAnimation.cellsfrom.clear();
		movingAnimation.cellsto.clear();
		// Fewer than four fields are ignored. Malformed or out-of-range move fields are skipped,
		// and the sender's colour is flipped into this player's colour.
		if (arr.length >= 4) {
			for (int i = 0; i < arr.length - 3; i++) {
				String[] arrCells = arr[i].split(">");
				if (arrCells.length < 2)
					continue;
				int from = Integer.decode(arrCells[0]);
				int to = Integer.decode(arrCells[1]);
				if (from < 1 || from > 24 || to < 0 || to > 24)
					continue;
				movingAnimation.cellsfrom.add(from);
				movingAnimation.cellsto.add(to);
			}
			decode(arr[arr.length - 3], arrWhites, arrBlacks);
			playerColor = Integer.decode(arr[arr.length - 2]) == 0 ? 1 : 0;
			Table.timeDecode(arr[arr.length - 1]);
			// Starts the replay chain with the first queued move.
			onTurnEnded();
		}
	}

	/** Takes the moves the base recorded this turn (animMoves) into movingAnimation, to be sent. */
	private void collectMoves() {
		for (Desc.Movement m : animMoves) {
			movingAnimation.cellsfrom.add(m.fromPos);
			movingAnimation.cellsto.add(m.toPos);
		}
		// Clearing the recorded moves keeps each one from being sent twice.
		animMoves.clear();
	}

	/** The board as 24 chars, points 1..24: '0' empty, '1'..'F' whites, 'G'..'U' blacks (1..15). */
	static String code() {
		StringBuilder b = new StringBuilder(24);
		for (int i = 0; i < 24; i++) {
			int w = Desc.cellsCountWhite[i], k = Desc.cellsCountBlack[i];
			// For example, 2 whites give '2', 15 whites give 'F', and 3 blacks give 'F'+3 = 'I'.
			b.append(w > 0 ? Character.toUpperCase(Character.forDigit(w, 16)) : k > 0 ? (char) ('F' + k) : '0');
		}
		return b.toString();
	}

	static void decode(String code, int[] whites, int[] blacks) {
		// Any length other than 24 is rejected with NumberFormatException.
		if (code.length() != 24)
			throw new NumberFormatException(code);
		for (int i = 0; i < 24; i++) {
			char c = code.charAt(i);
			// A character from 'G' to 'U' counts as c - 'F' blacks, for example 'I' is 3, and
			// anything below 'G' is read as a hex digit of whites. Characters that are not hex
			// digits below 'G', and anything above 'U' (lowercase included), throw.
			whites[i] = c >= 'G' ? 0 : Character.digit(c, 16);
			blacks[i] = c >= 'G' && c <= 'U' ? c - 'F' : 0;
			if (whites[i] < 0 || c > 'U')
				throw new NumberFormatException(code);
		}
	}
}
