package org.zalvario.games.longnards;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one of its children (screens) at a time; a horizontal swipe of a quarter of its width moves
 * to the next or previous screen and reports it to the OnScreenSwitchListener.
 */
public class RealViewSwitcher extends FrameLayout {
	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private int currentScreen;
	private float downX;
	private OnScreenSwitchListener listener;

	public RealViewSwitcher(Context context) {
		super(context);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		this.listener = listener;
	}

	public void setCurrentScreen(int screen) {
		// Clamped to the children. With none it is 0, since min gives -1 and max lifts it. A swipe
		// past either end keeps the same screen.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(i == currentScreen ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Hides a new child unless it is the current screen, and re-clamps the index after a
		// removal.
		setCurrentScreen(currentScreen);
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		setCurrentScreen(currentScreen);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			// A quarter of the width in integer pixels; e.g. 480 wide needs a move of more than
			// 120.
			if (Math.abs(dx) > getWidth() / 4) {
				int old = currentScreen;
				// A swipe to the left (dx < 0) goes to the next screen.
				setCurrentScreen(currentScreen + (dx < 0 ? 1 : -1));
				// No callback when clamping kept the screen, e.g. a swipe past the last one.
				if (currentScreen != old && listener != null)
					listener.onScreenSwitched(currentScreen);
			}
		}
		// Consumes every event, so the ACTION_UP of the gesture also arrives here.
		return true;
	}
}
