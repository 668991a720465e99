/*
 * Runs a two-player dice board game on a 24-cell board held in the static Desc class, and leaves
 * the turn hooks (dice result, turn start, end and change, game over) to subclasses. Dice values
 * are rolled per color, stored in the four-slot dices array and cleared as moves use them. Touches
 * pick up, drag or tap-move a checker through the static BoardAnimator fields. Tap moves run a
 * FishkaAnimator, and its completion comes back as a ControlHandler message that places the
 * checker in Desc and continues the turn. State is written to and read from a Bundle, and
 * savedState makes queued messages and dice callbacks be ignored until the game is resumed or
 * restored.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.AnimationState;
import org.zalvario.games.longnards.grafics.BoardAnimator;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.DiceRenderer;
import org.zalvario.games.longnards.grafics.FishkaAnimator;
import org.zalvario.games.longnards.settings.AppSettings;

/**
 * Класс, описывающий игровую логику: броски костей, перемещение фишек, обработка нажатий.
 */
@SuppressWarnings({"HardCodedStringLiteral", "OverlyCoupledClass", "ClassWithTooManyMethods", "OverlyComplexClass"})
public abstract class GameController {
    // Stays -1 until a caller sets it; onTouchEvent compares it with TYPE_SERVER and TYPE_FRIEND
    // to decide whether each move is also recorded in animMoves.
    public int gameType = -1;
    // Message codes that ControlHandler switches on. For the two animation codes, arg1 is the
    // color (0 white, otherwise black) and arg2 is the 1-based target cell, where 0 or less means
    // the checker leaves the board.
    protected final static int MSG_REINVALIDATE = 0;
    protected final static int MSG_FISHKA_ANIMATE = 4;
    protected final static int MSG_ON_PLAYER_ANIMATE_STOP = 6;
    protected final static int MSG_CONTROLLER_REFRESH = 7;
    // отрисовщик
    BoardView boardView;

    // контекст приложения
    Context mContext;
    // хендлер главного потока
    Handler mHandler;

    // на данный момент возможно игроку перетаскивать
    public boolean availableToDrag = false;
    // типы состояния
    public static final int STATE_PLAYED = 0;
    // reset() moves gameState from this value to STATE_PLAYED.
    public static final int STATE_NOT_STARTED = -1;
    // на сколько выпала кость - значения( 0 - 6)
    public int[] dices = new int[4];
    // Snapshot of dices taken by saveTempDices and copied back by undoMove, so an undo also gives
    // back the dice used since the snapshot.
    int[] tempDices = new int[4];
    // Moves recorded during server or friend games as (1-based from cell, target cell) pairs.
    // undoMove clears it, and saveToBundle stores it while an animation is running.
    ArrayList<Desc.Movement> animMoves = new ArrayList<Desc.Movement>(8);
    // Read from settings in the constructor and again in every onResume, so a changed setting
    // takes effect on resume.
    protected PlayerPosition playerPos;
    public volatile int gameState = STATE_NOT_STARTED;

    // цвет игрока
    public int playerColor;
    // Set by onPause and cleared by onResume; while it is set, onTouchEvent ignores all touches.
    public boolean paused;
    // поток анимации фишки
    protected FishkaAnimator fishkaAnim;
    
    // Each color has its own Dice instance; rollDices, throwDiceFor and rollDiceFor all pick the
    // roller by color, 0 meaning white.
    private Dice whiteDiceRoller;
    private Dice blackDiceRoller;
    /**
     * listener событий контроллера
     */
    public static interface ControllerListener {
        /**
         * Показать сообщение общего типа
         * 
         * @param text
         *            текст сообщения
         */
        void showMessage(int[] dicesColors, int type, String text);

        /**
         * При окончании анимации фишки
         */
        void onAnimationEnd();

        /**
         * При начале игры
         */
        void onGameStart();

        /**
         * При начале хода
         * 
         * @param backgammonPlayerColor
         *            ход
         */
        void onTurnChanged(int backgammonPlayerColor);

        /**
         * Listener hook to switch a loading indicator on or off.
         */
        void setLoading(boolean b);
    }

    // состояние хода
    private int turnState;

    // Hook that subclasses implement for the start of a turn.
    public abstract void onTurnStart();
    
    // Writes a single value into slot index and asks the view to show it. throwDiceFor passes the
    // color as the index, so slot 0 holds white's die and slot 1 black's.
    public final void throwDice(int index, int val) {
        AppLog.d("GameController", "throwDice " + val + " color:" + index);
        dices[index] = val;
        boardView.throwDice(index,val);
    }

    /**
     * в зависимости какая кость использована, определить логику вычисления возможных ходов
     * 
     * @param val
     *            - использованный ход
     */
    protected final void consumeDice(int val) {
        // For a non-double, a value equal to the sum of both dice clears both, otherwise the
        // matching die is cleared. For example {3,5,0,0} with val 8 gives all zeros, and with val
        // 5 gives {3,0,0,0}. A value that matches nothing changes nothing.
        if (dices[0] != dices[1]) {
            if (dices[0] + dices[1] == val) {
                dices[0] = 0;
                dices[1] = 0;
            } else {
                if (dices[0] == val) {
                    dices[0] = 0;
                } else {
                    if (dices[1] == val) {
                        dices[1] = 0;
                    }
                }
            }
        } else {
            // Doubles are used from slot 3 downward until val is covered. For example {4,4,4,4}
            // with val 8 gives {4,4,0,0}. Slots 0 and 1 stay set until the last two dice are used,
            // and that is what finishMove checks.
            for (int i = 3; i >= 0; i--) {
                if (dices[i] > 0 && val > 0) {
                    val -= dices[i];
                    dices[i] = 0;
                }
            }
        }
    }

    // Removes every queued message and callback so ControlHandler and refreshTask stop running.
    // invalidate, onPause and onResume dereference the fields nulled here, so they are not to be
    // called after this.
    public final void destroy() {
        AppLog.d("GameController", this + " destruct");
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        boardView = null;
        fishkaAnim = null;
        destroyed = true;
    }

    /**
     * Создать контроллер игры.
     * 
     * @param boardView
     *            отрисовщик
     */
    public GameController(Context c, BoardView boardView) {
        // mHandler is bound to the looper of the constructing thread, as the no-argument Handler
        // constructor requires. uiHandler is bound explicitly to the main looper.
        this.boardView = boardView;

        this.mContext = c;
        mHandler = new ControlHandler(this);
        playerPos = AppSettings.getInstance().getPlayerPosition();
        whiteDiceRoller = new Dice();
        blackDiceRoller = new Dice();
        uiHandler = new Handler(c.getMainLooper());
        AppLog.i("GameController", "create " + this);
    }

    /**
     * Обработчик сообщений
     */
    private final static class ControlHandler extends Handler {

        /**
         * Weak reference, so queued messages do not keep a discarded controller alive.
         */
        WeakReference<GameController> controllerRef;

        ControlHandler(GameController controller) {
            controllerRef = new WeakReference<GameController>(controller);
        }

        @Override
        public final void handleMessage(Message msg) {
            GameController controller = controllerRef.get();
            // Messages arriving after saveToBundle are dropped, so a finishing animation does not
            // change a board that has already been written to the Bundle.
            if (controller == null || controller.savedState) {
                AppLog.d("ControlHandler", "handle message " + msg.what + " while controler is null or saved");
                return;
            }
            try {
                switch (msg.what) {
                    case MSG_REINVALIDATE: {
                        controller.invalidate();
                        break;
                    }
                    // Runs with Desc.lock held: place the checker, end the animator, play a sound,
                    // redraw, call onTurnEnded and refresh the score panel. The finally block
                    // releases the lock even if a step throws.
                    case MSG_FISHKA_ANIMATE: {
                        try {
                            Desc.lock.lock();
                            applyFishkaMove(msg.arg1, msg.arg2);
                            controller.finishAnimation();
                            controller.playSound(R.raw.placed);
                            controller.invalidate();
                            controller.onTurnEnded();
                            if (controller.uiListener != null)
                                controller.uiListener.refresh();
                        } finally {
                            Desc.lock.unlock();
                        }
                        break;
                    }
                    // End of a player's tap-move animation. Undo becomes possible when
                    // Desc.hasMoves() is true. availableToDrag is set before finishMove, which
                    // sets it back to false if the turn passes to the opponent.
                    case MSG_ON_PLAYER_ANIMATE_STOP: {
                        controller.invalidate();
                        applyFishkaMove(msg.arg1, msg.arg2);
                        AppLog.d("GameController", "onPlayerAnimStop: avaibleToDrag " + controller.availableToDrag);
                        controller.playSound(R.raw.placed);
                        controller.canUndo = Desc.hasMoves();
                        controller.boardView.onFishkaAnimEnd();
                        controller.availableToDrag = true;
                        controller.finishMove();
                        controller.finishAnimation();
                        break;
                    }
                    case MSG_CONTROLLER_REFRESH: {
                        controller.boardView.refresh();
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception is only printed, so one failing message does not stop later ones
                // from being handled.
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }

        /**
         * arg2 is a 1-based cell. For example, arg1 1 and arg2 12 call addBlack(11), while arg1 0
         * and arg2 0 increase whiteOff.
         */
        private static void applyFishkaMove(int arg1, int arg2) {
            AppLog.d("ControlHandler", "applyFishkas color:" + arg1 + "  to:" + arg2);
            if (arg2 > 0) {
                if (arg1 == 0)
                    Desc.addWhite(arg2 - 1);
                else
                    Desc.addBlack(arg2 - 1);
            } else if (arg1 == 0) {
                Desc.whiteOff++;
            } else
                Desc.blackOff++;

        }
    }

    // Lets the running animator run its own completion step; does nothing when no animator was
    // ever started.
    public final void finishAnimation() {
        if (fishkaAnim != null) {
            fishkaAnim.onFinish();
        }
    }

    public boolean isHintsEnabled() {
        return hintsEnabled;
    }

    public static enum PlayerPosition {
        BottomLeft, TopRight
    }

    /**
     * @return состояние хода
     */
    public final int getTurnState() {
        // turnState is 1 after prepareDiceRoll, 2 after reset or setRequestState, 3 after
        // setDiceAnimationState and 4 after setFishkaMoveState.
        return turnState;
    }

    // A double fills all four slots; other rolls use slots 0 and 1 and zero the rest. The view is
    // told which color rolled.
    public final void setDiceValues(int color, int value, int v2) {
        AppLog.d("GameController", "throwDices " + value + ", " + v2);
        if (value == v2) {
            Arrays.fill(dices, value);
        } else {
            dices[0] = value;
            dices[1] = v2;
            dices[2] = 0;
            dices[3] = 0;
        }
        boardView.playMove(color, value, v2);
        // Keeps a per-face tally in preferences under "d" plus the face. A 5-5 adds 2 to "d5",
        // while 3-6 adds 1 each to "d3" and "d6". apply() writes asynchronously.
        SharedPreferences hitable = AppSettings.getInstance().getHitablePreferences();
        SharedPreferences.Editor e = hitable.edit();
        if (value == v2) {
            String key = "d" + value;
            e.putLong(key, hitable.getLong(key, 0) + 2);
        } else {
            String key = "d" + value;
            e.putLong(key, hitable.getLong(key, 0) + 1);

            String key2 = "d" + v2;
            e.putLong(key2, hitable.getLong(key2, 0) + 1);

        }
        e.apply();
    }

    /**
     * начало бросания кубика
     */
    protected final void prepareDiceRoll() {
        // Turns on the view hint and enters turnState 1.
        boardView.activateHint();
        turnState = 1;
    }

    protected abstract void onDicesResult(int v1, int v2);

    int[] cellsTmp = new int[24];
    int[] cellsTmp2 = new int[24];
    // Reused output buffer that rollPair fills with two values before rollDices passes them on.
    private int[] diceResult = new int[2];

    protected ScorePanel uiListener = null;

    /**
     * @return true - если игрок сидит внизу
     */
    public boolean isPlayerAtBottom() {
        // White is at the bottom when the position is BottomLeft; black is at the bottom when it
        // is TopRight. For example, color 1 with TopRight gives true.
        if (playerColor == 0) {
            return playerPos == PlayerPosition.BottomLeft;
        } else {
            return playerPos == PlayerPosition.TopRight;
        }
    }

    /**
     * @return true - если доска показана повернутой (как для поиска клеток: игрок внизу)
     */
    public boolean isFlipped() {
        // Returns exactly what isPlayerAtBottom returns.
        return isPlayerAtBottom();
    }

    // Returns exactly what isPlayerAtBottom returns.
    public boolean isReversed() {
        return isPlayerAtBottom();
    }

    /**
     * @return true - если передачу хода игроку нужно пропустить: игра окончена (о победителе сообщено)
     */
    protected boolean shouldSkipTurn() {
        // Delegates to checkGameOver, which also calls onNeedMove when the game has ended.
        return checkGameOver();
    }

    public void resumeGame() {
    }

    public boolean isNetworkGame() {
        return false;
    }

    // можно ли отменить ход
    public boolean canUndo = false;

    /**
     * было ли сохранено состояние игры в бандл
     */
    public boolean savedState = false;
    // Set only by destroy().
    public boolean destroyed = false;
    /**
     * показывать трясущуюся кнопку или нет
     */
    protected boolean showButton = false;
    /**
     * показывать подсказки разрешено или запрещено
     */
    protected boolean hintsEnabled = true;

    /**
     * тип игры - игра с другом
     */

    protected final static int TYPE_FRIEND = 2;

    /**
     * тип игры - игра на сервере
     */

    public final static int TYPE_SERVER = 3;

    /**
     * Сбросить поле в состояние по умолчанию (на старте игры)
     */
    public void reset() {
        // The held-checker flag is cleared before Desc.newGame rebuilds the board, so a checker
        // picked up before the reset is not re-added later by onPause. The method ends in
        // turnState 2 with undo disabled.
        BoardAnimator.selected = false;
        AnimationState.visible = false;
        if (fishkaAnim != null)
            fishkaAnim.cancel();
        if (boardView != null) {
            boardView.onClearSelection();
        }
        Desc.newGame();
        Desc.setWhiteTurn();
        gameState = STATE_PLAYED;
        clearDices();
        DiceRenderer.clear();
        availableToDrag = false;
        resetBoard();
        if (uiListener != null)
            uiListener.refresh();
        invalidate();
        turnState = 2;
        canUndo = false;
    }

    /**
     * Напечатать в лог текущее состояние
     */
    public final void logState() {
        // Fills the reused descCells buffer from Desc and logs it together with the game state,
        // turn state, dice and current color.
        StringBuilder b = new StringBuilder();
        Desc.fillMoveArray(descCells, false);
        b.append("LOG State: ").append(gameState).append(" turnState:").append(turnState);
        b.append("\nDesc: ").append(Arrays.toString(descCells)).append("\n Dices:").append(Arrays.toString(dices));
        b.append("current:").append(Desc.getCurrentColor());
        AppLog.d("GameController", b.toString());
    }

    /**
     * Определить победителя игры
     * 
     * @return 0 - белые, 1 - черные, -1 - победителя нет
     */
    protected static int detectWinner() {
        // A color wins when it has no checkers left according to Desc's count; white is checked
        // first.
        int winner = -1;
        if (Desc.countWhites() == 0)
            winner = 0;
        else if (Desc.countBlacks() == 0)
            winner = 1;
        return winner;
    }

    /**
     * Проверить окончание игры и сообщить о победителе
     * 
     * @return true - если игра окончена
     */
    protected boolean checkGameOver() {
        // The winner passed on is 1 (black) while any white checker remains, otherwise 0. If both
        // counts are zero, white is reported.
        if (Desc.countWhites() == 0 || Desc.countBlacks() == 0) {
            onNeedMove(Desc.countWhites() != 0 ? 1 : 0);
            return true;
        }
        return false;
    }

    /**
     * Сброса состояния контроллера на старт игры
     */
    public abstract void resetBoard();

    /**
     * Реагировать на окончание игры
     * 
     * @param winnerColor
     *            цвет победителя
     */
    public abstract void onNeedMove(int winnerColor);

    // Zeroes all four slots; finishMove treats empty slots 0 and 1 as the end of a turn.
    protected final void clearDices() {
        Arrays.fill(dices, 0);
    }

    /**
     * событие начала игры
     */
    public abstract void onGameBegin();

    public void onAfterReset() {
       
    }

    /**
     * событие окончания хода
     */
    public abstract void onTurnEnded();

    /**
     * событие смены хода
     */
    public abstract void onTurnChanged();

    /**
     * При паузе возвращаем поднятую фишку на место.
     */
    public void onPause() {
        // A checker picked up by a touch was already taken out of Desc, so it is put back on its
        // cell (selectedCell minus 1 as index) by its color; otherwise the board would be one
        // checker short. The periodic redraw is stopped.
        paused = true;
        AppLog.d("GameController", "onPause");
        if (BoardAnimator.selected) {
            AppLog.d("GameController", "remove selected fishka");
            if (BoardAnimator.color == 0) {
                Desc.addWhite(BoardAnimator.selectedCell - 1);
            } else {
                Desc.addBlack(BoardAnimator.selectedCell - 1);
            }
            BoardAnimator.selected = false;
        }

        mHandler.removeCallbacks(refreshTask);
    }

    /**
     * При возобновлении применяем новые настройки и запускаем периодическую перерисовку
     */
    public void onResume() {
        // Clears savedState so ControlHandler and onDicesThrowEnded act again, re-reads position,
        // dice-button and hint settings, and starts the redraw loop after 1 s.
        savedState = false;
        paused = false;
        playerPos = AppSettings.getInstance().getPlayerPosition();
        showButton = AppSettings.getInstance().isDiceButtonEnabled();
        hintsEnabled = AppSettings.getInstance().isHintsEnabled();
        AppLog.d("GameController", "onResume button:" + showButton + " playerPos:" + playerPos);
        mHandler.postDelayed(refreshTask, 1000);
    }

    /**
     * @param event
     *            событие нажатия
     * @return true, если событие обработано
     */
    public boolean onTouchEvent(MotionEvent event) {
        // On DOWN, a checker of the side to move is taken off Desc and held in BoardAnimator. On
        // MOVE, dragging starts once the touch moves more than screenWidth/45 pixels on either
        // axis (24 px for a width of 1080). On UP, a drag or a second tap resolves the target
        // cell.
        if (!availableToDrag)
            return false;

        if (paused)
            return false;

        boolean remove = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (BoardAnimator.selected) {
                return true;
            }
            // findPositionAt gives a 1-based cell; 0 or less means nothing to pick up there.
            int selectedPos = Desc.findPositionAt((int)event.getX(), (int)event.getY(), isPlayerAtBottom());
            if (selectedPos > 0) {
                remove = true;
                if (Desc.isWhiteTurn())
                    Desc.removeWhite(selectedPos - 1);
                else
                    Desc.removeBlack(selectedPos - 1);
            }
            if (remove) {
                BoardAnimator.selectedCell = selectedPos;
                BoardAnimator.setHintMoves(Desc.getMovesFrom(selectedPos));
                BoardAnimator.selected = true;
                BoardAnimator.x = (int) event.getX();
                BoardAnimator.y = (int) event.getY();
                BoardAnimator.color = Desc.getCurrentColor();
                BoardAnimator.dragged = false;
                BoardAnimator.canDrag = true;
                invalidate();
                AppLog.d("GameController", "Set selected fishka color:" + BoardAnimator.color + " cell:"+ Desc.invertIndex(selectedPos - 1));
                return true;
            }
            // DOWN is reported as handled even when nothing was picked up.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && BoardAnimator.selected) {
            if (BoardAnimator.canDrag && !BoardAnimator.dragged) {
                if (Math.abs(BoardAnimator.x - (int) event.getX()) > BoardRenderer.screenWidth / 45
                        || Math.abs(BoardAnimator.y - (int) event.getY()) > BoardRenderer.screenWidth / 45) {
                    BoardAnimator.dragged = true;
                    BoardAnimator.x = (int) event.getX();
                    BoardAnimator.y = (int) event.getY();
                }
            } else if (BoardAnimator.dragged) {
                BoardAnimator.x = (int) event.getX();
                BoardAnimator.y = (int) event.getY();
            }

            invalidate();
            return true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (BoardAnimator.selected) {
                // The move is resolved when the checker was dragged, or when it was selected by an
                // earlier UP tap (canDrag false). A press and release without movement keeps the
                // selection and only clears canDrag, so the next UP chooses the target.
                remove = BoardAnimator.dragged || !BoardAnimator.canDrag;
                if (remove) {
                    // resolveDrop returns the distance moved, and only a value above 0 counts as a
                    // move.
                    int moveValue = BoardRenderer.resolveDrop((int) event.getX(), (int) event.getY(), dices,
                            isPlayerAtBottom());
                    BoardAnimator.selected = false;
                    if (moveValue > 0) {

                        // запись хода в список ходов для игры на сервере или с другом
                        if (gameType == TYPE_SERVER || gameType == TYPE_FRIEND) {
                            // Black moves along Desc.positionOrder, and an index past 23 means
                            // target 0. White counts down from its cell and is clamped at 0. For
                            // example, white at cell 5 moving 3 gets 2, while cell 2 moving 4 gets
                            // 0.
                            int startIndex;
                            int toIndex;
                            if (playerColor == 1) {
                                startIndex = Desc.positionIndex(BoardAnimator.selectedCell);

                                if (startIndex + moveValue > 23) {
                                    toIndex = 0;
                                } else {
                                    toIndex = Desc.positionOrder[startIndex + moveValue];
                                }
                            } else {
                                toIndex = BoardAnimator.selectedCell - moveValue;
                                if (toIndex < 0) {
                                    toIndex = 0;
                                }
                            }

                            animMoves.add(new Desc.Movement(BoardAnimator.selectedCell, toIndex));
                        }

                        // The dice are used before finishMove, which decides from the remaining
                        // dice whether the turn passes.
                        consumeDice(moveValue);
                        // A drag finishes immediately without animation. A tap instead starts a
                        // FishkaAnimator toward the computed cell and blocks dragging until
                        // MSG_ON_PLAYER_ANIMATE_STOP re-enables it.
                        if (BoardAnimator.dragged) {
                            if (Desc.hasMoves())
                                canUndo = true;
                            AppLog.d("GameController", "Fishka drag finished delta:" + moveValue);
                            playSound(R.raw.placed);
                            finishMove();
                        } else {
                            int startIndex;
                            int toIndex;
                            // Same target rule as above, but keyed on the side to move rather than
                            // on playerColor.
                            if (Desc.getCurrentColor() == 1) {
                                startIndex = Desc.positionIndex(BoardAnimator.selectedCell);

                                if (startIndex + moveValue > 23) {
                                    toIndex = 0;
                                } else {
                                    toIndex = Desc.positionOrder[startIndex + moveValue];
                                }
                            } else {
                                toIndex = BoardAnimator.selectedCell - moveValue;
                                if (toIndex < 0) {
                                    toIndex = 0;
                                }
                            }
                            final int fromP = BoardAnimator.selectedCell;
                            final int color = playerColor;
                            AppLog.d("GameController", "startRunFishka from:" + Desc.invertIndex(fromP - 1) + " to:" + Desc.invertIndex(toIndex - 1) + " color:" + color + " player:true");
                            fishkaAnim = new FishkaAnimator(fromP,toIndex,mHandler, color,true,isPlayerAtBottom());
                            boardView.onFishkaAnimStart();
                            fishkaAnim.start();
                            availableToDrag = false;
                        }
                    }
                    
                }
                invalidate();
                BoardAnimator.canDrag = false;
                return true;
            }
            // UP with no checker held selects one by tap. canDrag false marks it as tap-selected,
            // so the following UP treats its position as the target.
            int selectedPos = findCellAt((int)event.getX(), (int)event.getY(), isPlayerAtBottom());
            if (selectedPos > 0) {
                BoardAnimator.selected = true;
                BoardAnimator.selectedCell = selectedPos;
                BoardAnimator.x = (int) event.getX();
                BoardAnimator.y = (int) event.getY();
                BoardAnimator.color = Desc.getCurrentColor();
                BoardAnimator.dragged = false;
                BoardAnimator.canDrag = false;
                BoardAnimator.setHintMoves(Desc.getMovesFrom(selectedPos));

                if (Desc.getCurrentColor() == 0) {
                    Desc.removeWhite(selectedPos - 1);
                }
                if (Desc.getCurrentColor() == 1) {
                    Desc.removeBlack(selectedPos - 1);
                }
                invalidate();
            }
        }
        return false;
    }

    // Returns a 1-based cell only if the side to move has a checker there. The head cell (24 for
    // white, 12 for black) counts only while Desc.head is above 0. For example, white tapping cell
    // 24 with head 0 gets 0.
    public int findCellAt(int x,int y,boolean atBottom) {
        int result = 0;
        BoardCell focusCell = BoardRenderer.findCellAt(x,y,atBottom);
        if (focusCell != null) {
            if (Desc.getCurrentColor() == 0 && Desc.getWhiteAt(focusCell.no - 1) > 0
                    && (focusCell.no != 24 || Desc.head > 0))
                result = focusCell.no;
            else if (Desc.getCurrentColor() == 1 && Desc.getBlackAt(focusCell.no - 1) > 0
                    && (focusCell.no != 12 || Desc.head > 0))
                result = focusCell.no;
        }
        return result;
    }

    /**
     * Установить флаг показа кнопки для бросания костей
     */
    public final void setRequestState() {
        // Enters turnState 2.
        AppLog.d("GameController", "setRequestButtonState");
        turnState = 2;
    }

    /**
     * сохранение контекста в бандл
     * 
     * @param b
     *            бандл для сохранение
     */
    public void saveToBundle(Bundle b) {
        // A running animation is cancelled here and its from, to and player values are stored, so
        // restoreFromBundle can start it again. Board arrays are copied to 24 cells. savedState
        // then blocks messages until resume or restore.
        AppLog.d("GameController", "saveToBundle");
        b.putString("keyIV", AppUtils.text);
        b.putInt("player color", playerColor);
        b.putInt("game type", gameType);
        b.putInt("game state", gameState);
        b.putBoolean("available to drag", availableToDrag);
        b.putIntArray("controller dices", Arrays.copyOf(dices, 4));
        b.putIntArray("controller temp dices", Arrays.copyOf(tempDices, 4));
        // сохранение состояния панели счета
        if (uiListener != null) {
            uiListener.saveState(b);
        }
        if (fishkaAnim != null && fishkaAnim.isAlive()) {
            fishkaAnim.cancel();
            Bundle bundle = new Bundle();
            bundle.putInt("run fishka from", fishkaAnim.getFromCell());
            bundle.putInt("run fishka to", fishkaAnim.getToCell());
            bundle.putBoolean("run fishka is player", fishkaAnim.getPlayer());
            bundle.putParcelableArrayList("run fishka anim to cells", animMoves);
            b.putBundle("run fishka bundle", bundle);
        }
        b.putIntArray("desc white", Arrays.copyOf(Desc.getWhites(), 24));
        b.putIntArray("desc black", Arrays.copyOf(Desc.getBlacks(), 24));
        b.putInt("desc white out", Desc.whiteOff);
        b.putInt("desc black out", Desc.blackOff);
        b.putIntArray("desc white backup", Arrays.copyOf(Desc.savedWhites, 24));
        b.putIntArray("desc black backup", Arrays.copyOf(Desc.savedBlacks, 24));
        b.putInt("desc white out backup", Desc.savedWhiteOff);
        b.putInt("desc black out backup", Desc.savedBlackOff);
        b.putInt("desc current color", Desc.getCurrentColor());
        AppLog.d("GameController",
                "saveToBundle mTurnState:" + turnState + "\n desc:w"
                        + Arrays.toString(Desc.getWhites()) + "  n\b:" + Arrays.toString(Desc.getBlacks()));
        b.putInt("turn state key", turnState);
        Desc.saveState(b);
        savedState = true;
    }

    // Refused while an animation is visible. The boards and dice go back to the snapshot from
    // saveTempDices.
    public final void undoMove() {

        if (!canUndo || AnimationState.visible) {
            return;
        }
        AppLog.d("GameController", "do undo");

        BoardAnimator.selected = false;
        Desc.restoreBoards();
        System.arraycopy(tempDices, 0, dices, 0, 4);

        // head returns to 1. It becomes 2 for 6-6, 3-3 or 4-4 while black still has 15 checkers at
        // index 11 or white has 15 at index 23.
        Desc.head = 1;
        if (((dices[0] == 6 && dices[1] == 6) || (dices[0] == 3 && dices[1] == 3) || (dices[0] == 4 && dices[1] == 4))
                && (Desc.getBlackAt(11) == 15 || Desc.getWhiteAt(23) == 15))
            Desc.head = 2;
        animMoves.clear();
        canUndo = false;
        invalidate();
    }

    /**
     * загрузка и восстановление состояния игры
     * 
     * @param b
     *            бандл
     */
    public void restoreFromBundle(Bundle b) {
        // dices and tempDices are replaced by the arrays read from the Bundle. If an animation was
        // saved, it restarts with playerColor as its color. canUndo is recomputed from
        // Desc.boardChanged and savedState is cleared, so messages are handled again.
        AppLog.d("GameController", "loadFromBundle");
        AppUtils.text = b.getString("keyIV");
        playerColor = b.getInt("player color");
        gameState = b.getInt("game state");
        availableToDrag = b.getBoolean("available to drag");
        dices = b.getIntArray("controller dices");
        tempDices = b.getIntArray("controller temp dices");
        boardView.invalidate();
        if (uiListener != null)
            uiListener.restoreState(b);
        Desc.setWhites(b.getIntArray("desc white"));
        Desc.setBlacks(b.getIntArray("desc black"));

        Desc.whiteOff = b.getInt("desc white out");
        Desc.blackOff = b.getInt("desc black out");
        Desc.savedWhites = b.getIntArray("desc white backup");
        Desc.savedBlacks = b.getIntArray("desc black backup");
        Desc.savedBlackOff = b.getInt("desc black out backup");
        Desc.savedWhiteOff = b.getInt("desc white out backup");
        Desc.setTurnColor(b.getInt("desc current color"));
        if (b.containsKey("run fishka bundle")) {
            Bundle bundle = b.getBundle("run fishka bundle");
            int from = bundle.getInt("run fishka from");
            int to = bundle.getInt("run fishka to");
            boolean player = bundle.getBoolean("run fishka is player");
            if (bundle.containsKey("run fishka anim to cells"))
                animMoves = bundle.getParcelableArrayList("run fishka anim to cells");
            fishkaAnim = new FishkaAnimator(from,to,mHandler,playerColor,player,isPlayerAtBottom());
            boardView.onFishkaAnimStart();
            fishkaAnim.start();
        }

        turnState = b.getInt("turn state key");
        Desc.restoreState(b);
        AppLog.d("GameController", "loadFromBundle mTurnState:" + turnState + " \navaibleToDrag:"
                + availableToDrag + "\ncurrentColor:" + Desc.getCurrentColor() + "\nplayerColor" + playerColor + "  moves:" + Desc.hasMoves());
        logState();
        canUndo = Desc.boardChanged();
        savedState = false;
        invalidate();
    }

    // Uses the roller of the given color, then stores and shows the pair and updates the tally
    // through setDiceValues.
    public final void rollDices(int color) {
       
        if (color == 0) {
            whiteDiceRoller.rollPair(diceResult);
        } else {
            blackDiceRoller.rollPair(diceResult);
        }
        
        setDiceValues(color, diceResult[0], diceResult[1]);
    }

    public final void onDicesThrowEnded(int v1, int v2) {
        AppLog.d("GameController", "onDicesThrowEnded saved:"+savedState);
        // Ignored after saveToBundle, so a dice animation ending during save does not start a
        // turn.
        if (!savedState) {
            boardView.invalidate();
            onDicesResult(v1, v2);
            if (uiListener != null)
                uiListener.refresh();
        }
    }

    public final void setDiceAnimationState() {
        AppLog.d("GameController", "setDiceAnimationState");
        // Enters turnState 3.
        turnState = 3;
    }

    public abstract void onDiceValuesSet(int dice1, int dice2);

    // Asks the running animator to sync its position; does nothing without one.
    public final void finishFishkaRun() {
        if (fishkaAnim != null)
            fishkaAnim.syncPosition();
    }

    public final void cancelFishkaAnim() {
        if (fishkaAnim != null && fishkaAnim.isAlive()) {
            fishkaAnim.cancel();
        }
    }

    public final void throwDiceFor(int color) {
        // Rolls one die with the color's roller and stores it in the slot equal to the color.
        throwDice(color, color == 0 ? whiteDiceRoller.rollOne() : blackDiceRoller.rollOne());
    }

    // Buffer that logState fills from Desc.
    protected int[] descCells = new int[24];

    public final void setFishkaMoveState() {
        AppLog.d("GameController", "setFishkaMoveState: avaibleToDrag = true");
        // Enters turnState 4 and allows touches to move checkers.
        turnState = 4;
        availableToDrag = true;
    }

    // Requires boardView, so it fails after destroy.
    public final void invalidate() {
        boardView.invalidate();
    }

    public final void setUiListener(ScorePanel mScoreListener) {
      
            uiListener = mScoreListener;
    }

    /**
     * Завершение хода игрока: если кости использованы или ходов нет, ход передается сопернику
     */
    protected void finishMove() {
        // Game over takes precedence. Otherwise the turn passes when slots 0 and 1 are both empty
        // or Desc has no legal move, for example {0,0,0,0} or {2,0,0,0} with no moves. Passing
        // disables undo and dragging.
        if (!checkGameOver()) {
            if (uiListener != null)
                uiListener.refresh();
            if (dices[0] == 0 && dices[1] == 0 || !Desc.hasMoves()) {
                Desc.toggleColor();
                onTurnChanged();
                canUndo = false;
                availableToDrag = false;
                if (uiListener != null)
                    uiListener.refresh();
            } else {
                boardView.invalidate();
            }
        }
    }

    // Takes the undo snapshot of the boards and dice, which undoMove later restores; it is meant
    // to run before the moves it should reverse.
    protected final void saveTempDices() {
        Desc.saveBoards();
        System.arraycopy(dices, 0, tempDices, 0, 4);
    }

    public void setBottomMessage(String text) {
        if (boardView != null)
            boardView.setBottomMessage(text);
    }

    // периодическая перерисовка доски
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // The task removes itself before posting, so only one copy is queued even if it was
            // posted twice. It then repeats every 1 s until onPause or destroy removes it.
            mHandler.removeCallbacks(this);
            if (boardView != null)
                boardView.invalidate();
            mHandler.postDelayed(this, 1000);
        }
    };
    // Handler bound to the main looper in the constructor.
    protected Handler uiHandler;

    public void clearBottomMessage() {
        if (boardView != null)
            boardView.setBottomMessage("");
    }

    // Passes the four dice, packed by Desc.packBytes, to Desc.startTurn and redraws.
    final void applyDiceState() {
        Desc.startTurn(Desc.packBytes(dices));
        boardView.invalidate();
    }

    // Rolls one die with the color's roller without storing it.
    final int rollDiceFor(int color) {
       return color == 0 ? whiteDiceRoller.rollOne() : blackDiceRoller.rollOne();
    }
    // Any failure from the sound call, Errors included, is only printed, so a missing sound never
    // interrupts a move.
    final void playSound(int res) {
        try {
            AppUtils.playSound(mContext,res);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
