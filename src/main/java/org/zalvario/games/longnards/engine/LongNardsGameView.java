/*
 * Drives a two-colour dice game through the inherited stage field: 0 is the roll that decides who
 * moves first, 1 is normal play, and 2 marks a finished game. Dice results arrive in onDiceResult,
 * which fills the inherited dices array, sets the current colour on Desc and calls resumeOrStart
 * for the next roll. onPlayerChanged shows the winner through the activity, and onAnimationEnd
 * goes back to stage 0.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rules.AANative;

/**
 * {@link GameController} that handles the opening dice roll, the turn flow
 * and the game result.
 *
 */
public class LongNardsGameView extends GameController {

    /**
     * Saved to and restored from the bundle, so markReady starts the first roll only once per
     * game, even after a restore.
     */
    boolean gameStarted = false;

    public LongNardsGameView(
        Context context,
        GameBoard.BoardView view) {
        super(context, view);

        AANative.setBlockRule(
            App.Instance.getInstance().hasCustomLanguage());

        gameType = 0;
    }

    @Override
    public void loadFromBundle(Bundle b) {
        super.loadFromBundle(b);

        gameStarted = b.getBoolean("bundle game started", false);
        // In turn state 1, play resumes by showing the roll control when notifications are on, and
        // by rolling at once otherwise.
        if (getTurnState() == 1) {

            if (App.Instance.getInstance().isNotificationsOn()) {
                setTurnPlayerState();
            } else {
                onPlayerMoveEnd();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AANative.setBlockRule(
            App.Instance.getInstance().hasCustomLanguage()
        );
    }

    /**
     * With a roll button the player gets the roll control; without one the dice are rolled
     * immediately through onPlayerMoveEnd.
     */
    public void resumeOrStart() {

        if (hasRollButton) {
            setTurnPlayerState();
        } else {
            onPlayerMoveEnd();
        }
    }

    @Override
    public void onTurnStart() {
        resetGame();
        resumeOrStart();
        gameStarted = true;
    }

    @Override
    public void onTurnEnd() {

    }

    @Override
    public void onPlayerChanged(int color) {
        // Set before the paused check, so the game counts as over even when no result is shown.
        stage = 2;

        if (paused) {
            return;
        }

        Resources res = context.getResources();

        String message = res.getString(color == 0 ? R.string.player_win : R.string.computer_win);

        String reason = null;

        // An outcome not listed here leaves reason null.
        switch (Desc.evaluateOutcome(color)) {

            case Normal:
                reason = res.getString(R.string.reason_normal);
                break;

            case Mars:
                reason = res.getString(R.string.reason_mars);
                break;

            case HomeMars:
                reason = res.getString(R.string.reason_home_mars);
                break;

            case Koks:
                reason = res.getString(R.string.reason_kox);
                break;

            default:
                break;
        }

        view.setMessage("");
        view.invalidate();

        ((AbstractGameActivity)context).showGameResult(
            true,
            message,
            reason,
            true,
            null,
            null,
            0,
            0);
    }

    @Override
    public boolean isPlayerSide() {
        return false;
    }

    @Override
    public void onPlayerMoveEnd() {
        setDiceAnimationState();
        if (stage == 0) {
            rollStoredDice(Desc.getCurrentColor());
            playSound(R.raw.dice);
            recordWin(Desc.getCurrentColor());
        } else if (stage == 1) {
            dices[0] = 0;
            dices[1] = 0;
            rollDice(Desc.getCurrentColor());
            playSound(R.raw.dice);
            recordStats(dices[0], dices[1]);
        }

    }

    @Override
    public void onMoveMade(int oldPos, int newPos) {

    }

    @Override
    public void onDiceResult(int one, int two) {
        if (stage == 0) {
            // In the opening roll, colour 0's die goes to dices[0] and colour 1's to dices[1].
            // After colour 0 rolls, colour 1 takes its turn, and dices[1] stays -1 until it has
            // rolled.
            if (Desc.getCurrentColor() == 0) {
                dices[0] = one;
            } else {
                dices[1] = two;
            }

            if (Desc.getCurrentColor() == 0) {
                Desc.setCurrentColorOne();
                dices[1] = -1;
                resumeOrStart();
                view.invalidate();
            } else {
                // A tie, for example 4 against 4, sends the opening roll back to colour 0 while
                // stage stays 0.
                if (dices[1] == dices[0]) {
                    view.showMessage(R.string.equal_points);
                    Desc.setCurrentColorZero();
                    resumeOrStart();
                    view.invalidate();
                } else {
                    // The higher die takes the first move, so 5 against 2 gives it to colour 0.
                    // Both slots are then reset to -1 and normal play starts.
                    if (dices[0] > dices[1]) {
                        Desc.setCurrentColorZero();
                        view.showMessage(R.string.player_first);
                    } else {
                        Desc.setCurrentColorOne();
                        view.showMessage(R.string.computer_first);
                    }
                    dices[1] = -1;
                    dices[0] = -1;
                    stage = 1;
                    resumeOrStart();
                    view.invalidate();
                }
            }
            return;
        } else if (stage == 1) {
            availableToDrag = true;
            dices[0] = one;
            dices[1] = two;

            // A double gives four moves, so 3 and 3 fill all four slots with 3.
            if (dices[0] == dices[1]) {
                dices[2] = dices[0];
                dices[3] = dices[0];
            }

            // head becomes 2 only for double 6, 3 or 4 while all 15 black pieces are at 11 or all
            // 15 white pieces are at 23; otherwise it is 1.
            Desc.head = 1;
            if ((dices[0] == 6 && dices[1] == 6 || dices[0] == 3
                    && dices[1] == 3 || dices[0] == 4 && dices[1] == 4)
                    && (Desc.blackAt(11) == 15 || Desc.whiteAt(23) == 15)) {
                Desc.head = 2;
            }
            commitDices();
            finishTurn();
        }
        // Reached only outside stage 0, because the opening roll returns earlier.
        backupDices();
    }

    @Override
    public void saveToBundle(Bundle b) {
        super.saveToBundle(b);

        b.putBoolean("bundle game started", gameStarted);
    }

    @Override
    public void onTurnReady() {
        resumeOrStart();
    }

    @Override
    public void onAnimationEnd() {
        // Starts a new opening roll with colour 0 to roll first.
        stage = 0;
        Desc.setCurrentColorZero();
    }

    @Override
    public void markReady() {
        super.markReady();

        if (!gameStarted) {
            resumeOrStart();
            gameStarted = true;
        }
    }
}
