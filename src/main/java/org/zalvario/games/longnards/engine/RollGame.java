/*
 * Drives a local two-player game through gameState: 0 is the opening roll, where each side throws
 * one die; 1 is normal play, where the current side rolls two dice; 2 is set once the game is
 * over. Every roll goes through dispatchRoll, which either prepares the dice button (showButton)
 * or rolls at once through onGameBegin. Results come back to onDicesResult, which either picks who
 * starts or fills dices for the move. onNeedMove shows the game-over dialog with the winner and
 * the kind of win. gameStarted stops onAfterReset from dispatching a roll once onTurnStart has
 * done so, and it is saved to and restored from the bundle.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.rules.AANative;
import static org.zalvario.games.longnards.engine.Desc.Outcome.*;

// Local game: an opening roll decides who starts, then the players roll in turn.
public final class RollGame extends GameController {
	boolean gameStarted = false;

	public RollGame(Context context, BoardView panel) {
		super(context, panel);
		// The block rule is copied from settings into the native rules here and again in onResume,
		// so a change made while the game is paused applies on return.
		AANative.setBlockRule(org.zalvario.games.longnards.settings.AppSettings
				.getInstance().isBlockRule());
		gameType = 0;
	}

	@Override
	public final void onGameBegin() {
		setDiceAnimationState();
		// In state 0 only the current color throws; in state 1 the two shown dice are cleared
		// before the new roll.
		if (gameState == 0) {
			this.throwDiceFor(Desc.getCurrentColor());
			playSound(R.raw.roll_table);
		} else if (gameState == 1) {
			dices[0] = 0;
			dices[1] = 0;
			this.rollDices(Desc.getCurrentColor());
			playSound(R.raw.roll_table);
		}
	}

	private void dispatchRoll() {
		if (showButton) {
			prepareDiceRoll();
		} else {
			onGameBegin();
		}
	}

	@Override
	public final void onTurnStart() {
		reset();
		dispatchRoll();
		gameStarted = true;
	}

	@Override
	public final void onDicesResult(int v1, int v2) {
		// state 0: opening roll, each side throws one die to decide who starts
		if (gameState == 0) {
			// White (color 0) throws first and keeps v1 in dices[0]; black keeps v2 in dices[1].
			if (Desc.getCurrentColor() == 0) {
				dices[0] = v1;
			} else {
				dices[1] = v2;
			}
			if (Desc.getCurrentColor() == 0) {
				Desc.setBlackTurn();
				// -1 marks black's die as not yet thrown, while white's value stays on show.
				dices[1] = -1;
				dispatchRoll();
				invalidate();
			} else {
				// On a tie, e.g. 4 and 4, both sides throw again, starting with white.
				if (dices[1] == dices[0]) {
					boardView.showToast(R.string.noonewinmsg);
					Desc.setWhiteTurn();
					dispatchRoll();
					invalidate();
				} else {
					// The higher die starts; e.g. white 5 against black 3 gives white the turn,
					// then both dice reset to -1 and play moves to state 1.
					if (dices[0] > dices[1]) {
						Desc.setWhiteTurn();
						boardView.showToast(R.string.whitewinmsg);
					} else {
						Desc.setBlackTurn();
						boardView.showToast(R.string.blackwinmsg);
					}
					dices[1] = -1;
					dices[0] = -1;
					gameState = 1;
					dispatchRoll();
					invalidate();
				}
			}
		} else {
			if (gameState == 1) {
				availableToDrag = true;
				dices[0] = v1;
				dices[1] = v2;
				// Doubles fill all four slots, so 5-5 gives four moves of 5.
				if (dices[0] == dices[1]) {
					dices[2] = dices[0];
					dices[3] = dices[0];
				}
				// The default limit is 1, and only the case below raises it to 2.
				Desc.head = 1;
				// these doubles with a full head allow a second checker to leave it
				if (dices[0] == 6 && dices[1] == 6 || dices[0] == 3
						&& dices[1] == 3 || dices[0] == 4 && dices[1] == 4) {
					// 15 checkers on black's point 11 or white's point 23 is a full head; either
					// side's check is enough.
					if (Desc.getBlackAt(11) == 15 || Desc.getWhiteAt(23) == 15) {
						Desc.head = 2;
					}
				}
				applyDiceState();
				finishMove();
			}
			// Runs for every result outside the opening roll, not only in state 1.
			saveTempDices();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		AANative.setBlockRule(org.zalvario.games.longnards.settings.AppSettings
				.getInstance().isBlockRule());
	}

	@Override
	public final void onTurnChanged() {
		dispatchRoll();
	}

	@Override
	public final void onAfterReset() {
		super.onAfterReset();
		// Dispatches the first roll only if onTurnStart has not already started the game.
		if (!gameStarted) {
			dispatchRoll();
			gameStarted = true;
		}
	}

	@Override
	public final void resetBoard() {
		// A new board always restarts from the opening roll, with white throwing first.
		gameState = 0;
		Desc.setWhiteTurn();
	}

	@Override
	public final void onTurnEnded() {
	}

	@Override
	public final void onDiceValuesSet(int v1, int v2) {
	}

	@Override
	public final boolean isNetworkGame() {
		return false;
	}

	@Override
	public final void saveToBundle(Bundle bundle) {
		super.saveToBundle(bundle);
		bundle.putBoolean("bundle game started", gameStarted);
	}

	@Override
	public final void restoreFromBundle(Bundle bundle) {
		super.restoreFromBundle(bundle);
		gameStarted = bundle.getBoolean("bundle game started", false);
		int currentTurnState = getTurnState();
		// Turn state 1 after a restore means a roll is due; this reads the dice-button setting
		// directly rather than showButton.
		if (currentTurnState == 1) {
			if (org.zalvario.games.longnards.settings.AppSettings.getInstance()
					.isDiceButtonEnabled()) {
				prepareDiceRoll();
			} else {
				onGameBegin();
			}
		}
	}

	@Override
	public final void onNeedMove(int gameStatus) {
		gameState = 2;
		// While paused, gameState still becomes 2, but no dialog is shown.
		if (!paused) {
			Resources res = mContext.getResources();

			String strWinner = res
					.getString(gameStatus == 0 ? R.string.game_over_white
							: R.string.game_over_black);
			String strResult = null;

			switch (Desc.classifyPosition(gameStatus)) {
			case OPEN:
				strResult = res.getString(R.string.game_over_grats);
				break;
			case BLOCKED:
				strResult = res.getString(R.string.game_over_by_mars);
				break;
			case PRIMARY:
				strResult = res.getString(R.string.game_over_by_koks);
				break;
			case SECONDARY:
				strResult = res.getString(R.string.game_over_by_home_mars);
				break;
			}

			boardView.setBottomMessage("");
			boardView.invalidate();

			((AbstractGameActivity) mContext).showGameOver(
					true,
					strWinner,
					strResult,
					true,
					"",
					null);

		}
	}
}
