// Stand-in for com.todddavies.components.progressbar.ProgressWheel (Todd Davies' ProgressWheel,
// only on JitPack): a plain view that remembers whether it spins.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private boolean spinning;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }
}
