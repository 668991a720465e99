/*
 * Detects the soft keyboard by watching the decor view's global layout, and pads a given content
 * view while the keyboard covers part of the window. It also offers static helpers for px/dp
 * conversion and hiding the keyboard, plus a status bar height lookup. The listener compares the
 * root view height with the visible display frame. The first difference seen becomes the baseline,
 * and later growth beyond it triggers padding. Registration happens in the constructor and through
 * enable/disable, only on KITKAT and above.
 */
package org.zalvario.games.longnards.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import org.zalvario.games.longnards.L;

public class KeyboardUtil
{
	static String TAG = "KeyboardUtil";
	private View contentView;
	private View decorView;
	/**
	 * -1 means no baseline yet; the first layout callback sets it.
	 */
	private float initialDiff = -1;

	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			Rect r = new Rect();
			decorView.getWindowVisibleDisplayFrame(r);
			// hidden part of the root view in pixels
			int height = decorView.getRootView().getHeight() - (r.bottom - r.top);
			// keyboard is assumed shown when the difference grows by more than 100 px
			float heightDiffDp = height;
			Log.d(TAG, "onGlobalLayout " + r + " heightDiffDp:" + heightDiffDp);
			if(initialDiff == -1)
				initialDiff = heightDiffDp;
			// Example: root 1920 with a first visible frame of 72..1920 gives baseline 72. With
			// the keyboard the frame bottom moves to 1100, so height is 892 and growth is 820.
			if(heightDiffDp - initialDiff > 100)
			{
				// if keyboard is ON, update padding. if padding is ON, do nothing.
				{
					// Padding is applied only while bottom padding is 0, so repeated layouts do
					// not reapply it. Top padding gets the growth (820 in the example) and bottom
					// padding the baseline (72).
					if(contentView.getPaddingBottom() == 0)
					{
						int i = (int) (heightDiffDp - initialDiff);
						contentView.setPadding(0, (int) (heightDiffDp - initialDiff), 0, (int) initialDiff);
						Log.d(TAG, "setPadding(0, 0, 0, " + i + ")");
                        // Logs both views one second after padding is applied.
                        decorView.postDelayed(someRunnable, 1000);
					}
				}

			} else
			{
				// hide padding if keyboard is OFF.
				if(contentView.getPaddingBottom() > 0 || contentView.getPaddingTop() > 0)
				{
					contentView.setPadding(0, 0, 0, 0);
					Log.d(TAG, "setPadding(0, 0, 0, 0)");
				}
			}

		}
	};

    Runnable someRunnable = new Runnable() {

        @Override
        public void run() {

            L.d(TAG, decorView + "  \n " + contentView);

        }
    };

	public KeyboardUtil(Activity act, View contentView)
	{
		this.decorView = act.getWindow().getDecorView();
		this.contentView = contentView;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	public void enable()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	public void disable()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	public static float convertPixelsToDp(float px, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi 480 gives factor 3, so 300 px becomes 100 dp; convertDpToPixel multiplies by
		// the same factor.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static void hideKeyboard(Activity act)
	{
		// Does nothing without an activity or a focused view, since the focused view's window
		// token is what the keyboard is hidden from.
		if(act!=null && act.getCurrentFocus() != null){
			InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
		}
	}

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = decorView.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is absent, leaving the result at 0.
        if (resourceId > 0) {
            result = decorView.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
