/*
 * Runs a two-device Bluetooth long backgammon game, in which the local player owns playerColor and
 * the shared board lives in the static Desc. gameState is -1 before the start and 0 while each
 * side throws one die to decide who moves first. It is 1 in regular play, with two dice per turn,
 * and 2 once the game is over. Local actions are reported to the opponent as text messages
 * starting with "nrdssm" plus a two-letter code, sent through the host activity cast to
 * WBlueTooth. nextAnimation replays a queued move list cell by cell. Then it loads the board from
 * arrWhites and arrBlacks, checks whether the game is over and hands the turn back to the local
 * player.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.zalvario.games.longnards.GameOverDialog;
import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.WBlueTooth;
import org.zalvario.games.longnards.grafics.FishkaAnimator;
import org.zalvario.games.longnards.grafics.GameDrawable;

public class BTController extends GameController {

    public BTController(Context context, GameDrawable view) {
        super(context, view);
        gameType = 3;
        gameState = -1;
    }

    /**
     * вызываться при завершении хода
     */
    @Override
    public void onEndTurn() {
        // A differing colour means the turn has just passed to the opponent, so the board code
        // (and any recorded moves) is sent to them. The move lists are cleared afterwards so they
        // are not sent again.
        if (Desc.currentColor != playerColor) {
            if (movingAnimation == null) {
                sendMessageToOponentBT("nrdssmym;" + Desc.code() + ";" + playerColor + ";x");
            } else {
                sendMessageToOponentBT("nrdssmym"  + movingAnimation.toStrings() + Desc.code() + ";" + playerColor + ";x");
                movingAnimation.cellsfrom.clear();
                movingAnimation.cellsto.clear();
            }
        }
    }

    /**
     * вызываеться по окончании игры
     *
     * @param color - цвет победителя 0 - белые , 1 - черные
     */
    @Override
    public void onGameOver(int color) {
        // Here the turn never passed to the opponent, so the final board is sent while the colour
        // still matches.
        if (Desc.currentColor == playerColor) {
            if (movingAnimation == null) {
                sendMessageToOponentBT("nrdssmym;" + Desc.code() + ";" + playerColor + ";x");
            } else {
                sendMessageToOponentBT("nrdssmym" + movingAnimation.toStrings() + Desc.code() + ";" + playerColor + ";x");
                movingAnimation.cellsfrom.clear();
                movingAnimation.cellsto.clear();
            }
        }
        // While the game is paused no dialog is shown. The "overgamedlg" tag check prevents
        // duplicate dialogs, and exceptions from show() are swallowed, so the dialog is then
        // simply not shown.
        if (!onPause) {

            FragmentManager fragmentManager = ((FragmentActivity) (mContext)).getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag("overgamedlg") == null) {

                String message = mContext.getResources().getString(color == playerColor ? R.string.youwin : R.string.youlose);
                gameState = 2;
                invalidate();

                if (fragmentManager.findFragmentByTag("overgamedlg") == null) {
                    goDialog = GameOverDialog.newInstance(mContext.getResources(), color, message, false, 0);
                    try {
                        goDialog.show(fragmentManager, "overgamedlg");
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * вызывается когда начинается новая игра
     */
    @Override
    public void onNewGame() {
        // In both phases white (colour 0) acts first, so only the white player is given the turn
        // here.
        playerColor = Table.playercolor;
        if (playerColor == 0)
            setTurnToPlayer();
    }

    /**
     * The player either gets the dice button or, when isDiceButton is false, the dice are thrown
     * automatically.
     */
    private void setTurnToPlayer() {
        if (isDiceButton) {
            showButton();
        } else {
            onDicesButtonClick();
        }
    }

    @Override
    public void newGame() {
        super.newGame();
        gameState = -1;
    }

    /*
* Начать всё с начала
*/
    @Override
    public void onRestartGame() {
        Desc.newGame();
        avaibleToDrag = false;
        gameState = -1;
        // The opponent is told to restart before the local board is reset to state -1.
        sendMessageToOponentBT("nrdssmng");
        newGame();
    }

    public void onServerStart() {
        mView.setCenterMessage(mContext.getString(R.string.waitforoponent));
        mView.invalidate();
    }

    @Override
    public void startGame() {
        playerColor = Table.playercolor;
        Desc.newGame();
        gameState = 0;
        if (playerColor == 0) {
            setTurnToPlayer();
        }
        mView.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While waiting for the opponent, the current board is resent without a move list.
        if (Desc.currentColor != playerColor && gameType == 3) {
            sendMessageToOponentBT("nrdssmym;" + Desc.code() + ";" + playerColor + ";x");
        }
    }

    /**
     * Бросить кости
     */
    @Override
    public void onDicesButtonClick() {
        setDiceAnimationState();
        // State 0 throws one die to decide the first move; state 1 throws two. In any other state
        // only the dice animation state is set.
        if (gameState == 0) {
            throwDice(playerColor, genRandomDice());
            playSound(R.raw.roll_table);
        } else if (gameState == 1) {
            clearDices();
            playSound(R.raw.roll_table);
            throwDices(playerColor, genRandomDice(), genRandomDice());
        }
    }

    /**
     * Synchronized on the controller so sends do not interleave. mContext must be a WBlueTooth, or
     * the cast throws.
     */
    private synchronized void sendMessageToOponentBT(String message) {
        ((WBlueTooth) mContext).sendMessage(message);
    }

    /**
     * Действие после бросания кости
     */
    @Override
    public void onDicesThrowEnd(int dice1, int dice2) {
        if (gameState == 0) {
            // In the opening phase white throws first: white's die is kept in dices[0] from dice1,
            // black's in dices[1] from dice2, matching what onDicesThrowStart sends.
            if (Desc.currentColor == 0) {
                dices[0] = dice1;
                Desc.currentColor = 1;
                if (playerColor == 1) {
                    setTurnToPlayer();
                }
            } else {
                dices[1] = dice2;
                // A tie resets both dice and white throws again.
                if (dices[1] == dices[0]) {
                    dices[1] = -1;
                    dices[0] = -1;
                    mView.showToast(R.string.noonewinmsg);
                    Desc.currentColor = 0;
                    if (playerColor == 0) {
                        setTurnToPlayer();
                        invalidate();
                    }
                } else {


                    // Higher die starts: for example 5 against 3 gives the first move to white.
                    // Both slots are then cleared and play moves to state 1.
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
                    if (Desc.currentColor == playerColor)
                        setTurnToPlayer();
                    invalidate();
                }
            }
        } else if (gameState == 1) {
            avaibleToDrag = Desc.currentColor == playerColor;
            dices[0] = dice1;
            dices[1] = dice2;
            // A double fills all four slots, so 4 and 4 gives four moves of 4; otherwise slots 2
            // and 3 are zeroed.
            if (dices[0] == dices[1]) {
                dices[2] = dices[0];
                dices[3] = dices[0];
            } else {
                dices[2] = 0;
                dices[3] = 0;
            }
            Desc.fishkasFromHead = 1;
            // Two pieces may leave the start cell only for 6-6, 3-3 or 4-4, and only while black
            // still has 15 pieces on cell index 11 or white has 15 on index 23.
            if (((dices[0] == 6 && dices[1] == 6) || (dices[0] == 3 && dices[1] == 3) ||
                    (dices[0] == 4 && dices[1] == 4)) && (Desc.cellsCountBlack[11] == 15 || Desc.cellsCountWhite[23] == 15)) {
                Desc.fishkasFromHead = 2;
            }
            // Undo backup and move checks run only for the local player's own throw.
            if (Desc.currentColor == playerColor) {
                backupForUndo();
                this.notifyNewTurn();
                this.checkEndOfMove();
            }
        }
    }

    @Override
    public void onDicesThrowStart(int dice1, int dice2) {
        L.d("GameController", "onDicesThrowStart :" + dice1 + ", " + dice2);
        if (Desc.currentColor == playerColor) {
            // The die reported matches the slot the receiver fills in onDicesThrowEnd. In play the
            // two digits are joined, so 5 and 2 send "nrdssmtn52".
            if (gameState == 0)
                sendMessageToOponentBT("nrdssmgm" + ((playerColor == 0) ? dice1 : dice2));
            else
                sendMessageToOponentBT("nrdssmtn" + dice1 + dice2);
        }
    }

    @Override
    public void nextAnimation() {
        // The first queued move is taken. Cells are 1-based, hence the -1 when decrementing the
        // source count of the moving colour, and the die used is the distance between the two
        // cells.
        if (movingAnimation.cellsfrom.size() > 0) {
            int currFrom = movingAnimation.cellsfrom.get(0);
            int currTo = movingAnimation.cellsto.get(0);
            movingAnimation.cellsfrom.remove(0);
            movingAnimation.cellsto.remove(0);
            int delta = Desc.getDelta(currFrom, currTo);
            if (Desc.currentColor == 0) {
                Desc.cellsCountWhite[currFrom - 1]--;
            } else {
                Desc.cellsCountBlack[currFrom - 1]--;
            }
            removeDices(delta);
            mFishkaAnimator = new FishkaAnimator(currFrom, currTo, mHandler, playerColor, false, isPositionInverted());
            mFishkaAnimator.start();
        } else {
            // With the queue empty, the dice are zeroed and the board is overwritten from
            // arrWhites and arrBlacks.
            for (int i = 0; i < dices.length; i++) {
                dices[i] = 0;
            }
            for (int i = 0; i < arrWhites.length; i++) {
                Desc.cellsCountWhite[i] = arrWhites[i];
            }
            for (int i = 0; i < arrWhites.length; i++) {
                Desc.cellsCountBlack[i] = arrBlacks[i];
            }

            // An opponent with no pieces left has won: playerColor ^ 1 flips 0 to 1 and 1 to 0.
            if (playerColor == 0 && Desc.getBlackCount() == 0) {
                showGameOverDialog(playerColor ^ 1);
            } else if (playerColor == 1 && Desc.getCountWhite() == 0) {
                showGameOverDialog(playerColor ^ 1);
            } else {
                Desc.currentColor = playerColor;
                setTurnToPlayer();
                invalidate();
            }
        }
    }

    /**
     * Same guarded display as at the end of onGameOver, but without sending a board message.
     */
    private void showGameOverDialog(int color) {
        if (!onPause) {

            FragmentManager fragmentManager = ((FragmentActivity) (mContext)).getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag("overgamedlg") == null) {

                String message = mContext.getResources().getString(color == playerColor ? R.string.youwin : R.string.youlose);
                gameState = 2;
                invalidate();

                if (fragmentManager.findFragmentByTag("overgamedlg") == null) {
                    goDialog = GameOverDialog.newInstance(mContext.getResources(), color, message, false, 0);
                    try {
                        goDialog.show(fragmentManager, "overgamedlg");
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
