/*
 * Runs a long-nards match between two devices over a Bluetooth link, with the side playing color 0
 * acting as the authority. The server rolls all dice, checks for a winner and, at the end of
 * startTurn, packs board, dice, state code and turn color into a MoveState and sends it. The
 * client applies each received state and only sends back its own moves. Opponent moves arrive as
 * flat position pairs, are mapped with Desc.reverseIndex into animMoves and replayed one per
 * onTurnEnded call. gameState 0 is the opening one-die roll that picks the first mover, 1 is
 * normal play and 2 is game over.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.BlueToothActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.game.model.MoveState;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.FishkaAnimator;
import org.zalvario.games.longnards.rules.AANative;
import static org.zalvario.games.longnards.engine.Desc.Outcome.*;

public final class BluetoothGameController extends GameController {
    /**
     * Outgoing channel to the peer, used for game states, move lists, restart requests and error
     * states.
     */
    private BlueToothActivity.BluetoothSender bluetoothLink;
    /**
     * Client only: the state that arrived together with the opponent's moves, held back until all
     * those moves have been animated.
     */
    private MoveState pendingState;

    public BluetoothGameController(Context ctx, BoardView view, BlueToothActivity.BluetoothSender sender) {
        super(ctx, view);
        bluetoothLink = sender;
        gameType = 3;
        gameState = STATE_NOT_STARTED;
        AANative.setBlockRule(false);
    }

    /**
     * Marks the game as over (state 2) and picks the reason text from Desc.classifyPosition for
     * the winner; any other outcome leaves the reason empty.
     */
    private void showGameOver(int winnerColor) {
        boolean isWin;
        if (winnerColor == playerColor) {
            isWin = true;
        } else {
            isWin = false;
        }
        gameState = 2;
        String reason = "";
        String title = mContext.getString(isWin ? R.string.game_over_win : R.string.game_over_lose);
        int victoryType = Desc.classifyPosition(winnerColor);
        switch (victoryType) {
            case BLOCKED:
                reason = mContext.getString(R.string.game_over_by_mars);
                break;
            case SECONDARY:
                reason = mContext.getString(R.string.game_over_by_home_mars);
                break;
            case PRIMARY:
                reason = mContext.getString(R.string.game_over_by_koks);
                break;
            default:
                break;
        }
        boardView.setBottomMessage("");
        boardView.invalidate();
        ((AbstractGameActivity) mContext).showGameOver(isWin, title, reason, isServer(), "", null);
    }

    // the player with color 0 acts as the server
    private boolean isServer() {
        return playerColor == 0;
    }

    /**
     * Flattens animMoves into from,to pairs converted with Desc.nextPosition, so two moves give an
     * array of four ints; the receiving side maps each value back through Desc.reverseIndex.
     */
    private void sendMoves() {
        AppLog.d("BluetoothController", "sendMoves " + animMoves);
        int[] output = new int[animMoves.size() * 2];
        for (int i = 0; i < animMoves.size(); i++) {
            output[i * 2] = Desc.nextPosition(animMoves.get(i).fromPos);
            output[i * 2 + 1] = Desc.nextPosition(animMoves.get(i).toPos);
        }
        bluetoothLink.sendCommand(output);
    }

    /**
     * Client path for a state with no moves: applies it, then only animates the dice the server
     * already rolled, one die for the current color in state 0 or the pair in state 1; state 2
     * ends the game with the locally detected winner.
     */
    private void handleState(MoveState state) {
        applyGameState(state);
        logState();
        if (gameState == 0) {
            AppLog.d("BluetoothController", "throwDice");
            playSound(R.raw.roll_table);
            throwDice(Desc.getCurrentColor(), dices[Desc.getCurrentColor()]);
        } else if (gameState == 1) {
            AppLog.d("BluetoothController", "throwDices");
            playSound(R.raw.roll_table);
            setDiceValues(Desc.getCurrentColor(), dices[0], dices[1]);
        } else if (gameState == 2) {
            int winner = detectWinner();
            showGameOver(winner);
        }
    }

    /**
     * With showButton set the roll waits for prepareDiceRoll; otherwise onGameBegin starts the
     * dice animation at once.
     */
    private void advanceTurn() {
        if (showButton) {
            prepareDiceRoll();
        } else {
            onGameBegin();
        }
    }

    /**
     * Copies all four dice, the state code and the turn color, then rebuilds both piece layouts
     * from description, which holds one signed count per point: positive counts go to the white
     * array and negative ones to the black array at index reverseIndex(i) - 1. Example:
     * description[i] = -3 stores 3 in cellsTmp2, which becomes the black layout.
     */
    private void applyGameState(MoveState state) {
        AppLog.d("BluetoothController", "applyStatementData " + state);
        int i;
        for (i = 0; i < 4; i++) {
            dices[i] = state.dices[i];
        }
        gameState = state.stateCode;
        Desc.setTurnColor(state.color);
        // Both arrays are zeroed first so points missing from the state end up empty.
        Arrays.fill(cellsTmp, 0);
        Arrays.fill(cellsTmp2, 0);
        for (i = 0; i < state.description.length; i++) {
            int needColor = state.description[i];
            if (needColor > 0) {
                cellsTmp[Desc.reverseIndex(i) - 1] = needColor;
            } else {
                if (needColor < 0) {
                    cellsTmp2[Desc.reverseIndex(i) - 1] = -needColor;
                }
            }
        }
        Desc.setBlacks(cellsTmp2);
        Desc.setWhites(cellsTmp);
        saveTempDices();
        if (state.color == playerColor) {
            boardView.setBottomMessage("");
        } else {
            boardView.setBottomMessage(mContext.getString(R.string.game_enemy_turn));
        }
    }

    /**
     * Rolls two dice for the current color; on doubles slots 2 and 3 copy the value so four moves
     * are available.
     */
    private void generateDices() {
        dices[0] = rollDiceFor(Desc.getCurrentColor());
        dices[1] = rollDiceFor(Desc.getCurrentColor());
        if (dices[0] == dices[1]) {
            dices[2] = dices[0];
            dices[3] = dices[0];
        }
        AppLog.d("BluetoothController", "generate dices:" + Arrays.toString(dices));
    }

    /**
     * Starts a fresh board and falls back to the not-started state via reset; dragging stays off
     * until a dice result allows it.
     */
    @Override
    public void onTurnStart() {
        Desc.newGame();
        availableToDrag = false;
        gameState = STATE_NOT_STARTED;
        reset();
    }

    /**
     * Ignored on the server. On the client, a state without moves is applied at once; otherwise
     * each pair at i and i+1 becomes one queued Movement and the state waits in pendingState until
     * onTurnEnded empties the queue.
     */
    public void setGameState(MoveState data) {
        AppLog.d("BluetoothController", "setGameState " + data);
        if (!isServer()) {
            if (data.moves.isEmpty()) {
                handleState(data);
            } else {
                pendingState = data;
                animMoves.clear();
                for (int i = 0; i < data.moves.size(); i += 2) {
                    animMoves.add(new Desc.Movement(Desc.reverseIndex(data.moves.get(i)), Desc.reverseIndex(data.moves.get(i + 1))));
                }
                // Replay removes pieces of the current color, so the turn is set to the opponent
                // before the animation starts.
                Desc.setTurnColor(playerColor ^ 1);
                if (uiListener != null) {
                    uiListener.refresh();
                }
                onTurnEnded();
            }
        }
    }

    /**
     * Runs after a dice animation. In state 0 the server settles the opening roll: after color 0
     * rolls, color 1 rolls next; after color 1, a tie clears the dice and restarts with white,
     * otherwise the higher die picks the first mover and play moves to state 1, e.g. dices[0]=5,
     * dices[1]=2 gives white the turn. The client only sets color 0 and waits.
     */
    @Override
    protected void onDicesResult(int dice1, int dice2) {
        AppLog.d("BluetoothController", "onDicesThrowEnd " + dices[0] + "," + dices[1] + " color:" + Desc.getCurrentColor());
        if (gameState == 0) {
            if (isServer()) {
                AppLog.d("BluetoothController", "onDiceRollEnded " + dices[0] + "," + dices[1] + " color:" + Desc.getCurrentColor());
                if (Desc.getCurrentColor() == 0) {
                    Desc.setTurnColor(1);
                } else {
                    if (dices[1] == dices[0]) {
                        clearDices();
                        Desc.setWhiteTurn();
                    } else {
                        if (dices[0] > dices[1]) {
                            Desc.setWhiteTurn();
                        } else {
                            Desc.setBlackTurn();
                        }
                        clearDices();
                        gameState = 1;
                    }
                }
                // The next turn starts 300 ms later on the handler, not inside this callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTurn();
                    }
                }, 300);
            } else {
                Desc.setTurnColor(0);
            }
        } else if (gameState == 1 &&
                Desc.getCurrentColor() == playerColor) {
            Desc.head = 1;
            // doubles of 6, 3 or 4 with a full head allow a second move from the head
            if (((dices[0] == 6 && dices[1] == 6) || (dices[0] == 3 && dices[1] == 3) || (dices[0] == 4 && dices[1] == 4)) &&
                    (Desc.getBlackAt(11) == 15 || Desc.getWhiteAt(23) == 15)) {
                Desc.head = 2;
            }
            // With no legal move the turn passes: the server switches color and starts the next
            // turn, while the client sends an empty move list, which onEnemyMoved treats as a
            // pass.
            applyDiceState();
            if (Desc.hasMoves()) {
                availableToDrag = true;
            } else {
                if (isServer()) {
                    Desc.setTurnColor(1 - Desc.getCurrentColor());
                    startTurn();
                } else {
                    sendMoves();
                }
            }
        }
    }

    public void showWaitingAsServer() {
        String msg = mContext.getString(R.string.bt_wait_as_server);
        boardView.setBottomMessage(msg);
        boardView.invalidate();
    }

    /**
     * Server side of the client's moves: an empty list is a pass that returns the turn to this
     * player; otherwise moves are queued and replayed as in setGameState, and the winner is
     * checked once the queue empties.
     */
    public void onEnemyMoved(List<Integer> moves) {
        AppLog.d("BluetoothController", "onEnemyMoved :" + moves);
        if (moves.isEmpty()) {
            Desc.setTurnColor(playerColor);
            startTurn();
        } else {
            animMoves.clear();
            for (int i = 0; i < moves.size(); i += 2) {
                animMoves.add(new Desc.Movement(Desc.reverseIndex(moves.get(i)), Desc.reverseIndex(moves.get(i + 1))));
            }
            Desc.setTurnColor(playerColor ^ 1);
            if (uiListener != null) {
                uiListener.refresh();
            }
            onTurnEnded();
        }
    }

    /**
     * Snapshots the game for the peer: the 24 point values from Desc.fillMoveArray, four dice,
     * state code and turn color are narrowed to bytes, and animMoves is added as nextPosition
     * pairs.
     */
    public MoveState buildGameState() {
        Desc.fillMoveArray(descCells, false);
        MoveState data = new MoveState();
        int i;
        for (i = 0; i < 24; i++) {
            data.description[i] = (byte) descCells[i];
        }
        for (i = 0; i < 4; i++) {
            data.dices[i] = (byte) dices[i];
        }
        data.stateCode = (byte) gameState;
        data.color = (byte) Desc.getCurrentColor();
        data.moves.clear();
        for (i = 0; i < animMoves.size(); i++) {
            data.moves.add(Desc.nextPosition(animMoves.get(i).fromPos));
            data.moves.add(Desc.nextPosition(animMoves.get(i).toPos));
        }
        return data;
    }

    /**
     * Stores the opponent's opening die in its color's slot. On the server equal dice are cleared
     * and color 0 rolls again; otherwise the higher die's color moves first and play enters state
     * 1. This player's own die is then thrown.
     */
    public void onEnemyThrewDice(int diceVal) {
        AppLog.d("BluetoothController", "onEnemyThrewDice " + diceVal + " is server :" + isServer());
        dices[playerColor ^ 1] = diceVal;
        if (isServer()) {
            if (dices[1] == dices[0]) {
                dices[1] = 0;
                dices[0] = 0;
                Desc.setTurnColor(0);
            } else {
                if (dices[0] > dices[1]) {
                    Desc.setTurnColor(0);
                } else {
                    Desc.setTurnColor(1);
                }
                gameState = 1;
            }
        }
        playSound(R.raw.roll_table);
        throwDiceFor(playerColor);
    }

    /**
     * Returns to color 0 to move, no queued animations and the not-started state, on top of the
     * base reset.
     */
    @Override
    public void reset() {
        // restartGame
        AppLog.d("BluetoothController", "restartGame");
        super.reset();
        Desc.setTurnColor(0);
        boardView.setBottomMessage("");
        animMoves.clear();
        gameState = STATE_NOT_STARTED;
    }

    public void showConnecting() {
        String msg = mContext.getString(R.string.title_connecting);
        boardView.setBottomMessage(msg);
        boardView.invalidate();
    }

    /**
     * Only the server notifies the peer; both sides then reset, clear the selection and call
     * startGame.
     */
    public void requestRestart() {
        AppLog.d("BluetoothController", "restartGame");
        if (isServer()) {
            AppLog.d("BluetoothController", "send restartGame");
            bluetoothLink.sendNewGameRequest();
        }
        reset();
        boardView.onClearSelection();
        startGame();
    }

    /**
     * Each call pops the first queued Movement, removes a piece of the current color at fromPos -
     * 1 and starts its FishkaAnimator. Once the queue is empty the dice are cleared and the turn
     * comes back to this player: the server checks for a winner (-1 means none) and starts the
     * turn, while the client applies pendingState, which setGameState must have set.
     */
    @Override
    public void onTurnEnded() {
        AppLog.d("BluetoothController", "nextAnimation " + animMoves);
        if (!animMoves.isEmpty()) {
            int fromPos = animMoves.get(0).fromPos;
            int toPos = animMoves.get(0).toPos;
            animMoves.remove(0);
            if (Desc.getCurrentColor() == 0) {
                Desc.removeWhite(fromPos - 1);
            } else {
                Desc.removeBlack(fromPos - 1);
            }
            fishkaAnim = new FishkaAnimator(fromPos, toPos, mHandler, playerColor, false, isPlayerAtBottom());
            boardView.onFishkaAnimStart();
            fishkaAnim.start();
        } else {
            Arrays.fill(dices, 0);
            Desc.setTurnColor(playerColor);
            if (uiListener != null) {
                uiListener.refresh();
            }
            availableToDrag = false;
            invalidate();
            boardView.onFishkaAnimEnd();
            if (isServer()) {
                int winner = detectWinner();
                AppLog.d("BluetoothController", "after animation winner:" + winner);
                if (winner == -1) {
                    Desc.setTurnColor(playerColor);
                    startTurn();
                } else {
                    showGameOver(winner);
                }
            } else {
                boardView.setBottomMessage("");
                // The server's state sent with these moves replaces the board, dice and turn set
                // above.
                applyGameState(pendingState);
                if (gameState == 2) {
                    showGameOver(detectWinner());
                } else {
                    advanceTurn();
                }
            }
        }
    }

    @Override
    public void resetBoard() {
    }

    public void showMessage(String msg) {
        if (boardView != null) {
            boardView.setBottomMessage(msg);
            boardView.invalidate();
        }
    }

    /**
     * On this player's turn, rolls one die (state 0) or a pair (state 1) and lets advanceTurn show
     * them; on the opponent's turn, rolls and animates the dice at once and shows the enemy-turn
     * message. Only the server then sends the resulting state to the peer.
     */
    protected void startTurn() {
        AppLog.d("BluetoothController", "onNewTurnStarted color:" + Desc.getCurrentColor());
        logState();
        if (Desc.getCurrentColor() == playerColor) {
            animMoves.clear();
            boardView.setBottomMessage("");
            switch (gameState) {
                case 0:
                    dices[Desc.getCurrentColor()] = rollDiceFor(Desc.getCurrentColor());
                    break;
                case 1:
                    generateDices();
                    break;
                default:
                    break;
            }
            advanceTurn();
            saveTempDices();
        } else {
            switch (gameState) {
                case 0:
                    dices[Desc.getCurrentColor()] = rollDiceFor(Desc.getCurrentColor());
                    playSound(R.raw.roll_table);
                    throwDice(Desc.getCurrentColor(), dices[Desc.getCurrentColor()]);
                    break;
                case 1:
                    generateDices();
                    playSound(R.raw.roll_table);
                    setDiceValues(Desc.getCurrentColor(), dices[0], dices[1]);
                    break;
            }
            boardView.setBottomMessage(mContext.getString(R.string.game_enemy_turn));
        }
        if (isServer()) {
            MoveState data = buildGameState();
            AppLog.d("BluetoothController", "send State:" + data);
            bluetoothLink.sendGameState(data);
        }
    }

    /**
     * Animates the values already rolled for this player: one die in state 0, the pair in state 1.
     */
    @Override
    public void onGameBegin() {
        AppLog.d("BluetoothController", "onDicesButtonClick");
        setDiceAnimationState();
        if (gameState == 0) {
            playSound(R.raw.roll_table);
            throwDice(playerColor, dices[playerColor]);
        } else if (gameState == 1) {
            playSound(R.raw.roll_table);
            setDiceValues(playerColor, dices[0], dices[1]);
        }
    }

    public void setPlayerColor(int value) {
        AppLog.d("BluetoothController", "setPlayerColor:" + value);
        playerColor = value;
    }

    /**
     * After this player's moves, the server passes the turn and starts the opponent's turn itself;
     * the client sends its moves for the server to replay.
     */
    @Override
    public void onTurnChanged() {
        if (isServer()) {
            Desc.setTurnColor(playerColor ^ 1);
            startTurn();
        } else {
            sendMoves();
        }
    }

    /**
     * From a not-started state (-1 or -2) the opening roll begins, and only color 0 starts it. In
     * a running game, the state is resent when it is the opponent's turn so the peer can catch up.
     */
    public void startGame() {
        AppLog.d("BluetoothController", "startGame");
        if (gameState == -1 || gameState == -2) {
            gameState = 0;
            if (playerColor == 0) {
                startTurn();
            }
        } else {
            if (Desc.getCurrentColor() != playerColor) {
                bluetoothLink.sendGameState(buildGameState());
            }
        }
        if (boardView != null) {
            boardView.setBottomMessage("");
            boardView.invalidate();
        }
    }

    /**
     * After a resume the server resends the state if it is waiting on the peer; the client sends
     * an error state instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isServer()) {
            if (Desc.getCurrentColor() != playerColor) {
                bluetoothLink.sendGameState(buildGameState());
            }
        } else {
            bluetoothLink.sendErrorState();
        }
    }

    /**
     * Stores the received pair, copying doubles into slots 2 and 3, then animates the roll for
     * this player.
     */
    public void onEnemyThrewDices(int a, int b) {
        AppLog.d("BluetoothController", "onEnemyThrewDices " + a + ", " + b);
        dices[0] = a;
        dices[1] = b;
        if (a == b) {
            dices[2] = a;
            dices[3] = a;
        }
        playSound(R.raw.roll_table);
        rollDices(playerColor);
    }

    @Override
    public void saveToBundle(Bundle outState) {
        super.saveToBundle(outState);
        // Same key that restoreFromBundle reads back.
        outState.putInt("player color", playerColor);
    }

    @Override
    public void onDiceValuesSet(int dice1, int dice2) {
    }

    /**
     * The argument is taken as the winning color: the game-over screen is shown, then the server
     * sends a full state and the client sends its moves.
     */
    @Override
    public void onNeedMove(int move) {
        AppLog.d("BluetoothController", "showGameOverLayer winner:" + move);
        showGameOver(move);
        if (isServer()) {
            bluetoothLink.sendGameState(buildGameState());
        } else {
            sendMoves();
        }
    }

    @Override
    public void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        playerColor = savedInstanceState.getInt("player color");
    }
}
