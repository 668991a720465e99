/*
 * Runs a game of long nardy between the human player and a bot on top of BaseGameEngine. Play goes
 * in two stages held in turnMode: in stage 0 each side rolls one stored die to decide who starts,
 * and in stage 1 both sides throw pairs of dice. On a player turn the player either presses a roll
 * button or the dice are thrown automatically. On a bot turn a native search picks the bot's
 * moves, which onTurnEnd then animates one at a time. onPlayerChanged scores the finished game and
 * records statistics and achievements. A new game starts only after onAnimationEnd sets isNewGame
 * and markReady then posts onReady.
 */
package org.zalvario.games.longnards.engine;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.WAndroid;
import org.zalvario.games.longnards.AppLog.Logger;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.FishkaAnimator;
import org.zalvario.games.longnards.rest.model.GameMove;
import org.zalvario.games.longnards.rules.AANative;

public class ComputerGameEngine extends BaseGameEngine {
    /**
     * Builds move and achievement results for display, counts moves and holds the achievement list
     * used for scoring.
     */
    private     Move.MoveBuilder    moveBuilder;
    /**
     * Scratch buffer of 24 signed point values, refilled from Desc before each use.
     */
    private     int[]               positions = new int[24];
    private     GameStats           gameStats;
    private     DiceRoller          botDice;
    private     DiceRoller          playerDice;
    /**
     * Set when a new game begins and cleared by markReady once the game start has been posted; it
     * is restored from the Bundle.
     */
    private     volatile boolean                   isNewGame;
    /**
     * Achievement count taken at the start of the game, so that only achievements earned during
     * this game add to the final score.
     */
    private     int                 achievesBefore = 0;
    /**
     * Bot mode 3 selects the hard search and the Desc-driven roll; mode 1 gives the bot and the
     * player different dice sets.
     */
    private     int                 botMode;
    private     void throwPlayerDices()
    {
        Logger.debug("BotController", "throwPlayerDices");
        int[] dices = new int[2];
        playerDice.roll(dices);
        throwDices(playerColor, dices[0], dices[1]);
        recordStats(dices[0], dices[1]);
    }

    /**
     * Bot mode 3 rolls through rollDice, while every other mode draws from botDice and throws the
     * values for the bot's colour.
     */
    private void throwBotDices() {
        Logger.debug("BotController", "throwBotDices");
        if(botMode != 3) {
            int[] dices = new int[2];
            Desc.prepareBotTurn();
            botDice.roll(dices);
            throwDices(playerColor ^ 1, dices[0], dices[1]);
        }
        else{
            rollDice(playerColor ^ 1);
        }
    }

    /**
     * Hands the turn to the player and does nothing while the engine is busy. In stage 1 the old
     * dice are cleared first. With a roll button the engine waits for the player; without one it
     * rolls at once, using a single stored die in stage 0 and a pair of dice in stage 1.
     */
    private void setMoveToPlayer()
    {
        logState();
        Logger.debug("BotController", "setMoveToPlayer");
        if(isBusy()){
            return;
        }
        if(turnMode == 1)  clearDices();
        Desc.setCurrentColor(playerColor);
        if(hasRollButton){
            setTurnPlayerState();
        }
        else{
            playSound(R.raw.v_dice);
            if(turnMode == 0) rollStoredDice(playerColor);
            else throwPlayerDices();
        }
    }

    public void onWhiteSelected() {
        if(listener != null) listener.showDialog(context.getResources().getString(R.string.you_roll), context.getResources().getString(R.string.bots_roll));
        setMoveToPlayer();
        Logger.debug("APAI", "finish onWhiteSelected");
    }

    @Override
    protected void onReady() {
        mainHandler.post(this::botRollFirst);
    }

    @Override
    public void onMoveMade(int clickedCell, int i) {
        Logger.debug("BotController", "onDicesThrowStart " + clickedCell + ", " + i);
    }

    @Override
    protected void finishTurn()
    {
        if(view != null) view.setMessage("");
        super.finishTurn();
    }

    /*Bundle*/
    @Override
    public void loadFromBundle(Bundle map) {
        super.loadFromBundle(map);
        isNewGame = map.getBoolean("is new game key");
        achievesBefore = map.getInt("achieves_before");
        if(getTurnState() == 1 && Desc.getCurrentColor() == playerColor){
            if(App.Instance.getInstance().isAutoPlay()){
                setTurnPlayerState();
            }
            else{
                onPlayerMoveEnd();
            }
        }
    }


    /**
     * Starts a game where the bot rolls first: it takes the bot's opening die from getUndoDepth(0)
     * and shows it, and the dialog strings appear in the reverse order from onWhiteSelected.
     */
    public void botRollFirst() {
        dices[0] = getUndoDepth(0);
        view.setDiceValue(0, dices[0]);
        playSound(R.raw.v_dice);
        if(listener != null) listener.showDialog(context.getResources().getString(R.string.bots_roll), context.getResources().getString(R.string.you_roll));
    }

    /**
     * Settings are read again on every resume, so a change to the starting colour, bot mode or
     * block rule takes effect without rebuilding the engine.
     */
    @Override
    public void onResume(){
        super.onResume();
        Logger.debug("BotController", "onResume");
        playerColor = App.Instance.getInstance().getStartingColor();
        botMode = App.Instance.getInstance().getBotMode();
        AANative.setBlockRule(App.Instance.getInstance().getBlockRule());
    }

    @Override
    public void rollStoredDice(int color){
        super.rollStoredDice(color);
        if(color == playerColor) recordWin(dices[color]);
    }

    /**
     * Returns the 1-based cell under the touch point only if it holds a checker of the side to
     * move, and 0 otherwise. The head cell (24 for white, 12 for black) can be picked only while
     * Desc.head is above zero, that is, while a checker may still leave the head this turn.
     */
    @Override
    public int getClickedCell(int x, int y, boolean b) {
        Point2.HitResult p = BoardRenderer.findCellAt(x,y, b);
        if(p == null) return 0;
        if(Desc.getCurrentColor() == 0 && Desc.whiteAt(p.cell - 1) > 0 && (p.cell != 24 || Desc.head > 0)) return p.cell;
        if(Desc.getCurrentColor() == 1 && Desc.blackAt(p.cell - 1) > 0 && (p.cell != 12 || Desc.head > 0)) return p.cell;
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending callbacks, such as the delayed finishTurn, so that they do not run while
        // the game is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTurnStart() {
        if(view != null) view.clearSelection();
        resetGame();
        if(playerColor == 0) onWhiteSelected(); else botRollFirst();
    }

    /**
     * Called when the game ends. It shows the result and updates statistics and achievements. The
     * score is the base value times the difficulty multiplier. For example, a single win with 5
     * opponent checkers left gives 100 + 5*2 = 110 points before the multiplier, and each new
     * achievement adds 2000 more to the total shown.
     */
    @Override
    public void onPlayerChanged(int color) {

        AbstractGameActivity activity = (WAndroid)context;
        turnMode = 2;
        // turnMode is already set to 2 above, so even a paused engine leaves play mode here.
        if(paused) return;
        Desc.Outcome outcome = Desc.evaluateOutcome(color);
        boolean isWin = color == playerColor;
        Resources rline = context.getResources();
        String head = rline.getString(isWin ? R.string.you_win : R.string.bot_win);
        String body = rline.getString(isWin ? R.string.you_win_body : R.string.bot_win_body);
        // A single win keeps the default body text. The other outcomes replace the text whichever
        // side won.
        switch (outcome){
            case BACOV:
                body = rline.getString(R.string.pobeda_bakov);
                break;
            case DOUBLE:
                body = rline.getString(R.string.double_win);
                break;
            case MARS:
                body = rline.getString(R.string.mars);
                break;
        }
        if(view != null) {
            view.setStatusText("");
            view.invalidate();
        }
        Desc.fillSignedPositions(positions, false);
        if(isWin) gameStats.recordOutcome(outcome);
        else {
            gameStats.recordLoss(false);
        }
        List<Move.Achievement> ach = moveBuilder.buildResultMoves(playerColor, positions, isWin ? outcome : null);
        int mCounter = moveBuilder.getMoveCount();
        float difficultyCoeff = Move.MoveBuilder.levelMultiplier(App.Instance.getInstance().getBotMode());
        // Counts the checkers of the side opposite the given colour, which feeds the single-win
        // bonus.
        int curCheckers = color == 0 ? Desc.countBlacks() : Desc.countWhites();

        // A loss scores a flat 10 before the multiplier.
        float result = 10;
        if(isWin)
        switch (outcome){
            case SINGLE:
                result = 100 + curCheckers*2;
                break;
            case DOUBLE:
                result = 200;
                break;
            case BACOV:
                result = 300;
                break;
            case MARS:
                result = 400;
                break;
        }
        int score = (int) (difficultyCoeff * result);
        int newAchievesCoeff = 2000;
        int achivesCount = moveBuilder.getAchievements().size() - achievesBefore;

        activity.showGameResult(isWin, head, body, true, ach, rline.getString(R.string.game_count), mCounter,
                achivesCount*newAchievesCoeff + score);
        moveBuilder.applyResult(isWin, outcome, score);
    }

    /**
     * Plays the next queued bot move. It takes the checker off its start point, uses up the die
     * that matches the distance and animates the checker to its target. When the queue is empty,
     * the hints are cleared and the turn passes to the player.
     */
    @Override
    public void onTurnEnd() {
        Logger.debug("BotController", "nextAnimation: " + moves.size());
        if(moves.size() > 0){
            int start = moves.get(0).from;
            int end = moves.get(0).to;
            moves.remove(0);
            int c = Desc.distanceBetween(start, end);
            if(Desc.getCurrentColor() == 0) Desc.removeWhite(start - 1); else Desc.removeBlack(start - 1);
            consumeDice(c);
            fishkaRun = new FishkaAnimator(start, end, handler, playerColor, false, isPlayerSide());
            fishkaRun.start();
        }
        else {
            view.clearMoveHints();
            setMoveToPlayer();
        }
        view.invalidate();
    }

    /**
     * Handles the dice once they have landed. In stage 0, white's die is stored first and black
     * then rolls. After black's roll the two dice are compared: on a tie the message says to roll
     * again and white rolls again; otherwise the higher die gives the first move, and play moves
     * to stage 1 with the dice reset.
     */
    @Override
    public void onDiceResult(int c1, int c2) {
        Desc.fillSignedPositions(positions, false);
        Logger.debug("BotController", "onDicesThrowEnd " + c1 + ", " + c2 + " dices:" + Arrays.toString(dices));
        if(turnMode == 0) {
            view.showMoves(moveBuilder.buildMoveResults(playerColor, GameMove.diceThrow(Desc.getCurrentColor(), dices[Desc.getCurrentColor()]), positions));
            if(Desc.getCurrentColor() == 0){
                Desc.setCurrentColorOne();
                if(Desc.getCurrentColor() == playerColor) setMoveToPlayer();
                else {
                    playSound(R.raw.v_dice);
                    rollStoredDice(Desc.getCurrentColor());
                }
            }
            else {
                // Tie on the first roll: the current colour goes back to white so that both dice
                // are rolled again.
                if (dices[1] == dices[0]) {
                    view.showMessage(R.string.not_roll);
                    Desc.setCurrentColorZero();
                    if (playerColor != 0) {
                        playSound(R.raw.v_dice);
                        rollStoredDice(playerColor ^ 1);
                    } else setMoveToPlayer();
                } else {
                    if (dices[0] > dices[1]) {
                        Desc.setCurrentColorZero();
                        view.showMessage(R.string.white_head_win);
                    } else {
                        Desc.setCurrentColorOne();
                        view.showMessage(R.string.black_head_win);
                    }
                    turnMode = 1;
                    // -1 marks both dice as empty before stage 1 starts.
                    dices[1] = -1;
                    dices[0] = -1;
                    clearDices();
                    if (Desc.getCurrentColor() == playerColor) setMoveToPlayer();
                    else {
                        playSound(R.raw.v_dice);
                        throwBotDices();
                    }
                    view.invalidate();
                }
            }
        }
        else if(turnMode == 1){
            view.showMoves(moveBuilder.buildMoveResults(playerColor, GameMove.dicesThrow(Desc.getCurrentColor(), c1, c2), positions));
            // One checker may normally leave the head per turn. A double 6, 3 or 4 while one head
            // still holds all 15 checkers allows two, for example 6-6 on the opening move.
            Desc.head = 1;
            if(((dices[0] == 6 && dices[1] == 6) || (dices[0] == 3 && dices[1] == 3) || (dices[0] == 4 && dices[1] == 4)) && (Desc.blackAt(11) == 15 || Desc.whiteAt(23) == 15)){
                Desc.head = 2;
            }
            if(Desc.getCurrentColor() == playerColor){
                // If no legal move exists, the player is told so and the turn ends after 1500 ms.
                commitDices();
                if(Desc.hasPlayerMoves()) {
                    availableToDrag = true;
                    backupDices();
                }
                else{
                    view.setMessage(context.getString(R.string.not_available_move));
                    handler.postDelayed(this::finishTurn, 1500);
                }
            }
            else{
                availableToDrag = false;
                long stTime = System.currentTimeMillis();
                // The bot's position and dice are packed into Desc.moveBuffer before the native
                // search runs.
                Desc.prepareMoveBuffer(Desc.packBytes(dices));
                // botMode 3 uses the hard search; any other mode here uses the standard search.
                int[] bestMove = botMode != 3 ? AANative.getBestMove(Desc.moveBuffer) : AANative.getBestMoveHard(Desc.moveBuffer);
                Logger.debug("BotController", "botletsmove " + Arrays.toString(bestMove));
                Desc.fillSignedPositions(positions, false);
                int[] executedMoves = null;
                // The search result holds up to four from/to pairs. A pair of zeros ends the list,
                // and a target of 0 means bearing off. The first pass counts the pairs, and the
                // second converts them for the results view, with bearing off shown as 24.
                if(bestMove != null && bestMove.length > 0) {
                    int movesCount = 0;
                    for (int j = 0; j < 4; j++) {
                        if (bestMove[j * 2] == 0 && bestMove[j * 2 + 1] == 0) {
                            break;
                        }
                        movesCount = j + 1;
                    }
                    executedMoves = new int[movesCount * 2];
                    for (int j = 0, m, c; j < movesCount; j++) {
                        m = bestMove[j * 2];
                        c = bestMove[j * 2 + 1];
                        if (m == 0 && c == 0) {
                            break;
                        }
                        if (playerColor == 0) {
                            executedMoves[j * 2] = Desc.crossIndex(m);
                        } else {
                            executedMoves[j * 2] = m;
                        }
                        if (c == 0) {
                            executedMoves[j * 2 + 1] = 24;
                        } else if (playerColor == 0) {
                            executedMoves[j * 2 + 1] = Desc.crossIndex(c);
                        } else {
                            executedMoves[j * 2 + 1] = c;
                        }
                    }
                }
                List<Move.Achievement> botMoves = moveBuilder.buildMoveResults(playerColor, GameMove.move(playerColor ^ 1, executedMoves), positions);
                view.showMoves(botMoves);
                moves.clear();
                // Converts each pair into board coordinates for animation. For white, m becomes 24
                // - m, so 5 becomes 19. For black, points below 12 map to 12 - m and the rest to
                // 36 - m, so 5 becomes 7 and 15 becomes 21. A target of 0 is left as 0.
                if(bestMove != null) {
                    for (int j = 0, m, c; j < 4; j++) {
                        m = bestMove[j * 2];
                        c = bestMove[j * 2 + 1];
                        if (m == 0 && c == 0) {
                            break;
                        }
                        if (Desc.getCurrentColor() == 0) {
                            m = 24 - m;
                            if (c != 0) {
                                c = 24 - c;
                            }
                        } else {
                            if (m < 12) {
                                m = 12 - m;
                            } else {
                                m = 36 - m;
                            }
                            if (c != 0) {
                                if (c < 12) {
                                    c = 12 - c;
                                } else {
                                    c = 36 - c;
                                }
                            }
                        }
                        moves.add(new Desc.Movement(m, c));
                    }
                }
                // If the search returned no move, the turn goes back to the player at once.
                if(moves.size() > 0){
                    view.startAnimation();
                    onTurnEnd();
                }
                else {
                    setMoveToPlayer();
                }
                view.invalidate();
                Logger.debug("BotController", "Bot calc time :" + (System.currentTimeMillis() - stTime));
            }
        }
    }

    /**
     * When isBot is true the outcome is recorded; otherwise a loss is recorded with the red flag.
     */
    public void recordResult(boolean isBot, Desc.Outcome outcome, boolean red) {
        if(isBot) gameStats.recordOutcome(outcome);
        else {
            gameStats.recordLoss(red);
        }
    }

    /**
     * Reacts to the roll action. It starts the dice animation state, then in stage 0 rolls the
     * player's single stored die, and in stage 1 clears the old dice and throws a new pair.
     */
    @Override
    public void onPlayerMoveEnd() {
        Logger.debug("BotController", "onDicesButtonClick");
        setDiceAnimationState();
        if(turnMode == 0) {
            playSound(R.raw.v_dice);
            rollStoredDice(playerColor);
        }
        else if(turnMode == 1){
            clearDices();
            playSound(R.raw.v_dice);
            throwPlayerDices();
        }
    }

    @Override
    public void saveToBundle(Bundle outState) {
        super.saveToBundle(outState);
        outState.putBoolean("is new game key", isNewGame);
        outState.putInt("achieves_before", achievesBefore);
    }

    /**
     * Starts the next turn. In stage 0 the side to move rolls its stored die. In stage 1 the
     * player throws dice; for the bot, the player's last moves are first mirrored into results (24
     * - point, with bearing off as 24) and then the bot throws.
     */
    @Override
    public void onTurnReady() {
        logState();
        Logger.debug("BotController", "Start Bot turn");
        clearDices();
        playSound(R.raw.v_dice);
        if(turnMode == 0){
            rollStoredDice(Desc.getCurrentColor());
        }
        else{
            if(Desc.getCurrentColor() == playerColor) throwPlayerDices();
            else {
                Desc.fillSignedPositions(positions, false);
                int[] tempMoves = new int[Desc.getPlayerMoves().size()];
                for (int i = 0; i < Desc.getPlayerMoves().size(); i += 2) {
                    int s = Desc.getPlayerMoves().get(i);
                    int f = Desc.getPlayerMoves().get(i + 1);
                    tempMoves[i] = 24 - s;
                    if (f == 0) tempMoves[i + 1] = 24;
                    else tempMoves[i + 1] = 24 - f;
                }
                view.showMoves(moveBuilder.buildMoveResults(playerColor, GameMove.move(playerColor, tempMoves), positions));
                throwBotDices();
            }
        }
    }

    /**
     * Prepares a new game: it reloads the starting colour, resets the move builder and saves the
     * current achievement count so that only new achievements are scored later.
     */
    @Override
    public void onAnimationEnd() {
        Logger.debug("BotController", "onNewGame");
        playerColor = App.Instance.getInstance().getStartingColor();
        moveBuilder.resetMoves();
        isNewGame = true;
        achievesBefore = moveBuilder.getAchievements().size();
    }

    /**
     * Posts the game start only once per new game, and not after the engine has been released.
     */
    @Override
    public void markReady() {
        super.markReady();
        Logger.debug("BotController", "onViewReady isNewGame:" + isNewGame);
        if(isNewGame && !released){
            isNewGame = false;
            mainHandler.post(this::onReady);
        }
    }

    /**
     * gameType 1 marks a game against the bot. In bot mode 1 the bot and the player draw from
     * separate dice sets; all other modes use the default set for both.
     */
    public ComputerGameEngine(Context context, Bonus.BoardView boardView) {
        super(context, boardView);
        super.gameType = 1;
        moveBuilder = new Move.MoveBuilder(context);
        gameStats = GameStats.getInstance();
        if(App.Instance.getInstance().getBotMode() == 1) {
            botDice = new DiceRoller(DiceRoller.SET_A, true);
            playerDice = new DiceRoller(DiceRoller.SET_B, true);
        }
        else{
            playerDice = new DiceRoller(DiceRoller.SET_DEFAULT, true);
            botDice = new DiceRoller(DiceRoller.SET_DEFAULT, true);
        }
        AANative.setBlockRule(App.Instance.getInstance().getBlockRule());
    }

    // Ends the turn when it is the player's and no move is available.
    public static void finishTurnIfNoMoves(ComputerGameEngine engine) {
        if (Desc.getCurrentColor() == engine.playerColor && !Desc.hasPlayerMoves()) {
            engine.finishTurn();
        }
    }
}
