/*
 * Runs a game of long nardy between the human and the native engine, extending GameController and
 * sharing the static Desc board, the dices array and the animMoves queue with it. gameState moves
 * from 0, an opening roll of one die per side to pick who starts, to 1, normal play, and then to 2
 * when the game is over. Each roll ends in onDicesResult. On the player's turn that enables
 * dragging; on the bot's turn calculateBotMove asks AANative for a move and queues it in
 * animMoves. onTurnEnded plays the queued moves one at a time and then hands the turn back through
 * setMoveToPlayer. Every roll and move is also passed to AchieveManager, and the achievements it
 * returns are queued on the board view.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.WAndroid;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.achieve.AchieveManager;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.FishkaAnimator;
import org.zalvario.games.longnards.rest.model.GameMove;
import org.zalvario.games.longnards.rules.AANative;
import org.zalvario.games.longnards.settings.AppSettings;

public final class BotController extends GameController {
	private WeightedDice botDiceRoller;
	private AchieveManager moveCalculator;
	/**
	 * Weighted on Easy and flat otherwise, chosen once in the constructor; botDiceRoller is not
	 * used on Hard.
	 */
	private WeightedDice playerDiceRoller;
	/**
	 * Stays null until onResume runs, and null takes the non-Hard branches in calculateBotMove and
	 * throwBotDice.
	 */
	private AppSettings.Difficulty difficulty;
	/**
	 * Scratch array of 24 points, refilled by Desc.fillMoveArray before each AchieveManager call.
	 */
	private int[] occupiedPoints = new int[24];
	private GameStats gameBoard;
	/**
	 * Set by resetBoard, consumed once by onAfterReset, and kept across
	 * saveToBundle/restoreFromBundle.
	 */
	private volatile boolean isNewGame;
	private boolean rerollEqualDice = false;
	
	public BotController(Context context, BoardView view){
		super(context, view);
		gameType = 1;
		moveCalculator = new AchieveManager(context);
		gameBoard = GameStats.getInstance();
		// on Easy the bot and the player roll differently weighted dice
		if (AppSettings.getInstance().getDifficulty() == AppSettings.Difficulty.Easy) {
			this.botDiceRoller = WeightedDice.ofDescending();
			this.playerDiceRoller = WeightedDice.ofAscending();		
		} else {
			this.playerDiceRoller = WeightedDice.ofFlat();
			this.botDiceRoller = WeightedDice.ofFlat();			
		}
		// onResume sets this again, so a changed setting takes effect when the game resumes.
		AANative.setBlockRule(AppSettings.getInstance().isBlockRule());
	}
	
	/**
	 * Rolls both dice from the player's weighted roller and sets them directly, with no throw
	 * animation.
	 */
	private void throwPlayerDice() {
		AppLog.d("BotController", "throwPlayerDices");
		int[] roll = new int[2];
		playerDiceRoller.rollPair(roll);
		setDiceValues(playerColor, roll[0], roll[1]);
	}
	
	private void setMoveToPlayer() {
		logState();
		AppLog.d("BotController", "setMoveToPlayer");
		if (shouldSkipTurn())
			return;
		// Old dice are cleared only in the play phase.
		if (gameState == 1) 
			clearDices();
		Desc.setTurnColor(playerColor);
		// With the dice button shown, the roll waits for onGameBegin; otherwise the opening phase
		// rolls one die and the play phase rolls a pair.
		if(showButton){
			prepareDiceRoll();
		} else {	
			playSound(R.raw.roll_table);
			if(gameState == 0){
				throwDiceFor(playerColor);
			} else {
				throwPlayerDice();
			}
		}
	}

	/**
	 * The engine returns up to four from/to pairs in its own coordinates; a (0,0) pair ends the
	 * list and a to of 0 means bearing off.
	 */
	private void calculateBotMove() {
		long start = System.currentTimeMillis();
		int[] moves;
		Desc.fillBoardState(Desc.packBytes(dices));
		if (difficulty != AppSettings.Difficulty.Hard) {
			moves = AANative.getBestMove(Desc.boardState);
		} else {
			moves = AANative.getBestMoveHard(Desc.boardState);
		}
		AppLog.d("BotController", "botletsmove " + Arrays.toString(moves));
		Desc.fillMoveArray(occupiedPoints, false);
		int[] cleanMoves = null;
		if (moves != null && moves.length > 0) {
			int moveCount;
			// Reads up to eight entries, so any non-empty result must hold at least eight; for
			// example {5,2,7,4,0,0,…} gives moveCount 2 and a cleanMoves array of length 4.
			for (moveCount = 0; moveCount < 4; moveCount++) {
				if (moves[moveCount*2] == 0 && moves[(moveCount*2) + 1] == 0)
					break;
			}
			cleanMoves = new int[moveCount*2];
			for (int m=0; m<moveCount; m++) {
				int from = moves[m*2];
				int to = moves[(m*2)+1];
				if (from == 0 && to == 0)
					break;
				// For the achievement record, positions are mirrored when the player is color 0
				// and bearing off is stored as 24.
				cleanMoves[m*2] = (playerColor == 0) ? Desc.mirrorPosition(from) : from;
				if (to == 0) {
					cleanMoves[(m*2)+1] = 24;
				} else {
					cleanMoves[(m*2)+1] = (playerColor == 0) ? Desc.mirrorPosition(to) : to;					
				}
			}
		}
		List<Achievement> achievements = moveCalculator.onMove(playerColor, GameMove.move(playerColor ^ 1, cleanMoves), occupiedPoints);
		boardView.queueAchievements(achievements);
		animMoves.clear();
		if (moves != null) {
			// convert engine positions into board positions for the animation
			for (int m=0; m<4; m++) {
				int from = moves[m*2];
				int to = moves[(m*2)+1];
				if (from == 0 && to == 0)
					break;
				int fromPos; int toPos;
				if (Desc.getCurrentColor() == 0) {
					fromPos = 24 - from;
					if (to == 0) { 
						toPos = 0; 
					} else {
						toPos = 24 - to;					
					}					
				} else {
					if (from < 12) { fromPos = 12 - from; } else { fromPos = 36 - from; }
					if (to  == 0) { 
						toPos = 0; 
					} else {
						if (to < 12) { toPos = 12 - to; } else { toPos = 36 - to; }
					}
				}
				animMoves.add(new Desc.Movement(fromPos, toPos));
			}
		} 
		// A move list that is empty or null means the bot cannot move, and the player gets the
		// turn at once.
		if (animMoves.size() > 0) {
			boardView.refresh();
			onTurnEnded();
		} else {
			setMoveToPlayer();
		}
		invalidate();
		AppLog.d("BotController", "Bot calc time :" + (System.currentTimeMillis() - start));
	}
	
	private void throwBotDice(){
		AppLog.d("BotController", "throwBotDices");
		int [] roll;
		// Hard rolls through the base class's rollDices rather than the weighted roller.
		if (difficulty != AppSettings.Difficulty.Hard) {
			roll = new int[2];
			if (Desc.isBearOffPossible() && rerollEqualDice) {
				// re-roll until the dice differ
				do {
					botDiceRoller.rollPair(roll);
				} while (roll[0] == roll[1]);
			} else {
				botDiceRoller.rollPair(roll);
			}
			setDiceValues(playerColor ^ 1, roll[0], roll[1]);	
		} else {
			rollDices(playerColor ^ 1);
		}
	}

	/**
	 * Rolls the opening die for color 0 at once and shows it, so the bot starts the opening roll.
	 */
	public void startBlackTurn() {
		AchieveManager.prepare();
		dices[0] = rollDiceFor(0);
		boardView.throwDice(0, dices[0]);
		playSound(R.raw.roll_table);
		if (uiListener != null) {
			final Resources res = mContext.getResources();
			uiListener.setNames(res.getString(R.string.android), res.getString(R.string.tableheadplayer));
		}
	}
	
	@Override
	public void onTurnStart() {
		if (boardView != null)
			boardView.onClearSelection();
		reset();
		if(playerColor == 0){
			startWhiteTurn();
		} else {
			startBlackTurn();
		}
	}

	@Override
	public void onDicesResult(int mLeft, int mRight){
		Desc.fillMoveArray(occupiedPoints, false);
		AppLog.d("BotController", "onDicesThrowEnd " + mLeft + ", " + mRight + " dices:" + Arrays.toString(dices));
		// In the opening phase color 0 rolls first, then the turn passes to color 1, whose die is
		// rolled now or left to the player.
		if(gameState == 0){
			List<Achievement> aches = moveCalculator.onMove(playerColor, GameMove.diceThrow(Desc.getCurrentColor(), dices[Desc.getCurrentColor()]), occupiedPoints);
			boardView.queueAchievements(aches);
			if(Desc.getCurrentColor() == 0){
				Desc.setBlackTurn();
				if(Desc.getCurrentColor() == playerColor){
					setMoveToPlayer();
				} else {
					playSound(R.raw.roll_table);
					throwDiceFor(Desc.getCurrentColor());
				}
			} else {
				// A tie repeats the opening roll, starting again from color 0.
				if(dices[1]==dices[0]){
					boardView.showToast(R.string.noonewinmsg);
					Desc.setWhiteTurn();
					if(playerColor == 0){
						setMoveToPlayer();
					} else {
						playSound(R.raw.roll_table);
						throwDiceFor(playerColor ^ 1);
					}
				} else {
					// The higher die starts the game: color 0 wins on dices[0] > dices[1]. The
					// dice reset to -1 before the first real roll.
					if(dices[0]>dices[1]){
						Desc.setWhiteTurn();
						boardView.showToast(R.string.whitewinmsg);
					} else {
						Desc.setBlackTurn();	
						boardView.showToast(R.string.blackwinmsg);	
					}
					gameState= 1;
					dices[1] = -1;
					dices[0] = -1;
					clearDices();

					if(Desc.getCurrentColor() == playerColor){
						setMoveToPlayer();
					} else {
						playSound(R.raw.roll_table);
						throwBotDice();
					}
					invalidate();
				}
			}
		} else if(gameState == 1){
			List<Achievement> achieves = moveCalculator.onMove(playerColor, GameMove.dicesThrow(Desc.getCurrentColor(), mLeft, mRight), occupiedPoints);
			boardView.queueAchievements(achieves);
			// Desc.head is 1, raised to 2 on 6-6, 3-3 or 4-4 while a side still has all 15
			// checkers on its start point (black at index 11, white at index 23).
			Desc.head = 1;
			if( ((dices[0]==6 && dices[1]==6) ||
				 (dices[0]==3 && dices[1]==3) ||
				(dices[0]==4 && dices[1]==4)) && (Desc.getBlackAt(11)==15 || Desc.getWhiteAt(23)==15))
			{
				Desc.head = 2;
			}
			if(Desc.getCurrentColor() == playerColor){
				applyDiceState();
				// If the player has no legal move, a block message is shown and the move is
				// finished without dragging.
				if(Desc.hasMoves()){
					availableToDrag = true;
					saveTempDices();
				} else {
					boardView.showToast(R.string.block);
					finishMove();
				}
			}else {
				availableToDrag = false;
				calculateBotMove();
			}
		}
	}

	public void startWhiteTurn() {
		AchieveManager.prepare();
		if (uiListener != null) {
			final Resources res = mContext.getResources();
			uiListener.setNames(res.getString(R.string.tableheadplayer), res.getString(R.string.android));
		}
		setMoveToPlayer();
		
		AppLog.e("APAI", "finish onWhiteSelected");
	}

	@Override
	public int findCellAt(int x, int y, boolean forRead) {
		int position = 0;
		final BoardCell cell = BoardRenderer.findCellAt(x, y, forRead);
		if (cell != null) {
			if (Desc.getCurrentColor() == 0 && Desc.getWhiteAt(cell.no - 1) > 0 && (cell.no != 24 || Desc.head > 0)) {
				position = cell.no;
			} else if (Desc.getCurrentColor() == 1 && Desc.getBlackAt(cell.no - 1) > 0 && (cell.no != 12 || Desc.head > 0)) {
				position = cell.no;
			}
		}

		return position;
	}
	
	@Override
	public void onTurnEnded() {
		AppLog.d("BotController", "nextAnimation: " + animMoves .size());
		// Takes the first queued move, removes the checker from its origin and uses up the die
		// equal to its length before the animation starts. Once the queue is empty, the selection
		// is cleared and the player moves.
		if(animMoves.size()>0){
			int fromPos = animMoves.get(0).fromPos;
			int toPos = animMoves.get(0).toPos;
			animMoves.remove(0);
			int moveLength = Desc.movesBetween(fromPos, toPos);
			if(Desc.getCurrentColor() == 0){
				Desc.removeWhite(fromPos - 1);
			} else {
				Desc.removeBlack(fromPos - 1);
			}
			consumeDice(moveLength);
			fishkaAnim = new FishkaAnimator(fromPos, toPos, mHandler, playerColor, false, isPlayerAtBottom());
			fishkaAnim.start();
		} else {
			boardView.onClearSelection();
			setMoveToPlayer();
		}
		invalidate();
	}

	@Override
	public void resetBoard() {
		AppLog.d("BotController", "onNewGame");
		this.playerColor = AppSettings.getInstance().getPlayerColor();
		moveCalculator.clearMoves();
		isNewGame = true;
	}

	/**
	 * On a win the win type is passed as gammons; a loss passes firstHomeGammon, which onNeedMove
	 * always sets to false.
	 */
	public void updateBoard(boolean win, int gammons, boolean firstHomeGammon) {
		if (win) {
			gameBoard.recordWin(gammons);
		} else {
			gameBoard.recordLoss(firstHomeGammon);
		}
	}

	@Override
	public void onGameBegin() {
		AppLog.d("BotController", "onDicesButtonClick");
		setDiceAnimationState();
		if(gameState == 0){
			playSound(R.raw.roll_table);
			throwDiceFor(playerColor);
		} else if(gameState == 1) {
			clearDices();
			playSound(R.raw.roll_table);
			throwPlayerDice();
		}
	}

	@Override
	public void onAfterReset() {
		AppLog.d("BotController", "onViewReady isNewGame:" + isNewGame);
		// The flag is cleared first so the start runs only once, and it is posted to uiHandler so
		// it runs after the current callback.
		if(isNewGame && !destroyed){
			isNewGame = false;
			uiHandler.post(new Runnable(){
				@Override
				public void run(){
					if(playerColor == 0){
						startWhiteTurn();
					} else {
						startBlackTurn();
					}
				}
			});
		}
	}

	@Override
	public void onTurnChanged() {
		logState();
		AppLog.d("BotController", "Start Bot turn");
		clearDices();
		playSound(R.raw.roll_table);
		if(gameState == 0){
			throwDiceFor(Desc.getCurrentColor());
		} else {
			if(Desc.getCurrentColor() == playerColor){
				throwPlayerDice();
			} else {
				Desc.fillMoveArray(occupiedPoints, false);
				int [] movesCache = new int[Desc.getPlayerMoves().size()];
				// The player's moves are a flat from/to list, converted with 24-x and with bearing
				// off (0) stored as 24; for example (13,7) becomes (11,17).
				for (int i=0; i<Desc.getPlayerMoves().size(); i+=2) {
					int from = (Integer) Desc.getPlayerMoves().get(i);
					int to = (Integer) Desc.getPlayerMoves().get(i+1);
					movesCache[i] = 24 - from;
					if (to == 0) 
						movesCache[i+1] = 24;
					else
						movesCache[i+1] = 24 - to;
				}
				boardView.queueAchievements(moveCalculator.onMove(playerColor, GameMove.move(playerColor, movesCache), occupiedPoints));
				throwBotDice();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppLog.d("BotController", "onResume");
		this.playerColor = AppSettings.getInstance().getPlayerColor();
		this.difficulty = AppSettings.getInstance().getDifficulty();
		AANative.setBlockRule(AppSettings.getInstance().isBlockRule());
	}
	
	@Override
	public void saveToBundle(Bundle bundle) {
		super.saveToBundle(bundle);
		bundle.putBoolean("is new game key", isNewGame);
	}

	@Override
	public void onNeedMove(int color) {
		final WAndroid activity = (WAndroid) mContext;
		// Moves the game to state 2. While paused no dialog is shown and no result is recorded.
		gameState = 2;
		if (!paused) {
			final Resources res = mContext.getResources();
			final int winType = Desc.classifyPosition(color);
			final boolean playerWin = (color == playerColor);
			String msg = res.getString(playerWin ? R.string.game_over_win : R.string.game_over_lose);			
			String gamename = res.getString(playerWin ? R.string.game_over_grats : R.string.game_over_try_again);			
			// A blocked, secondary or primary win replaces the default congratulation or try-again
			// title; any other outcome keeps it.
			switch(winType){
			case Desc.Outcome.BLOCKED:
				gamename = res.getString(R.string.game_over_by_mars);
				break;
			case Desc.Outcome.SECONDARY:
				gamename = res.getString(R.string.game_over_by_home_mars);
				break;
			case Desc.Outcome.PRIMARY:
				gamename = res.getString(R.string.game_over_by_koks);
				break;
			}			
			boardView.setBottomMessage("");
			boardView.invalidate();
			Desc.fillMoveArray(occupiedPoints, false);
			updateBoard(playerWin, winType, false);
			// The win type reaches AchieveManager only when the player wins; a loss passes 0.
			activity.showGameOver(playerWin, msg, gamename, true, "", moveCalculator.onBoardState(playerColor, occupiedPoints, playerWin? winType : 0));
		}
	}

	@Override
	public void onDiceValuesSet(int mLeft, int mRight) {
		AppLog.d("BotController", "onDicesThrowStart " + mLeft + ", " + mRight);
	}
	
	@Override
	public  void restoreFromBundle(Bundle bundle) {
		super.restoreFromBundle(bundle);
		this.isNewGame = bundle.getBoolean("is new game key");
		// If the game is restored in the play phase on the player's turn, the roll is offered
		// again, either through the dice button or by rolling at once.
		if (getTurnState() == 1 && Desc.getCurrentColor() == playerColor) {
			if (AppSettings.getInstance().isDiceButtonEnabled())
				prepareDiceRoll();
			else
				onGameBegin();
		}
	}
}
