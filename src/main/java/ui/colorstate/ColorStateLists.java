/*
 * Builds a selection and press feedback ColorStateList from a base list: two entries on Lollipop
 * or later, ten before. Each colour comes from resolveColorForState, which looks the base list up
 * for one state set and, on Lollipop or later, doubles its alpha up to 255. ColorStateList takes
 * the first entry whose set matches, so the combined sets precede the single ones and
 * StateSet.NOTHING comes last as a catch-all.
 */
package ui.colorstate;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.ColorUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ColorStateLists {

  /**
   * Read once at class load; it chooses both the list shape and whether alpha is doubled.
   */
  public static final boolean LOLLIPOP_OR_LATER =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

  private static final int[] STATE_PRESSED_SET = new int[] {android.R.attr.state_pressed};
  private static final int[] HOVERED_FOCUSED_SET =
      new int[] {android.R.attr.state_hovered, android.R.attr.state_focused};
  private static final int[] FOCUSED_SET = new int[] {android.R.attr.state_focused};
  private static final int[] HOVERED_SET = new int[] {android.R.attr.state_hovered};
  private static final int[] SELECTED_PRESSED_SET =
      new int[] {android.R.attr.state_selected, android.R.attr.state_pressed};
  private static final int[] SELECTED_HOVERED_FOCUSED_SET =
      new int[] {
        android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused
      };
  private static final int[] SELECTED_FOCUSED_SET =
      new int[] {android.R.attr.state_selected, android.R.attr.state_focused};
  private static final int[] SELECTED_HOVERED_SET =
      new int[] {android.R.attr.state_selected, android.R.attr.state_hovered};
  private static final int[] SELECTED_SET = new int[] {android.R.attr.state_selected};

  @ColorInt
  private static int resolveColorForState(
      @Nullable ColorStateList colorStateList, int[] stateSet) {
    // Stays 0, transparent, with a null base list; doubling keeps it 0.
    int color = 0;
    if (colorStateList != null) {
      // When no entry in the base list matches, its default colour is used.
      color = colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
    }

    if (LOLLIPOP_OR_LATER) {
      // Example: alpha 0x40 becomes 0x80; alpha 0x90 would give 0x120 and is capped to 0xFF.
      color = ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 0xFF));
    }
    return color;
  }

  @NonNull
  public static ColorStateList createStateList(@Nullable ColorStateList baseColorStateList) {
    // On Lollipop or later, selected states take the selected+pressed colour and all others the
    // pressed colour. Before that, selection alone maps to 0 after the three selected
    // combinations, and the final NOTHING entry gives 0 to every unmatched state.
    if (LOLLIPOP_OR_LATER) {
      // Create state list for Lollipop or later
      return new ColorStateList(
              new int[][] {SELECTED_SET, StateSet.NOTHING},
              new int[] {
                resolveColorForState(baseColorStateList, SELECTED_PRESSED_SET),
                resolveColorForState(baseColorStateList, STATE_PRESSED_SET)
              });
    }else{
      // Create state list for pre-Lollipop
      return new ColorStateList(
              new int[][] {
                      SELECTED_PRESSED_SET,
                      SELECTED_HOVERED_FOCUSED_SET,
                      SELECTED_FOCUSED_SET,
                      SELECTED_HOVERED_SET,
                      SELECTED_SET,
                      STATE_PRESSED_SET,
                      HOVERED_FOCUSED_SET,
                      FOCUSED_SET,
                      HOVERED_SET,
                      StateSet.NOTHING
              },
              new int[] {
                      resolveColorForState(baseColorStateList, SELECTED_PRESSED_SET),
                      resolveColorForState(baseColorStateList, SELECTED_HOVERED_FOCUSED_SET),
                      resolveColorForState(baseColorStateList, SELECTED_FOCUSED_SET),
                      resolveColorForState(baseColorStateList, SELECTED_HOVERED_SET),
                      0,
                      resolveColorForState(baseColorStateList, STATE_PRESSED_SET),
                      resolveColorForState(baseColorStateList, HOVERED_FOCUSED_SET),
                      resolveColorForState(baseColorStateList, FOCUSED_SET),
                      resolveColorForState(baseColorStateList, HOVERED_SET),
                      0
              });
    }
  }
}
