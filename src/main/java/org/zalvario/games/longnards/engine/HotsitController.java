/*
 * Runs a two-player game on one device, where both colours roll the same way and the end of a turn
 * goes straight to newPlayerTurn. State 0 is the opening roll: each colour throws one die, a tie
 * repeats the roll, and the higher die picks who starts and switches to state 1, where both dice
 * are thrown and pieces may be dragged. onGameOver sets state 2 and, unless paused, shows a dialog
 * chosen by the winner's colour and win type. gameStarted is kept in the Bundle so the first turn
 * starts only once, on the first onViewReady.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.GameDrawable;
import org.zalvario.games.longnards.settings.PreferenceUtils;

public class HotsitController extends GameController {

	private static final String BUNDLE_GAME_STARTED = "bundle game started";
	/**
	 * Set once the first turn has been started. It is restored by loadFromBundle, so a later
	 * onViewReady does not start a second turn.
	 */
	boolean gameStarted = false;
	
	public HotsitController(Context context, GameDrawable view) {
		super(context, view);
		
		gameType = 0;
	}

	@Override
	public void onEndTurn() {
		// Control passes straight to the other local player; there is no remote or AI step in
		// between.
		newPlayerTurn();
	}

	@Override
	public void onGameOver(int colorWinner) {
	    // Set before the pause check, so the finished state is recorded even when no dialog is
	    // shown.
	    gameState = 2;
        if (!onPause) {
            Resources res = mContext.getResources();
            String title = res.getString(colorWinner == 0 ? R.string.game_over_white : R.string.game_over_black);
            Desc.WinType winType = Desc.getWinType(colorWinner);
            String footer = null;
            // footer stays null if the win type matches none of the four cases.
            switch (winType) {
                case STANDARD:
                    footer = res.getString(R.string.game_over_grats);
                    break;
                case MARS:
                    footer = res.getString(R.string.game_over_by_mars);
                    break;
                case KOKS:
                    footer = res.getString(R.string.game_over_by_koks);
                    break;
                case HOME_MARS:
                    footer = res.getString(R.string.game_over_by_home_mars);
                    break;
            }

            mView.setCenterMessage("");
            mView.invalidate();
            ((AbstractGameActivity) mContext).showGameOverDialog(true, title, footer, true, "");
        }		
	}

	@Override
	public void onNewGame() {
		// Back to the opening roll, with white throwing first.
		gameState = 0;
		Desc.setCurrentWhite();
	}

	@Override
	public void onViewReady() {
		
		super.onViewReady();
		if (!gameStarted) {
			newPlayerTurn();
			gameStarted = true;
		}
	}
	
	@Override
	public void onRestartGame() {
		newGame();
	}
	
	@Override
	public void startGame() {
	}

	@Override
	public void onDicesButtonClick() {
		
		// In state 0 only one die is thrown for the current colour. In state 1 two dice are
		// thrown. Any other state, such as 2 after game over, only sets the animation state.
		setDiceAnimationState();
		
		if (gameState == 0) {
		    throwDice(Desc.getCurrentColor(), genRandomDice());
			playSound(R.raw.roll_table);
		} else if (gameState == 1) {
		    // The first two slots are zeroed before the throw and refilled by onDicesThrowEnd.
		    dices[0] = 0;
			dices[1] = 0;
			throwDices(Desc.getCurrentColor(), genRandomDice(), genRandomDice());
			playSound(R.raw.roll_table);
		}
	}
	
	public void newPlayerTurn() {
		// With the dice button on, the player taps to roll; otherwise the roll starts at once.
		if (isDiceButton) {
			showButton();
		} else {
			onDicesButtonClick();
		}
	}
	
	@Override
	public void onDicesThrowEnd(int dicValue1, int dicValue2) {
		if (gameState == 0) {
			// Opening roll: white's die goes into dices[0] from dicValue1 and black's into
			// dices[1] from dicValue2. For example, white 5 and black 3 gives 5 > 3, so white
			// starts and the state becomes 1.
			if (Desc.currentColor == 0)
				dices[0] = dicValue1;
			else
				dices[1] = dicValue2;
					
			if (Desc.currentColor == 0) {
				Desc.currentColor = 1;
				// -1 marks black's slot as not yet rolled.
				dices[1] = -1;
				
				newPlayerTurn();
				invalidate();
			} else {
				// On a tie, the opening roll starts over with white.
				if (dices[1] == dices[0]) {
					mView.showToast(R.string.noonewinmsg);
					Desc.currentColor = 0;
					
					newPlayerTurn();
					invalidate();
				} else { 
					if (dices[0] > dices[1]) {
						Desc.currentColor = 0;
						mView.showToast(R.string.whitewinmsg);
					} else {
						Desc.currentColor = 1;
						mView.showToast(R.string.blackwinmsg);
					}
					dices[1] = -1;
					dices[0] = -1;
					gameState = 1;
					
					newPlayerTurn();
					invalidate();
				}
			}
		} else {
			if (gameState == 1) {
				avaibleToDrag = true;
				dices[0] = dicValue1;
				dices[1] = dicValue2;
				
				// A double fills all four slots so four moves can be played; for example, 4-4
				// gives {4,4,4,4}.
				if (dices[0] == dices[1] ) {
					dices[2] = dices[0];
					dices[3] = dices[0];
				}
				
				// One piece may leave the head per turn by default. The full-head test looks at
				// both colours' heads, not only the mover's.
				Desc.fishkasFromHead = 1;
				if ( ( (dices[0] == 6 && dices[1] == 6) || 
						(dices[0] == 3 && dices[1] == 3) ||
						(dices[0] == 4 && dices[1] == 4) ) 
					&& (Desc.cellsCountBlack[11] == 15 || Desc.cellsCountWhite[23] == 15)) {
					// these doubles allow two pieces to leave the full head
					Desc.fishkasFromHead = 2; 
				}
					
				notifyNewTurn();
				checkEndOfMove();
			}
			
			// The undo snapshot is taken after every throw outside the opening roll.
			backupForUndo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void saveToBundle(Bundle bundle) {
		super.saveToBundle(bundle);
		bundle.putBoolean(BUNDLE_GAME_STARTED, gameStarted);
	}
	
	@Override
	public void loadFromBundle(Bundle bundle) {
		super.loadFromBundle(bundle);
		gameStarted = bundle.getBoolean(BUNDLE_GAME_STARTED, false);
		// When getTurnState() reports 1 after a restore, the roll is restarted the same way as
		// newPlayerTurn, but the setting is read from PreferenceUtils instead of isDiceButton.
		if (getTurnState() == 1) {
			if (PreferenceUtils.get().isDiceButton()) {
				showButton();
			} else {
				onDicesButtonClick();
			}
		}
	}
	
	@Override
	public void onDicesThrowStart(int dicValue1, int dicValue2) {
	}

	@Override
	public void nextAnimation() {
	}

	@Override
	public boolean isPositionInverted() {
		// The board is never flipped in the hot-seat game.
		return false;
	}
}
