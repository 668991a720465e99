/*
 * Slide-out game menu that is shifted left by translationX so that only its holder strip shows
 * while closed; a tap on the holder or a horizontal drag opens it. The constructor inflates the
 * layout and wires every menu button to a SlideMenuListener call followed by closing. It then
 * waits for the first real layout to compute the closed offset. onTouchEvent moves the view with
 * the finger while dragging, and on release animates it either to 0 (open) or to the closed
 * offset, depending on where the finger ended and on fling velocity. The opened flag and the
 * shadow's visibility are kept in step by close(), by the tap path and by the drag-release path.
 */
package org.zalvario.games.longnards.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.RoundedBackgroundDrawable;

/**
 * animate() and setTranslationX() are used throughout, and both need this API level or newer.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class SlideMenu extends LinearLayout {

    /**
     * Curve for the fixed 300 ms tap and close() animations; drag releases use
     * decelerateInterpolator instead.
     */
    private Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();

    public interface SlideMenuListener {
        public void sync();

        public void exit();

        public void newGame();

        public void cancel();

        public void giveUp();

        public void report();

        public void showStatistic();

        public void openSettings();
        
        public void onDragStart();

        public void onDragEnd();
    }

    /**
     * holder is the strip left visible when closed and the area where a gesture must start; body
     * gets the rounded background; shadow is shown while the menu is open or being dragged.
     */
    private View holder;
    private View body;
    
    private View shadow;

    /**
     * Minimum horizontal finger travel, in pixels, before a touch counts as a drag.
     */
    private float touchSlop;
    
    private SlideMenuListener listener;

    /**
     * Translation that hides all but the holder; it stays 0, the open position, until the first
     * layout where body has a non-zero size sets it.
     */
    private float closedTranslationX;

    public SlideMenu(Context context) {
        super(context);
        init();
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
    	
    	ViewConfiguration cfg = ViewConfiguration.get(getContext());
    	touchSlop = cfg.getScaledTouchSlop();
    	
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        setLayoutParams(params);
        setOrientation(LinearLayout.HORIZONTAL);

        // inflate attaches the layout's views as children of this menu, so the findViewById calls
        // below find them here.
        inflate(getContext(), R.layout.game_slide_menu, this);

        holder = findViewById(R.id.game_slide_menu_holder);
        body = findViewById(R.id.game_slide_menu_body);
        shadow = findViewById(R.id.game_slide_menu_shadow);
        
        // A tracker exists from the start; each ACTION_DOWN obtains a new one and each release
        // recycles it.
        velocityTracker = VelocityTracker.obtain();

        AppUtils.setBackground(body, new RoundedBackgroundDrawable(getResources()));

        // Widths are 0 until laid out, so the closed offset is computed in a layout callback. The
        // listener removes itself after the first pass where body has a size, so later layouts do
        // not snap the menu shut again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
        	@SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {

                if (body.getWidth() != 0 && body.getHeight() != 0) {
                	getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Example: a menu 400 px wide with a 40 px holder gives -362, leaving the
                    // rightmost 38 px of the menu to the right of its laid-out left edge.
                    closedTranslationX = -getWidth() + holder.getWidth() - 2;
                    close(true);
                }
            }
        });

        // Each button calls its listener method only when a listener is set, then slides the menu
        // closed.
        findViewById(R.id.slide_menu_button_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.cancel();
                close(true);
            }
        });

        findViewById(R.id.slide_menu_button_new_game).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.newGame();
                close(true);
            }
        });

        findViewById(R.id.slide_menu_button_statistic).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.showStatistic();
                close(true);
            }
        });

        findViewById(R.id.slide_menu_button_settings).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.openSettings();
                close(true);
            }
        });

        findViewById(R.id.slide_menu_button_report).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other buttons, report jumps to closed without animation, and does so
                // before the listener is called.
                close(false);
                if (listener != null)
                    listener.report();
            }
        });

        findViewById(R.id.slide_menu_button_exit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.exit();
                close(true);
            }
        });

        findViewById(R.id.slide_menu_button_sync).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.sync();
                close(true);
            }
        });
        
        findViewById(R.id.slide_menu_button_giveup).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                	listener.giveUp();
                close(true);
            }
        });
    }

    public final void hideNewGameButton() {
        findViewById(R.id.slide_menu_button_new_game).setVisibility(View.GONE);
    }

    /**
     * Меню сетевой игры: новую игру из меню не начать.
     */
    public final void setup() {
        hideNewGameButton();
    }

    /**
     * Clears opened and hides the shadow at once even when animated; the animated close takes 300
     * ms.
     */
    public final void close(boolean animated) {
        opened = false;
        shadow.setVisibility(View.INVISIBLE);

        if (animated) {
            animate().setInterpolator(INTERPOLATOR).setDuration(300).translationX(closedTranslationX);
        } else {
            setTranslationX(closedTranslationX);
        }
    }

    /**
     * downX and downY hold the raw screen position of the last ACTION_DOWN; only downX is read,
     * because only horizontal drags are handled.
     */
    private int downX;
    private int downY;
    private VelocityTracker velocityTracker;
    private boolean opened;
    
    private boolean dragging;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // Raw screen x is not affected by this view's own translation, so it stays stable while
        // the menu moves under the finger.
        int x = (int) event.getRawX();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                
            	// Returning false on ACTION_DOWN declines the whole gesture, so the later events
            	// of a touch that started outside the holder are not delivered here.
            	if (isTouchOutsideHolder(event)) {
                    return false;
                }
            	
            	downX = x;
            	downY = (int) event.getRawY();
                
            	dragging = false;
            	velocityTracker = VelocityTracker.obtain();
            	velocityTracker.addMovement(event);
        
            	break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
				
            	if (dragging) {
            		
            		if (listener != null) {
            			listener.onDragEnd();
            		}
                
            		// computeCurrentVelocity takes a time unit in ms, so v is in pixels per 300
            		// ms, which matches the durations below, capped at 300 ms.
            		final int threashold = 300;
                
            		velocityTracker.computeCurrentVelocity(threashold);
            		float v = velocityTracker.getXVelocity();
            		if (opened) {
                	
            			// The menu stays open when the finger ends in the right third of the menu
            			// width (raw x is compared with the width) and there was no leftward fling
            			// whose speed times three exceeds x. Example: width 600, x 500 and v 200
            			// give (600-500)*300/200 = 150 ms back to 0.
            			if (!(-v * 3 > x) && x >= (getWidth() * 2)/3) {
            				// A v of 0 divides a float by zero, giving Infinity; the int cast
            				// turns that into Integer.MAX_VALUE, which the min below caps at 300.
            				int duration = (v < 0) ? (getWidth() - x) * threashold / getWidth() : (int) ((getWidth() - x) * threashold / v);
            				duration = Math.max(duration, 0);
            				animate().setInterpolator(decelerateInterpolator).setDuration(Math.min(duration, threashold)).translationX(0);
            				shadow.setVisibility(View.VISIBLE);
            				opened = true;
            			} else {
            				// Closing time shrinks as leftward speed grows: x 300 and v -600 give
            				// 300*300/600 = 150 ms. Any v >= 0 divides by zero and ends at the 300
            				// ms cap.
            				int duration = (int) (x * threashold / Math.max(-v, 0));
            				duration = Math.max(Math.min(duration, threashold), 0);
            				animate().setInterpolator(decelerateInterpolator).setDuration(duration).translationX(closedTranslationX);
            				shadow.setVisibility(View.INVISIBLE);
            				opened = false;
            			}
            		} else {
            			// From closed, the menu stays closed when the finger ends in the left
            			// third and a rightward fling times three does not reach the distance to
            			// the right edge; otherwise it opens.
            			if (!(v * 3 >= getWidth() - x) && x <= getWidth()/3) {
                        
            				int duration = (v > 0) ? x * threashold / getWidth() : (int) (x * threashold / -v);
            				duration = Math.max(duration, 0);
            				animate().setInterpolator(decelerateInterpolator).setDuration(Math.min(duration, threashold)).translationX(closedTranslationX);
            				shadow.setVisibility(View.INVISIBLE);
                        
            				opened = false;
            			} else {
            				// Example: width 600, x 400 and v 400 give 200*300/400 = 150 ms to
            				// open.
            				int duration = (int) ((getWidth() - x) * threashold / Math.max(v, 0));
            				duration = Math.max(Math.min(duration, threashold), 0);
            				animate().setInterpolator(decelerateInterpolator).setDuration(duration).translationX(0);
            				shadow.setVisibility(View.VISIBLE);
                        
            				opened = true;
            			}
            		}
            	} else {
	                // A tap without a drag toggles the menu, but only when it is released on the
	                // holder area.
	                if (!isTouchOutsideHolder(event)) {
	                    if (opened) {
	                        close(true);
	                    } else {
	                        shadow.setVisibility(View.VISIBLE);
	                        opened = true;
	                        animate().setInterpolator(INTERPOLATOR).setDuration(300).translationX(0);
	                    }
	                }
            	}
        
            	// The tracker is recycled at each release; the next ACTION_DOWN obtains a new one
            	// before any further addMovement.
            	velocityTracker.recycle();
            	break;
            case MotionEvent.ACTION_MOVE:
                
            	// The shadow appears on any move within an accepted gesture, even before the slop
            	// is passed.
            	if (shadow.getVisibility() != View.VISIBLE) {
            		shadow.setVisibility(View.VISIBLE);
            	}
            	
                velocityTracker.addMovement(event);
                
                // Only horizontal distance decides the drag; once set, dragging stays true until
                // the next ACTION_DOWN.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    if (listener != null)
                    	listener.onDragStart();
                }
                
                if (dragging) {

                    int deltaX = x - downX;

                    // The starting position (0 when open, -width+holder when closed) plus the
                    // finger travel, clamped to that range. Example: width 400, holder 40, closed,
                    // and 100 px to the right give -360 + 100 = -260.
                    int offset = (opened ? 0 : -getWidth() + holder.getWidth()) + deltaX;

                    if (offset <= 0) {
                        if (offset < -getWidth() + holder.getWidth()) {
                            offset = -getWidth() + holder.getWidth();
                        }
                    } else {
                        offset = 0;
                    }
                    setTranslationX(offset);
                }
                break;
        }
        // Returning true keeps the rest of an accepted gesture coming to this view.
        return true;
    }

    /**
     * True only when the touch lies right of the left edge of a holder-wide strip at the menu's
     * translated right end, and also above or below the holder's vertical span. Any touch left of
     * that edge counts as inside. Adding getX() to the local x matches the translation-based edge
     * when the menu's left is 0 in its parent.
     */
    private boolean isTouchOutsideHolder(MotionEvent event) {
        return ((int) (event.getX() + getX())) > getTranslationX() + getWidth() - holder.getWidth() 
                && (event.getY() < holder.getTop() || event.getY() > holder.getBottom());
    }

    public final boolean isOpen() {
        return opened;
    }

    public void setListener(SlideMenuListener listener) {
        this.listener = listener;
    }
}
