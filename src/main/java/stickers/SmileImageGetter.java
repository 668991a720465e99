/*
 * Turns image sources named in HTML text into drawables, as a process-wide singleton. init must
 * create the instance first, because until then getInstance returns null. A source is checked as a
 * special tag, then against StickerRegistry, then against the tier names of the AppUtils size
 * values. The first non-zero resource id wins.
 */
package stickers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

import config.GameConfig;
import app.join.AppUtils;
import org.zalvario.games.longnards.R;

public class SmileImageGetter implements Html.ImageGetter {
   Resources resources;
   private static SmileImageGetter instance;

   private SmileImageGetter(Resources r) {
      this.resources = r;
   }

   public static void init(Resources r) {
      instance = new SmileImageGetter(r);
   }

   public static SmileImageGetter getInstance() {
      return instance;
   }

   public Drawable getDrawable(String source) {
      int resource = 0;
      if ("<HighLeague>".equals(source)) {
         resource = R.drawable.avatar_high_league;
      } else {
         resource = StickerRegistry.getResourceId(source);
      }

      // A resource id of 0 means nothing has matched yet. Tier names are compared ignoring case,
      // and the first matching size ends the search.
      if (resource == 0) {
         GameConfig.getInstance();
         int[] values;
         int count = (values = AppUtils.getSizeValues()).length;

         for(int index = 0; index < count; ++index) {
            int size = values[index];
            if (AppUtils.getTierName(size).equalsIgnoreCase(source)) {
               resource = AppUtils.getIconResId(size);
               break;
            }
         }
      }

      if (resource == 0) {
         // A source that none of the three lookups matches yields null rather than an exception.
         return null;
      } else {
         Drawable d = this.resources.getDrawable(resource);
         // Bounds must be set for the drawable to take up space when drawn inside text, and using
         // the intrinsic size keeps the image at its natural dimensions.
         d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
         return d;
      }
   }
}
