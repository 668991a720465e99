/*
 * Resolves image sources in chat HTML to drawables. The league tag maps to a star, and any other
 * source is looked up first as a smile and then as a medal. The first nonzero resource id found is
 * loaded at its natural size. One instance is held statically, and getImageGetter returns null
 * until init has set it.
 */
package org.zalvario.games.longnards.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.badge.MedalHelper;

public final class HtmlImageGetter implements Html.ImageGetter {

    /**
     * Must run before getImageGetter is used; until then getImageGetter returns null. A second
     * call replaces the instance.
     */
    public static void init(Resources r) {
        instance = new HtmlImageGetter(r);
    }

    public static HtmlImageGetter getImageGetter() {
        return instance;
    }

    private static HtmlImageGetter instance;

    Resources mResources;

    private HtmlImageGetter(Resources res) {
        mResources = res;
    }

    @Override
    public final Drawable getDrawable(final String source) {
        int resId;

        if ("<HighLeague>".equals(source)) {
            resId = R.drawable.aa_high_league_star;
        } else {
            resId = SmileRegistry.getSmileResource(source);
        }

        // A zero id means the smile lookup found nothing, so the medal table is tried next. A null
        // from that lookup leaves the id at zero, which ends with a null result.
        if (resId == 0) {
            MedalHelper.getInstance();
            Integer id = MedalHelper.medalDrawableId(source);
            if (null != id) {
                resId = id;
            }
        }
        if (resId == 0) {
            return null;
        }
        // Html draws the drawable inside its bounds, so the bounds are set to the image's
        // intrinsic size.
        Drawable result = mResources.getDrawable(resId);
        result.setBounds(0, 0, result.getIntrinsicWidth(),
                result.getIntrinsicHeight());
        return result;
    }

}
