/*
 * Draws a two-player board game scene with OpenGL ES 2.0 and handles the dice on it. Each frame
 * draws a pre-rendered board bitmap, then checker stacks and borne-off piles built from Desc's
 * white and black counts, shadows, two 3D dice, the dice button, hint markers and feedback for a
 * selected or dragged checker. A touch on the button or on a resting die calls
 * GameController.onGameBegin. The throw methods start dice swipes, and the finish listeners post a
 * message with what 5 and both dice values to the Handler given to the constructor. The dice are
 * shared between the GL thread and UI callers under diceLock, and the board counts are read under
 * Desc.lock. The expected order is onSurfaceCreated, then onSurfaceChanged, then onDrawFrame, and
 * setController must come before any touch, throw or restore call, because those dereference
 * gameController.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import gfx.gl.ShadowRenderer;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.grafics.AnimationState;
import org.zalvario.games.longnards.grafics.BackgroundManager;
import org.zalvario.games.longnards.grafics.BoardAnimator;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.board.BoardView;
import org.zalvario.games.longnards.settings.AppSettings;
import app.settings.DiceSettings;
import org.zalvario.games.longnards.settings.FishkaPrefs;

public final class DiceRenderer extends ShaderRenderer {
	/**
	 * Supplies the random sideways offsets of the landing points in throwDicesWithValues.
	 */
	private Random mRandomizer = new Random();
	/**
	 * Guards every read and write of dice1 and dice2, because the throw, reset and restore methods
	 * run on the caller's thread while onDrawFrame runs on the GL thread.
	 */
	private final Object diceLock = new Object();
	/**
	 * Scratch buffer that addDiceQuad fills through getTouchPoint, reused so no array is allocated
	 * per frame.
	 */
	private int[] tmpPos = new int[2];
	private DiceValuesListener diceValuesListener;

	private FlingSpinner dice1;
	private FlingSpinner dice2;
	private AssetMesh textureLoader;
	private ButtonSprite diceButton;
	private QuadRenderer boardSprite;
	private QuadRenderer cursorSprite;
	private QuadRenderer arrowSprite;
	private QuadRenderer crossSprite;

	/**
	 * Whites are drawn through chipBatch1 and blacks through chipBatch2, and each batch is also
	 * reused later in the frame for single checkers.
	 */
	private SpriteBatch chipBatch1;
	private SpriteBatch chipBatch2;
	private SpriteBatch markerBatch;
	/**
	 * Collects one shadow vertex per checker and per die, and is reset and refilled several times
	 * within one frame.
	 */
	private ShadowRenderer quadBatch;
	
	/**
	 * Both flags are read from AppSettings in onSurfaceChanged. While buttonEnabled is false,
	 * handleTouch ignores every event.
	 */
	private boolean buttonEnabled;
	private boolean shadowEnabled;

	private BoardView boardRenderer;
	private GameViewGL glView;
	private GLTexture diceTexture;
	private DiceSettings settings;
	private DiceSettings.DiceStyle settingsValues;
	private Handler mHandler;
	private GameController gameController;
	/**
	 * Zero until onSurfaceChanged runs. setController uses this to tell whether the surface is
	 * already sized.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Every shape in this list receives the program link, the screen size and onDestroy together,
	 * so a shape left out of it would never be sized or released.
	 */
	private List<GlShape> renderables;
	
	/**
	 * The insertion order of renderables sets the order in which these shapes are linked, sized
	 * and destroyed. Both dice share one mesh loader. The chip batches are built with a capacity
	 * of 30, the hint marker batch with 26 and the shadow batch with 40.
	 */
	public DiceRenderer(Context context, Handler handler) { 
		super(context);
		AppLog.d("diceRENDER" + this, "constructor");
		settings = new DiceSettings(context);
		settingsValues = settings.getSelected();
		textureLoader = new AssetMesh(context, settingsValues.vntData, settingsValues.indData);
		mHandler = handler;
		renderables = new ArrayList<GlShape>();
		boardSprite = new QuadRenderer();		renderables.add(boardSprite);
		cursorSprite = new QuadRenderer();		renderables.add(cursorSprite);
		diceButton = new ButtonSprite();		renderables.add(diceButton);
		dice1 = new FlingSpinner(textureLoader);renderables.add(dice1);
		dice2 = new FlingSpinner(textureLoader);renderables.add(dice2);
		arrowSprite = new QuadRenderer();		renderables.add(arrowSprite);
		crossSprite = new QuadRenderer();		renderables.add(crossSprite);
		dice1.setModelMatrices(settingsValues.rotation);
		dice2.setModelMatrices(settingsValues.rotation);
		int[] piecesId = FishkaPrefs.getGlPieceIds();
		chipBatch1 = new SpriteBatch(30, context.getResources(), piecesId[0]);
		chipBatch2 = new SpriteBatch(30, context.getResources(), piecesId[1]);
		markerBatch = new SpriteBatch(26, context.getResources(), R.drawable.fishka_yellow_gl);
		markerBatch.halvePointScale();
		quadBatch = new ShadowRenderer(40);
		diceValuesListener = new DiceValuesListener();
	}
	/**
	 * Computes a rectangle in the lower right when isMirrored holds and in the upper left
	 * otherwise, then draws the red cross there. With width 1280, height 720 and cellSize 64, the
	 * mirrored rect is 1104,424 to 1248,656, centred at 1176,540. The other rect is 0,64 to
	 * 112,296.
	 */
	private void positionCross() {
		Rect crossRect;
		if (isMirrored()) {
			crossRect = new Rect((BoardRenderer.screenWidth - BoardRenderer.cellSize) * 3 / 4 + 3 * BoardRenderer.cellSize, 
					BoardRenderer.screenHeight / 2  + BoardRenderer.cellSize, 
					BoardRenderer.screenWidth - BoardRenderer.cellSize / 2, 
					BoardRenderer.screenHeight - BoardRenderer.cellSize); 
		} else {
			crossRect = new Rect(0, 
					BoardRenderer.cellSize, 
					(BoardRenderer.screenWidth - BoardRenderer.cellSize) / 4 - 3 * BoardRenderer.cellSize, 
					BoardRenderer.screenHeight / 2 - BoardRenderer.cellSize);
		}
		crossSprite.setSize(crossRect.width(), crossRect.height());
		crossSprite.setPosition(crossRect.centerX(), crossRect.centerY());
		crossSprite.draw(viewMatrix, projectionMatrix);
	}
	/**
	 * Turns continuous rendering on only when a die is still moving, and never turns it off. This
	 * lets a view that is attached mid-roll keep animating.
	 */
	private void updateRenderMode() {
		if (glView!= null && (dice1.isMoving() || dice2.isMoving())) {
			glView.setRenderContinuousMode(true);
		}
	}
	/**
	 * Draws one copy of a doubled die. The copy is opaque when the die's value equals the given
	 * entry of dices and half transparent otherwise. The die is moved horizontally to x before
	 * drawing, and its Y position is kept.
	 */
	private void placeDice(FlingSpinner dice, int x, int coord) {
		dice.color[3] = (dice.getValue() == coord) ?  1 : 0.5f;
		dice.setPosition(x, dice.getPositionY());
		dice.draw(viewMatrix, projectionMatrix);
	}
	private void setContinuousRender(boolean value) {
		if (glView != null) {
			glView.setRenderContinuousMode(value);
		}
	}
	/**
	 * Places dice in their starting corner and starts their animation, depending on
	 * gameController.gameState. In state 0 only the current side's die is used. In state 1 both
	 * dice are set diagonally in a corner. Any other state does nothing beyond enabling continuous
	 * rendering.
	 */
	private void showRotatedDice() {
		if (gameController == null) {
			return;
		}
		AppLog.d("GL20_RENDER", "showRotatedDice");
		setContinuousRender(true);
		switch (gameController.gameState) {
		case 0:
			FlingSpinner die; 
			int startX = 0;
			if (Desc.getCurrentColor() == 0) { //player 1  
				// x1 is the same in both branches. Only which edge is chosen, x1 or screenWidth /
				// 20, swaps with the side and with isReversed.
				int x1 = BoardRenderer.screenWidth - BoardRenderer.cellSize - BoardRenderer.screenWidth / 20;
				die = dice1;  
				startX = gameController.isReversed() ? BoardRenderer.screenWidth / 20 : x1;
			} else { //player 2 
				int x2 = BoardRenderer.screenWidth - BoardRenderer.cellSize - BoardRenderer.screenWidth / 20;  
				die = dice2;  
				startX = gameController.isReversed() ? x2 : BoardRenderer.screenWidth / 20;  
			}
			// A flipped board starts the die at the top edge, at half its screen height. Otherwise
			// it starts at screenHeight minus screenWidth / 20.
			int startY = isFlipped() ? (int)(die.getScreenHeight() / 2) :  
				(int)(BoardRenderer.screenHeight - BoardRenderer.screenWidth / 20); 
			synchronized(diceLock) { 
				die.setPosition(startX, startY);  
				Desc.getCurrentColor();
				die.start();  
			} 
			break; 
		case 1:
			int d1x1; 
			int d1y1; 
			int d2x1; 
			int d2y1; 
			setContinuousRender(true);  
			// With width 1280, height 720, cellSize 64 and a die height of 128, this branch gives
			// dice1 1088,656 and dice2 1152,592. The dice are offset by half a die on both axes,
			// so they sit diagonally.
			if ((Desc.isWhiteTurn() && !gameController.isReversed()) || (Desc.isBlackTurn() && gameController.isReversed())) {
				d1x1 = BoardRenderer.screenWidth - BoardRenderer.cellSize - (int)dice1.getScreenHeight();  
				d1y1 = BoardRenderer.screenHeight - (int)dice1.getScreenHeight() / 2;  
				d2x1 = BoardRenderer.screenWidth - BoardRenderer.cellSize - (int)dice1.getScreenHeight() / 2;  
				d2y1 = BoardRenderer.screenHeight - (int)dice1.getScreenHeight(); 
			} else {
				d1x1 = (int)dice2.getScreenHeight() / 2;  
				d1y1 = BoardRenderer.screenHeight - (int)dice1.getScreenHeight();  
				d2x1 = (int)dice2.getScreenHeight();  
				d2y1 = BoardRenderer.screenHeight - (int)dice1.getScreenHeight() / 2;  
			}
			// Mirrors both Y values to the top edge. The example above becomes 64 and 128.
			if (isFlipped()) {  
				d1y1 = BoardRenderer.screenHeight - d1y1; 
				d2y1 = BoardRenderer.screenHeight - d2y1; 
			} 
			synchronized(diceLock) {  
				moveDice(dice1, d1x1, d1y1, diceValuesListener); 
				moveDice(dice2, d2x1, d2y1, null);  
			}
			break; 
		default:
			break;
		}
	}
	/**
	 * Returns true only for gameType 0 while white is to move. A null controller gives false.
	 */
	private boolean isFlipped() {
		return gameController != null
				&& gameController.gameType == 0
				&& Desc.isWhiteTurn();
	}
	/**
	 * True for white on a non-reversed board or black on a reversed one. Unlike isFlipped, it
	 * requires gameController to be set.
	 */
	private boolean isMirrored() {
		return Desc.isWhiteTurn() && !gameController.isReversed() || Desc.isBlackTurn() && gameController.isReversed();
	}
	/**
	 * Appends one shadow vertex at the die's touch point, shifted horizontally by offset. Nothing
	 * is added when getTouchPoint returns false.
	 */
	private void addDiceQuad(FlingSpinner dice, int offset, int value) {
		if (dice.getTouchPoint(tmpPos, value)) {
			quadBatch.setVertex(quadBatch.getVertexCount(), tmpPos[0] + offset, tmpPos[1]);
			quadBatch.setVertexCount(quadBatch.getVertexCount() + 1);
		}
	}
	/**
	 * Clears the die's previous rotation, so each roll starts from the model's base orientation,
	 * then places it, attaches the finish listener and starts it.
	 */
	private static void moveDice(FlingSpinner dice, int x1, int y1,
			FlingSpinner.OnFinishListener listener) {
		dice.resetMatrices();
		dice.setPosition(x1, y1);
		dice.setListener(listener);
		Desc.getCurrentColor();
		dice.start();
	}
	/**
	 * Uses the same two rectangles as positionCross. The arrow is rotated 0 degrees on the
	 * mirrored side and 180 otherwise, and it is drawn at the half alpha set in onSurfaceChanged.
	 */
	private void layoutGreenArrow() {
		Rect greenRect;
		if (isMirrored()) {
			greenRect = new Rect((BoardRenderer.screenWidth - BoardRenderer.cellSize) * 3 / 4 + 3 * BoardRenderer.cellSize, 
					BoardRenderer.screenHeight / 2  + BoardRenderer.cellSize, 
					BoardRenderer.screenWidth - BoardRenderer.cellSize / 2, 
					BoardRenderer.screenHeight - BoardRenderer.cellSize);
			arrowSprite.rotate(0);
		} else {
			greenRect = new Rect(0, 
					BoardRenderer.cellSize, 
					(BoardRenderer.screenWidth - BoardRenderer.cellSize) / 4 - 3 * BoardRenderer.cellSize, 
					BoardRenderer.screenHeight / 2 - BoardRenderer.cellSize);
			arrowSprite.rotate(180);
		}
		arrowSprite.setSize(greenRect.width(), greenRect.height());
		arrowSprite.setPosition(greenRect.centerX(), greenRect.centerY());
		arrowSprite.draw(viewMatrix, projectionMatrix);
	}
	/**
	 * Only a die in state 1 reacts. The hit area is a square whose side is the die's screen
	 * height, centred on the die. A hit starts the game and hides the button, as a button release
	 * does.
	 */
	private boolean tryPressDice(FlingSpinner dice, int x, int y) {
		if (dice.getState() != 1) {
			return false;
		}
		Rect lastRect = new Rect(
				dice.getPositionX() - (int)dice.getScreenHeight() / 2, 
				dice.getPositionY() - (int)dice.getScreenHeight() / 2,
				dice.getPositionX() + (int)dice.getScreenHeight() / 2, 
				dice.getPositionY() + (int)dice.getScreenHeight() / 2);
		if (lastRect.contains(x, y)) {
			gameController.onGameBegin();
			diceButton.hide();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Places the bear-off hint marker in the bottom-right corner for the mirrored side and in the
	 * top-left corner otherwise. Its X is inset by half of markerBatch.getAlpha().
	 */
	private void addMarker(int index) {
		if((Desc.isWhiteTurn() && !gameController.isReversed()) || (Desc.isBlackTurn() && gameController.isReversed())){
			markerBatch.putVertex(index, 
					(int)(BoardRenderer.screenWidth - BoardRenderer.cellSize- markerBatch.getAlpha() / 2f), 
					BoardRenderer.screenHeight - BoardRenderer.cellSize, 0);
		}else{
			markerBatch.putVertex(index, (int)(markerBatch.getAlpha() / 2f), BoardRenderer.cellSize, 0);
		}
	}
	/**
	 * Runs a small press state machine on the button, where state 1 means active and state 2 means
	 * pressed. DOWN on the button presses it, and MOVE off it restores it. UP on the button hides
	 * it and begins the game, while UP off it restores it. CANCEL restores it. When none of these
	 * match, a DOWN while the button is visible may instead hit a resting die. A true return means
	 * the event was consumed.
	 */
	public boolean handleTouch(MotionEvent event) {
		if (!buttonEnabled || diceButton == null) {
			return false;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& diceButton.getState() == 1
					&& diceButton.hitTest((int) event.getX(),
							(int) event.getY())) {
				diceButton.setPressed();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE
					&& diceButton.getState() == 2
					&& !diceButton.hitTest((int) event.getX(),
							(int) event.getY())) {
				diceButton.setActive();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& diceButton.getState() == 2) {
				if (diceButton.hitTest((int) event.getX(), (int) event.getY())) {
					diceButton.hide();
					gameController.onGameBegin();
				} else {
					diceButton.setActive();
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					&& diceButton.getState() == 2) {
				diceButton.setActive();
				return true;
			} else if (diceButton.isVisible()
					&& event.getAction() == MotionEvent.ACTION_DOWN) {
				if (tryPressDice(dice1, (int) event.getX(), (int) event.getY())
						|| tryPressDice(dice2, (int) event.getX(),
								(int) event.getY())) {
					return true;
				}
			}
			return false;
		}
	}
	public void hideButton() {
		diceButton.hide();
	}
	/**
	 * Needs gameController set, because showRotatedDice returns quietly without it but
	 * setRightAligned does not.
	 */
	public void showButton(){
		AppLog.d("GL20_RENDER", "showButton");
		showRotatedDice();
		diceButton.setRightAligned(gameController.isReversed());
		diceButton.setActive();
	}
	/**
	 * onSurfaceChanged calls onAfterReset only if a controller exists. When the surface was sized
	 * before the controller arrived, the call is made here instead.
	 */
	public void setController(GameController gameController){
		this.gameController = gameController;
		this.diceButton.setOrientation(this.gameController.gameType);
		if(mWidth != 0 && mHeight != 0){
			gameController.onAfterReset();
		}
	}
	/**
	 * Releases the GL objects of every shape in renderables. The board renderer exists only after
	 * the first onSurfaceChanged, hence the null check.
	 */
	public void releaseResources(){
		for (GlShape renderable : renderables) {
			renderable.onDestroy();
		}
		if(boardRenderer != null){
			boardRenderer.clearCache();
		}
	}
	/**
	 * Stops both dice and detaches their listeners, so a roll cut short here posts no result
	 * message.
	 */
	public void resetDice(){
		AppLog.d("GL20_RENDER", "restartGame hide dices");
		synchronized(diceLock){
			if (dice1 != null) {
				dice1.stop();
				dice1.setListener(null);
			}
			if(dice2 != null){
				dice2.stop();
				dice2.setListener(null);
			}
		}
	}
	/**
	 * Throws the single die of the side to move, from its bottom corner (top when flipped) to
	 * mid-height at a quarter or three quarters of the board width. With a board width of 1200 and
	 * a die height of 100, white on a non-reversed board goes from X 1150 to 900, and reversed
	 * from 50 to 300. Black mirrors this.
	 */
	public void throwDiceWithValue(int value) {
		AppLog.d("GL20_RENDER", "throwDiceWithValue :" + value + "  color:" + Desc.getCurrentColor());
		setContinuousRender(true);
		showRotatedDice();
		FlingSpinner die;  
		int startX = 0;  
		int finishX2 = (int) (BoardRenderer.getBoardWidth() * 3 / 4f);  
		int x1; 
		if (Desc.isWhiteTurn()) { //player 1  
			x1 = (int)(BoardRenderer.getBoardWidth() - dice1.getScreenHeight() / 2f);  
			die = dice1;  
			startX = gameController.isReversed() ? (int)(dice1.getScreenHeight() / 2f) : x1;  
			finishX2 = gameController.isReversed() ? BoardRenderer.getBoardWidth() / 4 : finishX2;  
		} else { //player 2  
			x1 = (int)(BoardRenderer.getBoardWidth() - dice2.getScreenHeight() / 2f);  
			die = dice2;  
			startX = gameController.isReversed() ? x1 : (int)(dice2.getScreenHeight() / 2f);  
			finishX2 = gameController.isReversed() ? finishX2 : BoardRenderer.getBoardWidth() / 4;  
		}  
		int finishY2 = BoardRenderer.screenHeight / 2;  // middle
		int startY = isFlipped() ? 
				(int)(die.getScreenHeight() / 2f) :       // top 
				(int)(BoardRenderer.screenHeight - die.getScreenHeight() / 2f); // bottom  
		// rollOverListener is attached before startSwipe, so the end of this swipe reports the
		// value.
		synchronized (diceLock) {
			die.setListener(rollOverListener);  
			die.startSwipe(startX, startY, finishX2, finishY2, value);  
		} 
	} 
	/**
	 * Posts message what 5 after 100 ms with the rolled value in arg1 for color 0 or arg2
	 * otherwise, and the other slot filled from gameController.dices. Continuous rendering is
	 * stopped first, because no die is moving any more.
	 */
	FlingSpinner.OnFinishListener rollOverListener = new FlingSpinner.OnFinishListener() {
		@Override 
		public void onFinished(int value) { 
			AppLog.d("GL20_RENDER", "onDiceRollOver"); 
			setContinuousRender(false);  
			Message willroll = Message.obtain();  
			willroll.what = 5;  
			if (Desc.getCurrentColor() == 0) {  
				willroll.arg1 = value;  
				willroll.arg2 = gameController.dices[1];  
			} else {  
				willroll.arg2 = value;  
				willroll.arg1 = gameController.dices[0];  
			}
			mHandler.sendMessageDelayed(willroll, 100);  
		}
	};
	/**
	 * Calling updateRenderMode here keeps animating dice that were already moving before the view
	 * was attached.
	 */
	public void setGLView(GameViewGL gameViewGL) {
		glView = gameViewGL;  
		updateRenderMode();  
	}
	/**
	 * Throws both dice. The starting corners match state 1 of showRotatedDice, and each landing
	 * point is given sideways jitter. BoardRenderer.screenWidth / 8 must be positive, because
	 * Random.nextInt throws for a bound of zero or less.
	 */
	public void throwDicesWithValues(int coord1, int coord2) { 
		AppLog.d("GL20_RENDER", "throwDicesWithValues " + coord1 + "," + coord2 + "   color:" + Desc.getCurrentColor());
		setContinuousRender(true);
		int x1;
		int y1;
		int x2;
		int y2;
		if ((Desc.isWhiteTurn() && !gameController.isReversed()) || (Desc.isBlackTurn() && gameController.isReversed())) {
			x1 = BoardRenderer.screenWidth - BoardRenderer.cellSize - (int) dice1.getScreenHeight();
			y1 = BoardRenderer.screenHeight - (int) dice1.getScreenHeight() / 2;
			x2 = BoardRenderer.screenWidth - BoardRenderer.cellSize - (int) dice1.getScreenHeight() / 2;
			y2 = BoardRenderer.screenHeight - (int) dice1.getScreenHeight(); 
		} else {
			x1 = (int) dice2.getScreenHeight() / 2;
			y1 = BoardRenderer.screenHeight - (int) dice1.getScreenHeight();
			x2 = (int) dice2.getScreenHeight();
			y2 = BoardRenderer.screenHeight - (int) dice1.getScreenHeight() / 2;
		}
		if (isFlipped()) {
			y2 = BoardRenderer.screenHeight - y2;
			y1 = BoardRenderer.screenHeight - y1;
		}
		int ex = BoardRenderer.screenWidth / 8;
		// With width 1280 (ex 160), board width 1200 and height 720, ry1 falls in 120..279 and is
		// raised to at least 196. ry2 falls in 320..479 and must be at least ry1 + 120, so the
		// dice never overlap. The mirrored side adds 600 to both.
		int ry1 = Math.max(mRandomizer.nextInt(ex) - ex / 2 + BoardRenderer.getBoardWidth() / 6, BoardRenderer.screenHeight * 3 / 11);
		int ey1 = BoardRenderer.screenHeight / 2;
		int ry2 = Math.max(mRandomizer.nextInt(ex) - ex / 2 + BoardRenderer.getBoardWidth() / 3, ry1 + BoardRenderer.screenHeight / 6);
		int ey2 = BoardRenderer.screenHeight / 2;

		if ((Desc.isWhiteTurn() && !gameController.isReversed()) || (Desc.isBlackTurn() && gameController.isReversed())) {
			ry1 += BoardRenderer.getBoardWidth() / 2;
			ry2 += BoardRenderer.getBoardWidth() / 2;
		}
		// Only dice1 carries the listener, so one message reports both values. Both values are
		// stored before either swipe starts.
		diceValuesListener.setValues(coord1, coord2);
		synchronized (diceLock) {
			dice1.setListener(diceValuesListener);
			dice2.setListener(null);
			dice1.startSwipe(x1, y1, ry1, ey1, coord1);
			dice2.startSwipe(x2, y2, ry2, ey2, coord2);
		}
	}    
	@SuppressLint("NewApi")
	@Override
	public void onDrawFrame(GL10 unused) {
		// The board sprite is drawn even without a controller, so the board shows before a game is
		// attached.
		super.onDrawFrame(unused);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		boardSprite.draw(viewMatrix, projectionMatrix);
		if(gameController == null){
			return;
		}
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		// Desc.lock is held for the rest of the frame so that the counts, the rotated arrays and
		// the off counts stay consistent. An exception is printed, the rest of the frame is
		// skipped, and the lock is always released in finally.
		Desc.lock.lock();  
		try {
		quadBatch.setVertexCount(0);
		int hideIndex = 0;
		int[] blackArray;
		int[] whiteArray;
		boolean reversed = gameController.isReversed();
		// On a reversed board, rotateBoards refreshes Desc.rotatedWhites and rotatedBlacks before
		// they are read.
		if (reversed) {
			Desc.rotateBoards();
			whiteArray = Desc.rotatedWhites;
			blackArray = Desc.rotatedBlacks;
		} else {
			whiteArray = Desc.getWhites();
			blackArray = Desc.getBlacks();
		}
		// while a checker is selected without dragging, its column is laid out with one more checker
		if (BoardAnimator.selected && !BoardAnimator.dragged) {
			// Cells are numbered 1..24, so a hideIndex of 0 matches no cell.
			hideIndex = reversed ? Desc.flipPosition(BoardAnimator.selectedCell) : BoardAnimator.selectedCell;
		}
		// Stacks taller than this are compressed. With height 720 and cellSize 64 the limit is
		// 288, so 4 checkers keep a step of 64, while 6 checkers use (288 - 64) / 5 = 44.
		int maxChipHeight = (int)(BoardRenderer.screenHeight / 2.5);
		// Cells 1..12 form the bottom row, stacking upward from this Y. The screenWidth/35 minus
		// screenHeight/35 term shifts the base with the aspect ratio.
		int offsetY = BoardRenderer.screenHeight - BoardRenderer.cellSize / 2 + (BoardRenderer.screenWidth / 35 - BoardRenderer.screenHeight / 35);
		// i counts whites in chipBatch1 and k counts blacks in chipBatch2. The shadow batch uses k
		// + i as one running index for both colours.
		int i = 0;
		int k = 0;
		for (int cellCounter = 1; cellCounter <= 12; cellCounter++) {
			int blacksAtCell = blackArray[cellCounter - 1];
			int whitesAtCell = whiteArray[cellCounter - 1];
			if (blacksAtCell > 0) {
				int modifiedCount = (cellCounter == hideIndex && Desc.isBlackTurn()) ? blacksAtCell + 1 : blacksAtCell;
				int shiftY = BoardRenderer.cellSize * modifiedCount <= maxChipHeight ? BoardRenderer.cellSize
						: (maxChipHeight - BoardRenderer.cellSize) / (modifiedCount - 1);
				int cellX = BoardRenderer.getColumnX(cellCounter);
				for (int c = 0; c < modifiedCount; c++) {
					int cellY = offsetY - BoardRenderer.cellSize / 2 - shiftY * c;
					quadBatch.setVertex(k + i, cellX, cellY);
					chipBatch2.putVertex(k, cellX, cellY, -1 + 0.05f);
					k++;
				}
			}
			if (whitesAtCell > 0) {
				int modifiedCount = (cellCounter == hideIndex && Desc.isWhiteTurn()) ? whitesAtCell + 1 : whitesAtCell;
				int shiftY = BoardRenderer.cellSize * modifiedCount <= maxChipHeight ? BoardRenderer.cellSize
						: (maxChipHeight - BoardRenderer.cellSize) / (modifiedCount - 1);
				int cellX = BoardRenderer.getColumnX(cellCounter);
				for (int c = 0; c < modifiedCount; c++) {
					int cellY = offsetY - BoardRenderer.cellSize / 2 - shiftY * c;
					quadBatch.setVertex(k + i, cellX, cellY);
					chipBatch1.putVertex(i, cellX, cellY, -1 + 0.05f);
					i++;
				}
			}
		}
		// Cells 13..24 form the top row and stack downward from this Y, mirroring the bottom row.
		offsetY = BoardRenderer.cellSize / 2 - (BoardRenderer.screenWidth / 35 - BoardRenderer.screenHeight / 35);
		for (int cellCounter = 13; cellCounter <= 24; cellCounter++) {
			int blacksAtCell = blackArray[cellCounter - 1];
			int whitesAtCell = whiteArray[cellCounter - 1];
			if (blacksAtCell > 0) {
				int modifiedCount = (cellCounter == hideIndex && Desc.isBlackTurn()) ? blacksAtCell + 1 : blacksAtCell;
				int shiftY = BoardRenderer.cellSize * modifiedCount <= maxChipHeight ? BoardRenderer.cellSize
						: (maxChipHeight - BoardRenderer.cellSize)
						/ (modifiedCount - 1);
				int cellX = BoardRenderer.getColumnX(cellCounter);
				for (int c = 0; c < modifiedCount; c++) {
					int cellY = offsetY + BoardRenderer.cellSize / 2
							+ shiftY * c;
					quadBatch.setVertex(k + i, cellX, cellY);
					chipBatch2.putVertex(k, cellX, cellY, -1 + 0.05f);
					k++;
				}
			}
			if (whitesAtCell > 0) {
				int modifiedCount = (cellCounter == hideIndex && Desc.isWhiteTurn()) ? whitesAtCell + 1
						: whitesAtCell;
				int shiftY = BoardRenderer.cellSize * modifiedCount <= maxChipHeight ? BoardRenderer.cellSize
						: (maxChipHeight - BoardRenderer.cellSize)
								/ (modifiedCount - 1);
				int cellX = BoardRenderer.getColumnX(cellCounter);
				for (int c = 0; c < modifiedCount; c++) {
					int cellY = offsetY + BoardRenderer.cellSize / 2 + shiftY
							* c;
					quadBatch.setVertex(k + i, cellX, cellY);
					chipBatch1.putVertex(i, cellX, cellY, -1 + 0.05f);
					++i;
				}
			}
		}		
		// The counts are set only after both rows are filled, because putVertex writes by index
		// and the batch draws only the first count entries.
		chipBatch1.setCount(i);
		chipBatch2.setCount(k);
		quadBatch.setVertexCount(i + k);
		// one more checker of the current side at the middle of the right edge
		SpriteBatch batch;
		// Color 0 uses chipBatch1, the white checkers, and any other colour uses chipBatch2.
		if (Desc.getCurrentColor() == 0) {
			batch = chipBatch1;
		} else {
			batch = chipBatch2;
		}
		int label = batch.getCount();
		// This extra checker is placed with depth 1f, while board checkers use -0.95f, presumably
		// so it draws above them.
		batch.putVertex(label, 
				BoardRenderer.screenWidth 
					- BoardRenderer.cellSize / 2, 
				BoardRenderer.screenHeight / 2,
				1f);
		batch.setCount(label + 1);
		
		label = quadBatch.getVertexCount();
		quadBatch.setVertex(label, 
				BoardRenderer.screenWidth 
					- BoardRenderer.cellSize / 2f, 
				BoardRenderer.screenHeight / 2f);
		quadBatch.setVertexCount(label + 1);
		int right = BoardRenderer.screenWidth
				- BoardRenderer.cellSize / 2;
		
		// Borne-off piles sit at the right edge. The pile at the top stacks downward from Y 3 and
		// belongs to black on a normal board or white on a reversed one. The other colour stacks
		// upward from the bottom. Both use the same height limit of screenHeight / 2.5.
		if (gameController.isReversed()) {
			batch = chipBatch1;
			k = Desc.whiteOff;
		} else {
			batch = chipBatch2;
			k = Desc.blackOff;
		}
		if (k > 0) {
			int shiftY = BoardRenderer.cellSize * k <= BoardRenderer.screenHeight / 2.5 ? BoardRenderer.cellSize
					: (int) ((BoardRenderer.screenHeight / 2.5 - BoardRenderer.cellSize) / (k - 1));
			label = batch.getCount();
			for (int add = 0; add < k; ++add) {
				batch.putVertex(label + add, right, 3 + shiftY * add + BoardRenderer.cellSize / 2, 0);			
			}
			batch.setCount(label + k);
		}
		
		if (gameController.isReversed()) {
			batch = chipBatch2;
			k = Desc.blackOff;
		} else {
			batch = chipBatch1;
			k = Desc.whiteOff;
		}
		if (k > 0) {
			int shiftY = BoardRenderer.cellSize * k <= BoardRenderer.screenHeight / 2.5 ? BoardRenderer.cellSize
					: (int) ((BoardRenderer.screenHeight / 2.5 - BoardRenderer.cellSize) / (k - 1));
			label = batch.getCount();
			for (int add = 0; add < k; ++add) {
				batch.putVertex(label + add, right, BoardRenderer.screenHeight
						- BoardRenderer.cellSize / 2 - 3 - shiftY
						* add, 0);
			}
			batch.setCount(label + k);
		}
		// A checker in flight gets a shadow here, and finishFishkaRun is called on the controller
		// while the animation is visible.
		if (AnimationState.visible) {
			gameController.finishFishkaRun();
			quadBatch.setVertex(quadBatch.getVertexCount(),
					AnimationState.x, AnimationState.y);
			quadBatch.setVertexCount(quadBatch.getVertexCount() + 1);
		}
		if (shadowEnabled) {
			quadBatch.draw();
		}
		chipBatch1.draw(mvpMatrix);
		chipBatch2.draw(mvpMatrix);
		// Dice state 4 together with gameState 1 is the only case that applies the dimming and the
		// doubles layout. Any other combination draws both dice once with their current alpha.
		synchronized (diceLock) {
			int[] dices = gameController.dices;
			boolean condition1 = gameController.gameState == 1;
			boolean condition2 = dice1.getState() == 4;
			boolean condition3 = dice2.getState() == 4;
			boolean doublesDrawn = false;
			if (condition1 && condition2 && condition3) {
				// A value of 0 means the die has no value yet, so the value is taken from the
				// controller's dices.
				if (dice1.getValue() == 0)
					dice1.setValue(dices[0]);
				if (dice2.getValue() == 0)
					dice2.setValue(dices[1]);
				boolean equal = dice1.getValue() == dice2.getValue();
				// The shadows of the checkers were drawn already, so the batch is emptied and
				// reused for the dice shadows. For doubles, four copies are offset by screenHeight
				// / 7, which is about 102 for a height of 720. Copies are matched to dices[3],
				// [2], [1] and [0] from left to right.
				if (equal) {
					// doubles: each die is drawn twice, shifted sideways
					quadBatch.setVertexCount(0);
					int coff = BoardRenderer.screenHeight / 7;
					addDiceQuad(dice1, -coff, dices[3]);
					addDiceQuad(dice1, 0, dices[2]);		
					addDiceQuad(dice2, 0, dices[1]);
					addDiceQuad(dice2, coff, dices[0]);
					if (quadBatch.getVertexCount() > 0) {
						quadBatch.draw();
					}
					// The unshifted copy of each die is drawn last, so its stored X ends back at
					// the base position for the next frame.
					int xBase = dice1.getPositionX();
					placeDice(dice1, xBase - coff, dices[3]);
					placeDice(dice1, xBase, dices[2]);
					xBase = dice2.getPositionX();
					placeDice(dice2, xBase + coff, dices[0]);
					placeDice(dice2, xBase, dices[1]);
					doublesDrawn = true;
				} else {
					// For different values, a die is half transparent once its entry in dices no
					// longer equals its value.
					dice1.color[3] = (dice1.getValue() == dices[0]) ?  1 : 0.5f;
					dice2.color[3] = (dice2.getValue() == dices[1]) ?  1 : 0.5f;
				}
			}
			if (!doublesDrawn) {
				quadBatch.setVertexCount(0);
				addDiceQuad(dice1, 0, dices[0]);
				addDiceQuad(dice2, 0, dices[1]);
				if (quadBatch.getVertexCount() > 0) {
					quadBatch.draw();
				}
				dice1.draw(viewMatrix, projectionMatrix); 
				dice2.draw(viewMatrix, projectionMatrix);
			}
		}
		diceButton.setRightAligned(gameController.isReversed());
		diceButton.draw(viewMatrix, projectionMatrix);
		// Hints and selection feedback appear only while moves can be dragged in state 1.
		if (gameController.gameState == 1 && gameController.availableToDrag) {
			reversed = gameController.isReversed();
			if (gameController.isHintsEnabled()) {
				int index = 0;
				if (BoardAnimator.selected) {
					// A destination of 0 stands for bearing off and gets the corner marker. Other
					// destinations get a marker one cellSize beyond the top of the stack. For
					// cells 1..12 that is upward, and for cells 13..24 downward. Counts are read
					// at the unflipped index, and the column is found from the flipped one.
					for (Integer possibleMove : BoardAnimator.getHighlightedPositions()) {
						if (possibleMove == 0) {
							addMarker(index++);
							continue;
						}
						int position = reversed ? Desc.flipPosition(possibleMove) : possibleMove;
						int cx = BoardRenderer.getColumnX(position);
						int whites = Desc.getWhiteAt(possibleMove - 1);
						int blacks = Desc.getBlackAt(possibleMove - 1);
						int surface = Math.max(whites, blacks);
						int size = BoardRenderer.getSlotY(position, surface)
								+ (position > 12 ? 1 : -1)
								* BoardRenderer.cellSize;
						markerBatch.putVertex(index, cx, size, 0);
						index++;
					}
				} else {
					for (Integer possibleMove : Desc.getAllDestinations()) {
						if (possibleMove == 0) {
							addMarker(index++);
							continue;
						}
						int position = reversed ? Desc.flipPosition(possibleMove) : possibleMove;
						int cx = BoardRenderer.getColumnX(position);
						int whites = Desc.getWhiteAt(possibleMove - 1);
						int blacks = Desc.getBlackAt(possibleMove - 1);
						int surface = Math.max(whites, blacks);
						int size = BoardRenderer.getSlotY(position, surface)
								+ (position > 12 ? 1 : -1)
								* BoardRenderer.cellSize;
						markerBatch.putVertex(index, cx, size, 0);
						index++;
					}
				}
				markerBatch.setCount(index);
				markerBatch.draw(mvpMatrix);
			}
			if(BoardAnimator.selected){
				SpriteBatch targetBatch;
				if (Desc.getCurrentColor() == 0) { //static or dragging scenario
					targetBatch = chipBatch1;
				} else {
					targetBatch = chipBatch2;
				}
				// While dragging, the cell under the finger is found among cell rects 1..24. It is
				// animated as allowed or not from the highlighted set, mapped back to unflipped
				// numbering on a reversed board.
				if(BoardAnimator.dragged) {
					int x = BoardAnimator.x;
					int y = BoardAnimator.y;
					if(gameController.isHintsEnabled()) {
						final int NULL_INDEX = 0;
						int cellIdx = NULL_INDEX;
						for (int cellNumber = 1 /*cells from 1 to 24*/; cellNumber < 25; cellNumber++) {
							RectF cell = boardRenderer.getCells()[cellNumber];
							if(cell.contains(x, y)){
								cellIdx = cellNumber;
								break;
							}						
						}
						if(cellIdx > NULL_INDEX) {
							boolean allowed = BoardAnimator.isHighlighted(gameController.isReversed()
									? Desc.flipPosition(cellIdx) : cellIdx);
							boardRenderer.animatePiece(cellIdx, allowed, viewMatrix, projectionMatrix);
						
						}else{
							// Over the bear-off zone (the right zone when mirrored, otherwise the
							// left), a single available move shows the green arrow and anything
							// else shows the red cross. Both are drawn only while
							// Desc.isBearOffPossible().
							if (isMirrored()) {
								if (BoardRenderer.rightZoneRect.contains(x, y) && Desc.isBearOffPossible()) {
									if(Desc.hasSingleMove(BoardAnimator.selectedCell)){
										layoutGreenArrow();
									}else{
										positionCross();
									}
								}
							}
							if (!isMirrored()) {
								if (BoardRenderer.leftZoneRect.contains(x, y) && Desc.isBearOffPossible()) {
									if(Desc.hasSingleMove(BoardAnimator.selectedCell)){
										layoutGreenArrow();
									}else{
										positionCross();
									}
								}
							}
						}
					}
				} else {
					if(gameController.isHintsEnabled()){
						// Without dragging, every cell the selected checker can reach is animated
						// as allowed, and the arrow shows when its only move is a bear-off.
						for (int cellNumber = 1 /*cells from 1 to 24*/; cellNumber < 25; cellNumber++) {
							if (Desc.hasMove(BoardAnimator.selectedCell, cellNumber)) {
								int animIndex = cellNumber;
								if(gameController.isReversed()) {
									animIndex = Desc.flipPosition(cellNumber);
								}
								boardRenderer.animatePiece(animIndex, true, viewMatrix, projectionMatrix);
							}
						}
						if (Desc.getCurrentColor() == 0 && Desc.isBearOffPossible()) {
							if (Desc.hasSingleMove(BoardAnimator.selectedCell)) {
								layoutGreenArrow();
							}
						}
						if (Desc.getCurrentColor() == 1 && Desc.isBearOffPossible()) {
							if (Desc.hasSingleMove(BoardAnimator.selectedCell)) {
								layoutGreenArrow();
							}
						}
					}
				}
				// The batch was already drawn this frame, so index 0 can be overwritten to draw
				// just the selected checker. A dragged checker is enlarged to 1.5 cells at the
				// finger. Otherwise it is lifted to the slot above the stack, with the glow cursor
				// behind it unless glowEnabled is set. The batch alpha is reset to cellSize
				// afterwards.
				if(BoardAnimator.dragged){
					targetBatch.setAlpha(3 * BoardRenderer.cellSize / 2);
					targetBatch.putVertex(0, BoardAnimator.x, BoardAnimator.y, 0);
				}else{
					int orientedIndex = gameController.isReversed() 
					? Desc.flipPosition(BoardAnimator.selectedCell) 
					: BoardAnimator.selectedCell;
					int maxCheckers = Math.max(Desc.getBlackAt(BoardAnimator.selectedCell - 1), Desc.getWhiteAt(BoardAnimator.selectedCell - 1));
					int cx = BoardRenderer.getColumnX(orientedIndex);
					int cy = BoardRenderer.getSlotY(orientedIndex, maxCheckers + 1);
					if(BoardAnimator.glowEnabled == false){
						cursorSprite.setPosition(cx, cy);
						cursorSprite.draw(viewMatrix, projectionMatrix);
					}
					targetBatch.putVertex(0, cx, cy, 0);
				}
				targetBatch.setCount(1);
				targetBatch.draw(mvpMatrix);
				targetBatch.setAlpha(BoardRenderer.cellSize);
				
			}
		}
		// The checker in flight is drawn last, from the batch of its AnimationState colour, so it
		// appears over the dice and hints.
		if (AnimationState.visible) {
			SpriteBatch targetBatch;
			if(AnimationState.color == 0) { //static or dragging scenario
				targetBatch = chipBatch1;
			} else {
				targetBatch = chipBatch2;
			}
			targetBatch.putVertex(0, (int)AnimationState.x, (int)AnimationState.y, 0);
			targetBatch.setCount(1);
			targetBatch.draw(mvpMatrix);
		}
		} catch (Exception io) {
			io.printStackTrace();
		}finally {
			Desc.lock.unlock();  
		}
	}
	@Override 
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		super.onSurfaceChanged(unused, width, height);
		mWidth = width;  
		mHeight = height;
		buttonEnabled = AppSettings.getInstance().isDiceButtonEnabled();  
		if (!buttonEnabled) {  
			if (diceButton.isVisible() && gameController != null) {  
				if (gameController.gameState == 0  
						|| gameController.gameState == 1) {  
					diceButton.hide();  
					gameController.onGameBegin();  
				}  
			}  
		}  
		shadowEnabled = AppSettings.getInstance().isShadowEnabled();
		for (GlShape renderable : renderables) {
			renderable.setScreenSize(width, height);
		}
		// The board bitmap is rendered once per size change and uploaded to the board sprite at
		// depth -1, behind the other shapes.
		boardRenderer = BackgroundManager.getInstance().getBackground(width, height);
		boardRenderer.selectCell(mainProgram);
		Bitmap renderResult = boardRenderer.renderToBitmap();
		boardRenderer.setScreenSize(width, height);
		boardRenderer.update();
		boardSprite.uploadBitmap(renderResult, width, height, false);
		boardSprite.translateZ(-1f);
		
		chipBatch1.setViewSize(width, height);
		chipBatch2.setViewSize(width, height);
		markerBatch.setViewSize(width, height);
		quadBatch.setScreenSize(width, height);
		chipBatch1.setAlpha(BoardRenderer.cellSize);
		chipBatch2.setAlpha(BoardRenderer.cellSize);
		chipBatch1.resetProgress();
		chipBatch2.resetProgress();		
		// Dice are scaled to a tenth of the surface width, for example 128 pixels on a surface
		// 1280 wide.
		int diceSize = width / 10;
		Bitmap resDice = BitmapFactory.decodeResource(mContext.getResources(), settingsValues.iconRes);
		diceTexture = new GLTexture(resDice, true);
		synchronized(diceLock){
			dice1.setTexture(diceTexture);
			dice2.setTexture(diceTexture);
			dice1.setScale(diceSize, mHeight);
			dice2.setScale(diceSize, mHeight);
		}
		// Marker size is 32, or two thirds of cellSize when cells are smaller than 32. For
		// example, a cellSize of 24 gives 16.
		int alpha = 32 > BoardRenderer.cellSize ? 2 * BoardRenderer.cellSize / 3 : 32;
		markerBatch.setAlpha(alpha);

		ButtonSprite diceBtn = diceButton;
		Resources resources = mContext.getResources();
		// Button textures from the previous surface size are destroyed before new ones are made.
		// Both bitmaps are copied into power-of-two sized bitmaps computed from the pressed image,
		// and each source bitmap is recycled right after copying.
		if (diceBtn.pressedTexture != null) {
			diceBtn.pressedTexture.destroy();
		}
		if (diceBtn.activeTexture != null) {
			diceBtn.activeTexture.destroy();
		}
		int diceBtnSize = (int) resources.getDimension(R.dimen.game_dice_button_size);
		diceBtn.setSize(diceBtnSize, diceBtnSize);
		Bitmap resource = BitmapFactory.decodeResource(resources, R.drawable.button_dice_press);
		int rw = resource.getWidth();
		int rh = resource.getHeight();
		int nextPow2 = BoardRenderer.nextPowerOfTwo(rw);
		int nextPow2H = BoardRenderer.nextPowerOfTwo(rh);
		diceBtn.updateScale(rw, rh, nextPow2, nextPow2H);
		Bitmap scaled = ButtonSprite.copyToBitmap(resource, nextPow2, nextPow2H);
		diceBtn.pressedTexture = new GLTexture(scaled);
		resource.recycle();
		resource = BitmapFactory.decodeResource(resources, R.drawable.button_dice_unpress);
		scaled = ButtonSprite.copyToBitmap(resource, nextPow2, nextPow2H);
		diceBtn.activeTexture = new GLTexture(scaled);
		resource.recycle();
		// The depth offsets give the board -1, the button 2 and the glow cursor 3.
		diceBtn.translateZ(2f);
		cursorSprite.uploadPaddedBitmap(
				BoardRenderer.createGlowBitmap(), 
				BoardRenderer.glowSize, 
				BoardRenderer.glowSize);
		cursorSprite.setSize(BoardRenderer.glowSize, BoardRenderer.glowSize);
		cursorSprite.color[3] = 1f;
		cursorSprite.translateZ(3f);
		crossSprite.loadTexture(mContext.getResources(), R.drawable.redacross);
		arrowSprite.loadTexture(mContext.getResources(), R.drawable.greenarrow);
		arrowSprite.color[3] = 0.5f;
		// The controller is told to reset its view state only after all sizes and textures above
		// are ready.
		if(gameController != null){
			gameController.onAfterReset();
		}
	}
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// Runs before any sizing. It uploads the die mesh buffers, links every shape to
		// mainProgram and initialises the batches against this renderer.
		super.onSurfaceCreated(unused, config);
		textureLoader.uploadBuffers();
		for (GlShape renderable : renderables) {
			renderable.linkProgram(mainProgram);
		}
		chipBatch1.initialize(this);
		chipBatch2.initialize(this);
		markerBatch.initialize(this);
		quadBatch.setup(this);
	}
	/**
	 * Places both dice at rest without animation and turns them to show the given values. The
	 * landing points are those of throwDicesWithValues without jitter. With a board width of 1200
	 * and height 720, X is 200 and 400 at mid-height, shifted by 600 for color 0 on a normal board
	 * or color 1 on a reversed one.
	 */
	public void positionDices(int color, int coord1, int coord2) {
		int x1; 
		int y1; 
		int x2; 
		int y2; 
		x1 = Math.max(BoardRenderer.getBoardWidth() / 6, BoardRenderer.screenHeight * 3 / 11); 
		y1 = BoardRenderer.screenHeight / 2; 
		x2 = Math.max(BoardRenderer.getBoardWidth() / 3, x1 + BoardRenderer.screenHeight / 6);  
		y2 = BoardRenderer.screenHeight / 2;   
		if ((color == 0 && !gameController.isReversed()) || (color == 1 && gameController.isReversed())) {
			x1 += BoardRenderer.getBoardWidth() / 2;  
			x2 += BoardRenderer.getBoardWidth() / 2;  
		} 
		synchronized(diceLock){
			dice1.setPosition(x1, y1);
			dice1.alignToModel(coord1);
			dice2.setPosition(x2, y2);
			dice2.alignToModel(coord2);
		}
	}
	/**
	 * Each die's state is stored under a fixed key that restoreDiceState reads back.
	 */
	public void saveDiceState(Bundle outState) {
		synchronized(diceLock){
			outState.putBundle("dice 1 bundle", dice1.saveState());
			outState.putBundle("dice 2 bundle", dice2.saveState());
		}
	}
	/**
	 * Listeners are attached before the state is restored. In state 0 either die may report
	 * through rollOverListener. Otherwise only dice1 reports, through diceValuesListener. A die
	 * still moving after the restore refreshes the stored values from the dice themselves and
	 * resumes continuous rendering.
	 */
	public void restoreDiceState(Bundle savedInstanceState) {
		synchronized(diceLock){
			if(gameController.gameState == 0) {  
				dice1.setListener(rollOverListener);  
				dice2.setListener(rollOverListener);  
			} else {  
				dice1.setListener(diceValuesListener);  
			}  
			if (savedInstanceState.containsKey("dice 1 bundle")) {
				dice1.restoreState(savedInstanceState.getBundle("dice 1 bundle"));
			}
			if (savedInstanceState.containsKey("dice 2 bundle")) {
				dice2.restoreState(savedInstanceState.getBundle("dice 2 bundle"));
			}	
			if(dice1.isMoving() || dice2.isMoving()) {
				diceValuesListener.setValues(dice1.getValue(), dice2.getValue());
				updateRenderMode();	
			}
		}
	}
	/**
	 * Reports both dice values at once when dice1 finishes. The values come from setValues, and
	 * the argument passed to onFinished is ignored. The message uses what 5 with a delay of 100
	 * ms, and continuous rendering is stopped before it is posted.
	 */
	public final class DiceValuesListener implements FlingSpinner.OnFinishListener {
		private int dice1Value;  
		private int dice2Value;  
		@Override  
		public void onFinished(int value) {  
			AppLog.d("GL20_RENDER", "onDicesFinish:" + dice1Value + "," + dice2Value);  
			setContinuousRender(false);  
			Message willroll = Message.obtain();  
			willroll.arg1 = dice1Value;  
			willroll.arg2 = dice2Value;  
			willroll.what = 5;  
			mHandler.sendMessageDelayed(willroll, 100);  
		}  
		public void setValues(int coord1, int coord2) {  
			dice1Value = coord1;  
			dice2Value = coord2;  
		}  
	}
	
}
