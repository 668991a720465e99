/*
 * Makes a button that locks itself for a set number of seconds after each click and shows the
 * seconds left as its text. performClick runs the normal click handling first, then disables the
 * button and posts a Runnable to the view's Handler. That Runnable counts the shared
 * remainingSeconds down once per second and posts itself again until the count reaches zero.
 * countDownSec defaults to 5 in init, and setCountDownSec changes it for later clicks.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import org.zalvario.games.longnards.AppLog;

public class CountdownButton extends Button {

    private int countDownSec;
    private int remainingSeconds;
    private Handler mHandler;

    public CountdownButton(Context context) {
        super(context);
        init();

    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The Handler is built on the thread running the constructor, normally the UI thread, so the
     * posted ticks can touch the view directly.
     */
    private void init() {
        mHandler = new Handler();
        countDownSec = 5;
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * With the default 5 the text reads "5", then "4" through "1" one second apart, and after five
     * seconds the button is enabled again with empty text. A count of 0 or less shows that number
     * and re-enables after one second.
     */
    @Override
    public boolean performClick() {
        AppLog.debug("CountdownButton", "performClick");
        boolean performClick = super.performClick();
        // The click listener has already run by this point, so the lock only blocks later taps.
        setEnabled(false);
        remainingSeconds = countDownSec;
        setText(String.valueOf(countDownSec));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remainingSeconds--;
                // Comparing with <= rather than == ends the chain even if the start value was zero
                // or negative.
                if (remainingSeconds <= 0) {
                    setEnabled(true);
                    setText("");
                } else {
                    Log.d("CountdownButton", "mCountDownSec:" + remainingSeconds);
                    setText(String.valueOf(remainingSeconds));
                    // The tick reposts itself only while time remains, so the chain stops on its
                    // own once the button is re-enabled.
                    mHandler.postDelayed(this, 1000);
                    invalidate();
                }

            }
        }, 1000);
        return performClick;
    }

    public void setCountDownSec(int countDownSec) {
        this.countDownSec = countDownSec;
    }
}
