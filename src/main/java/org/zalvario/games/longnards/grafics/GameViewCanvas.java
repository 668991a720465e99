/*
 * Draws the board, checkers, dice, drag highlights, hint button, achievement banner and messages,
 * routes touches, and runs dice animations. The constructor lays out and loads the shared static
 * BoardRenderer and DiceRenderer and adds a SlideMenu, and onSizeChanged repeats the layout for
 * the real size and picks the board background. onDraw reads the controller's state plus the
 * static BoardAnimator fields on every frame. A dice throw starts a MoveAnimator on a worker
 * thread that posts to WeakCanvasHandler; that handler repaints and, for message 5, hands the dice
 * values to the controller. Achievements wait in a set and are shown one at a time for five
 * seconds, with invalidateRunnable repainting every 60 ms meanwhile.
 */
package org.zalvario.games.longnards.grafics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.animation.MoveAnimator;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.engine.TurnClock;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.view.SlideMenu;

/**
 * обеспечивает отображение игры
 */
public class GameViewCanvas extends FrameLayout implements BoardView {
	/**
	 * onResume resets this to false; while it is true, onDraw skips the hint glows and the drag
	 * highlight.
	 */
	public boolean paused = false;

	private GameController controller;

	/**
	 * Assigned only in onSizeChanged; onDraw uses it for the highlighted cell and the hint pieces.
	 */
	private org.zalvario.games.longnards.grafics.board.BoardView boardRenderer;
	private Resources resources;
	private SlideMenu slideMenu;
	
	/**
	 * Null while no dice animation runs; otherwise the MoveAnimator's count, which saveState
	 * stores and applyDiceResult clears.
	 */
	private Integer diceCount;
	private MoveAnimator diceThread;

	private String bottomMessage;
	private Point messagePosition;
	/**
	 * Null whenever the dice-button setting is off; applySettings creates or drops it.
	 */
	private DiceButton hintOverlay;
	private boolean hintsEnabled;
	
	/**
	 * Being a set, a duplicate achievement is shown once; display order is the set's iteration
	 * order.
	 */
	private Set<Achievement> pendingAchievements = new HashSet<Achievement>();
	/**
	 * Zero means no banner is showing; otherwise the uptime in ms when the current banner began.
	 */
	private long achieveStartTime;
	private String achievementText;
	private String centerMessage;
	private Drawable achievementIcon;
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();
	
	
	public GameViewCanvas(Context context, AttributeSet attrs) {
		this(context);
	}
	
	/**
	 * Layout is computed from the full display first; onSizeChanged redoes it with the view's
	 * actual size.
	 */
	@SuppressLint("NewApi")
	public GameViewCanvas(Context context) {
		super(context);
		
		setBackgroundColor(Color.BLACK);
		
		resources = getResources();
		
		BoardRenderer.updateLayout(
        		resources.getDisplayMetrics().widthPixels, 
        		resources.getDisplayMetrics().heightPixels, context);
		BoardRenderer.loadBitmaps(context);
		DiceRenderer.loadFrames(resources);
		
		// BoardAnimator state is static and outlives views, so a new view starts with no selected
		// checker.
		BoardAnimator.selected = false;
        
        if (Build.VERSION.SDK_INT >= 11) 
        	setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        applySettings();
        
        // A FrameLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
      
        slideMenu = new SlideMenu(getContext());
        addView(slideMenu);
        
		messagePosition = new Point();
	}
	
	/**
	 * Takes one achievement out of the set and starts its banner clock and the 60 ms repaint loop;
	 * with an empty set it zeroes the clock, which stops the loop. Removing queued callbacks first
	 * keeps two loops from running at once.
	 */
	private void showNextAchievement() {
		if (pendingAchievements.isEmpty()) {
			achieveStartTime = 0;
		} else {
			Iterator<Achievement> i = pendingAchievements.iterator();
			Achievement achievement = i.next();
			achievementText = getResources().getString(R.string.new_achievement) + ":" + achievement.getName();
			i.remove();
			achieveStartTime = SystemClock.uptimeMillis();
			achievementIcon = resources.getDrawable(achievement.getIconRes());
			
			getHandler().removeCallbacks(invalidateRunnable);
			postDelayed(invalidateRunnable, 60);
			AppUtils.playSound(getContext(), R.raw.achieve);
		}
	}
	
	/**
	 * передаёт ход контроллеру
	 */
	Runnable updateRunnable = new Runnable() {
        public void run() {
          tickController();
        }
    };
	

	/**
	 * Shared by updateRunnable and by the hint button's release in onTouchEvent.
	 */
	private void tickController() {
        if (controller != null)
        	controller.onGameBegin();
	}
    
    /**
     * On API 11 and later the runnable's run() executes on the shared thread pool; otherwise on a
     * new thread.
     */
    private static void startTask(Runnable runnable) {
    	if (Build.VERSION.SDK_INT >= 11)
    		AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    	else
    		new Thread(runnable).start();
    }
	
	/**
	 * Holds the view weakly so the animator thread does not keep it alive. Message 5 repaints and
	 * passes arg1 and arg2 as the dice values to applyDiceResult; messages 0 and 7 only repaint;
	 * others are ignored.
	 */
	public static final class WeakCanvasHandler extends Handler {

		private WeakReference<GameViewCanvas> canvasRef;

		public WeakCanvasHandler(GameViewCanvas canvas) {
			super();
			canvasRef = new WeakReference<GameViewCanvas>(canvas);
		}

		@Override
		public final void handleMessage(Message msg) {
			final GameViewCanvas canvas = canvasRef.get();

			if (canvas != null) {
				try {
					switch (msg.what) {
					case 5:
						canvas.invalidate();
						canvas.applyDiceResult(msg.arg1, msg.arg2);
						break;
					case 0:
					case 7:
						canvas.invalidate();
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}
    
    /**
     * Clearing diceCount first means a later saveState no longer records an animation in progress.
     */
    public final void applyDiceResult(int d0, int d1) {
    	diceCount = null;
        controller.onDicesThrowEnded(d0, d1);
    }
      

    /**
     * If the button is switched off while it waits in state 1 during game state 0 or 1, it is
     * released and onGameBegin is called, which pressing the button would otherwise have done.
     * That check must run before the overlay is dropped below.
     */
    private void applySettings() {
        hintsEnabled = AppSettings.getInstance().isDiceButtonEnabled();
        
        if (hintsEnabled && hintOverlay == null)
        	hintOverlay = new DiceButton(getResources());
        
        if (!hintsEnabled && hintOverlay != null && hintOverlay.getState() == 1 
            && controller != null && (controller.gameState == 0 || controller.gameState == 1)) {
        	hintOverlay.setReleased();
        	controller.onGameBegin();
        }
        
        if (!hintsEnabled) {
        	hintOverlay = null;
        }
    }
    
    /**
     * Banner length in ms: one second grow, three seconds steady, one second shrink.
     */
    private static final long TOTAL_ACHIEVEMENT_TIME = 5000;
    
    /**
     * Keeps repainting every 60 ms while a banner is active; showNextAchievement zeroes the clock
     * when the queue empties, ending the loop.
     */
    Runnable invalidateRunnable = new Runnable() {
		
		@Override
		public void run() {
			invalidate();
			if (achieveStartTime > 0) {
				postDelayed(invalidateRunnable, 60);
			}
		}
	};
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

       		boolean isFlipped = controller != null ? controller.isFlipped() : false;
        	
        	if (controller != null) {
        		int state = controller.gameState;
        	}
        	
        	// Layers are drawn back to front: checkers, dice, hints and drag highlight, names and
        	// clock, hint button, banner or message, center text, pointer.
        	BoardRenderer.drawCheckers(canvas, isFlipped);
            BoardRenderer.drawLetter(canvas);
            
            if (controller != null) {
	            DiceRenderer.drawDice(canvas, controller.dices, controller.gameState);
	            // Drag feedback is shown only in game state 1 when the controller allows dragging
	            // and the view is not paused.
	            if (controller.gameState == 1 && controller.availableToDrag && !paused) {
					if (controller.isHintsEnabled())
	            		BoardRenderer.drawGlows(canvas, controller.dices, isFlipped);
	            
		            if (BoardAnimator.selected) {
						// Floating index указка
						if (BoardAnimator.dragged) {
		                	// Cell numbers are in board terms, so they are mirrored before being
		                	// mapped to screen coordinates on a flipped board.
		                	int drawnIndex = isFlipped ? Desc.flipPosition(BoardAnimator.selectedCell) : BoardAnimator.selectedCell;
							boardRenderer.highlightCell(canvas, drawnIndex, BoardAnimator.x, BoardAnimator.y, isFlipped);
		                	if (controller.isHintsEnabled())
		                		BoardRenderer.drawRejectMarks(canvas, BoardAnimator.x, BoardAnimator.y, isFlipped);
		                } else {
		                	if (controller.isHintsEnabled()) {
		                		// Position 0 is never mirrored, unlike the other highlighted
		                		// positions.
		                		for (Integer i : BoardAnimator.getHighlightedPositions())
								boardRenderer.drawPiece(isFlipped && i != 0 ? Desc.flipPosition(i) : i, true, canvas);
		                		BoardRenderer.drawMoveHintIfAllowed(canvas, isFlipped);
		                	}
		                }
		                BoardAnimator.drawHighlight(canvas, isFlipped);
	                }
	            }
	            
	            // Player names, and the clock when enabled, appear only for game type 2.
	            if (controller.gameType == 2) {
	            	BoardRenderer.drawPlayerNames(canvas);
		            
		            if (TurnClock.clockEnabled) {
		            	BoardRenderer.drawPlayerInfo(canvas);
		            }
	            }
	            
	            
	            if (hintsEnabled && hintOverlay != null) {
	            	hintOverlay.draw(canvas, controller.isFlipped());
	            }
	            
	            // Negative once the banner has ended, and also when achieveStartTime is 0, since
	            // uptime then exceeds 5000.
	            float timeLeft = (achieveStartTime + TOTAL_ACHIEVEMENT_TIME) - SystemClock.uptimeMillis();
	            
	            // Example: timeLeft 4500 is in the first second, so p = 1 - (4500 - 4000) / 1000 =
	            // 0.5; 2500 gives 1; 500 gives 0.5, shrinking toward 0.
	            if (timeLeft > 0 && timeLeft < TOTAL_ACHIEVEMENT_TIME) {
	            	float p = 1;
	            	if (timeLeft < 1000) {
	            		p = timeLeft / 1000;
	            	} else if (timeLeft < TOTAL_ACHIEVEMENT_TIME - 1000) {
	            		p = 1;
	            	} else {
	            		p = 1 - (timeLeft - 1000 - 3000) / 1000;
	            	}

	            	float scale = interpolator.getInterpolation(p);
	            	BoardRenderer.drawLabelWithBackground(messagePosition, achievementIcon, achievementText, scale, canvas);
	            } else {
	            	// The bottom message replaces the banner; if a banner just expired, the next
	            	// queued one starts here.
	            	BoardRenderer.drawShadowText(messagePosition, bottomMessage, 1, canvas);
	            	
	            	if (achieveStartTime > 0)
	            		showNextAchievement();
	            }
	            
	            if (!TextUtils.isEmpty(centerMessage)) {
	            	BoardRenderer.drawCenterText(centerMessage, canvas);
	            }
	            
	            AnimationState.drawPointer(canvas);
            }
    }
    
    @Override
    public void onResume() {
    	paused = false;
    	// Bitmaps and dice frames are reloaded and settings reapplied, so a setting changed while
    	// away takes effect.
    	DiceRenderer.loadFrames(getResources());
    	BoardRenderer.loadBitmaps(getContext());
    	applySettings();
    }
    
    @Override
    public final void onStop() {
    	
    }
    
    /**
     * Example: a 800 x 480 view puts the message at (400, 360); h / 4 * 3 uses integer division.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
       	BoardRenderer.updateLayout(w, h, getContext().getApplicationContext());
    	super.onSizeChanged(w, h, oldw, oldh);
       	BoardRenderer.loadBitmaps(getContext());
       	boardRenderer = BackgroundManager.getInstance().getBackground(w, h);
       	
       	AppUtils.setBackground(this, boardRenderer.getBoardDrawable());
       	
       	messagePosition.set(w / 2, h / 4 * 3);
       	
       	invalidate();
    }

    /**
     * @see View#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
      
        // An open slide menu is closed, yet the same touch still goes on to the hint button and
        // controller.
        boolean result = true;
        
    	if (slideMenu.isOpen()) {
            slideMenu.close(true);
		}

        if (hintsEnabled && hintOverlay != null) {
	        // Down inside the button while it is in state 1 presses it and consumes the event.
	        if (e.getAction() == MotionEvent.ACTION_DOWN && hintOverlay.getState() == 1 && hintOverlay.containsPoint((int)e.getX(), (int)e.getY())) {
	        	hintOverlay.setPressed();
	        	invalidate();
	        	return true;
	        }
	        
	        // Moving out of a pressed button returns it to active, so a later up does nothing.
	        if (e.getAction() == MotionEvent.ACTION_MOVE && hintOverlay.getState() == 2 && !hintOverlay.containsPoint((int)e.getX(), (int)e.getY())) {
	        	hintOverlay.setActive();
	        	invalidate();
	        	return true;
	        }
	        
        	// Up inside a pressed button releases it and calls onGameBegin; up outside only
        	// reverts it.
        	if (e.getAction() == MotionEvent.ACTION_UP && hintOverlay.getState() == 2) {
        		if (hintOverlay.containsPoint((int)e.getX(), (int)e.getY())) {
        			hintOverlay.setReleased();
        			tickController();
        		}
        		else {
        			hintOverlay.setActive();
        		}
        		invalidate();
            	return true;
            }
        	
        	if (e.getAction() == MotionEvent.ACTION_CANCEL && hintOverlay.getState() == 2) {
        		hintOverlay.setActive();
        		invalidate();
        		return true;
        	}
        }
        
        // Every touch the hint button did not consume goes to the controller; without a controller
        // it is reported as unhandled.
        result = controller != null ? controller.onTouchEvent(e) : false;
        
        return result;
    }

    @Override
	public final void showToast(int resId) {
    	if (AppUtils.popupsEnabled) {
    		Toast toast = Toast.makeText(getContext(), resources.getString(resId), Toast.LENGTH_SHORT);
        	toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
    	}
    }

    @Override
	public final void refresh() {
		invalidate();
	}

	/**
	 * Dice values reach the controller before any animation. In game state 0 only the mover's die
	 * is thrown (d0 for color 0, else d1); in state 1 both dice are animated with count 2.
	 */
	@Override
	public final void playMove(int color, int d0, int d1) {
		controller.onDiceValuesSet(d0, d1);
		if (controller.gameState == 0) {
            throwDice(color, color != 0 ? d1 : d0);
		} else if (controller.gameState == 1) {
            diceThread = new MoveAnimator(2, new WeakCanvasHandler(GameViewCanvas.this), color, controller.isFlipped(), d0, d1);
            startTask(diceThread);
			diceCount = diceThread.count;
        }
	}

	/**
	 * Drops the controller, animator and background so the view holds no game objects after this.
	 */
	@Override
	public final void onIdle() {
		AppLog.debug("MEMERY", this + " destruct");

		controller = null;
		diceThread = null;
		updateRunnable = null;

		AppUtils.setBackground(this, null);
	}

	@Override
	public final void onClearSelection() {
		
	}

	@Override
	public final SlideMenu getSlideMenu() {
		return slideMenu;
	}

	/**
	 * hintOverlay is null when the button setting is off, so this must only be called with the
	 * setting on.
	 */
	@Override
	public final void activateHint() {
		hintOverlay.setActive();
		invalidate();
	}

	@Override
	public final void resetHint() {
		if (hintOverlay != null)
			hintOverlay.setReleased();
	}

	/**
	 * Repaints only when the text changes: the reference check covers null to null, equals covers
	 * equal strings, so setting "a" twice repaints once.
	 */
	@Override
	public void setBottomMessage(String bottomMessage) {
		if (bottomMessage != this.bottomMessage && (bottomMessage == null || !bottomMessage.equals(this.bottomMessage))) {
			this.bottomMessage = bottomMessage;
			invalidate();
		}
	}
	
	@Override
	public void setCenterMessage(String message) {
		if (message != centerMessage && (message == null || !message.equals(centerMessage))) {
			centerMessage = message;
			invalidate();
		}
	}

	/**
	 * onAfterReset runs later on this thread's looper, after this call returns, and reads
	 * whichever controller the field holds at that time.
	 */
	@Override
	public void setController(GameController controller) {
		this.controller = controller;
		
		new Handler().post( new Runnable() {
			public void run() {
				GameViewCanvas.this.controller.onAfterReset();
			}
		});
	}

	/**
	 * Color 0 animates with count 1 and writes the die into slot 0; otherwise count -1 and slot 1.
	 * The other slot keeps its current value.
	 */
	@Override
	public final void throwDice(int color, int d) {
		AppLog.debug("APAI", "throwDice color:" + color + " d:" + d);
		
		if (color == 0) {
            diceThread = new MoveAnimator(1, new WeakCanvasHandler(this), 0, controller.isFlipped(), d, 0);
            controller.onDiceValuesSet(d, controller.dices[1]);
        } else {
            diceThread = new MoveAnimator(-1, new WeakCanvasHandler(this), 1, controller.isFlipped(), 0, d);
            controller.onDiceValuesSet(controller.dices[0], d);
        }
		
		startTask(diceThread);
		diceCount = diceThread.count;
	}

	@Override
	public final View getView() {
		return this;
	}
	
	/**
	 * Only a running dice animation is saved: it is interrupted and its count stored under "canvas
	 * dices" / "dices count".
	 */
	@Override
	public final void saveState(Bundle bundle) {
		AppLog.debug("GameController", "saveToBundle view " + diceCount);
		if (diceCount != null) {
			if (diceThread != null && diceThread.isAlive()) { 
				AppLog.debug("GameController", "mDiceAnimationThread.interrupt");
				diceThread.interrupt();
			}
			
			Bundle saved = new Bundle();
			saved.putInt("dices count", diceCount);
			bundle.putBundle("canvas dices", saved);
		}
	}
	
	/**
	 * Starts a banner at once only when none is showing; otherwise onDraw picks the next one when
	 * the current banner ends.
	 */
	@Override
	public final void queueAchievements(List<Achievement> achievements) {
		pendingAchievements.addAll(achievements);
		
		if (achieveStartTime + TOTAL_ACHIEVEMENT_TIME < SystemClock.uptimeMillis()) {
			showNextAchievement();
		}
	}
	
	/**
	 * Restarts the saved dice animation with the current color and the controller's dice, so the
	 * controller must already be set.
	 */
	@Override
	public final void restoreState(Bundle bundle) {
		if (bundle.containsKey("canvas dices")) {
			int count = bundle.getBundle("canvas dices").getInt("dices count");
			AppLog.debug("GameController", "startDiceAnimation"); 
			diceThread = new MoveAnimator(count, new WeakCanvasHandler(this), Desc.getCurrentColor(), controller.isFlipped(), controller.dices[0], controller.dices[1]);
			startTask(diceThread);
			diceCount = diceThread.count;
		}
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onDestroy() {

	}

	/**
	 * Rebuilds the dice look for the chosen texture and colors, then repaints.
	 */
	@Override
	public void setBoardTheme(int texture, int color1, int color2) {
		DiceRenderer.initRoll(texture, color1, color2);
		invalidate();
	}

	@Override
	public final void onFishkaAnimStart() {
		invalidate();
	}

	@Override
	public final void onFishkaAnimEnd() {
		invalidate();
	}
}
