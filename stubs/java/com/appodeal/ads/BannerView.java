// Stand-in for com.appodeal.ads.BannerView (Appodeal SDK, not on Maven Central): an empty banner
// view.
package com.appodeal.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }
}
