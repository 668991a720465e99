// Stand-in for com.adserver.adview.AdServerViewCore (the AdServer/mOcean banner SDK, jar-only):
// the base view and its download callback.
package com.adserver.adview;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AdServerViewCore extends FrameLayout {
    AdServerViewCore(Context context) {
        super(context);
    }

    public interface OnAdDownload {
        void begin(AdServerView adView);

        void end(AdServerView adView);

        void error(AdServerView adView, String error);
    }
}
