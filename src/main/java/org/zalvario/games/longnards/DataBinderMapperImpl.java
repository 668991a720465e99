/*
 * Tells the Android data binding runtime which generated binding class to build for a given layout
 * and view tag, and names the bindable properties by their integer ids. One layout,
 * offlile_score_info, is known here and is bound by StatsDetailBinding. getDataBinder maps the
 * resource id to a local index and then checks the root view tag before building the binding.
 * getLayoutId and convertBrIdToString answer reverse lookups from the two static tables in the
 * nested classes.
 */
package org.zalvario.games.longnards;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.zalvario.games.longnards.databinding.StatsDetailBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps a layout resource id to a local index starting at 1, since SparseIntArray.get returns 0
   * for any missing key.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.offlile_score_info, 1);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper so its bindings are found alongside this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For R.layout.offlile_score_info this yields 1; for any other id it yields 0 and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal the exact string, so a view inflated from a different layout
          // variant fails with IllegalArgumentException.
          if("layout/offlile_score_info_0".equals(tag)) {
            return new StatsDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for offlile_score_info is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unknown tags map to 0 rather than throwing.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 12 give null, since SparseArray.get returns null for a missing key.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so a known layout given as a view array still returns null once the tag
      // check passes.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  private static class InnerBrLookup {
    /**
     * Index 0 is "_all"; the other names follow in alphabetical order.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(13);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "achieveScore");
      sKeys.put(2, "easyGames");
      sKeys.put(3, "easyKoef");
      sKeys.put(4, "easyScore");
      sKeys.put(5, "gamePrices");
      sKeys.put(6, "hardGames");
      sKeys.put(7, "hardKoef");
      sKeys.put(8, "hardScore");
      sKeys.put(9, "mediumGames");
      sKeys.put(10, "mediumKoef");
      sKeys.put(11, "mediumScore");
      sKeys.put(12, "totalScore");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/offlile_score_info_0", R.layout.offlile_score_info);
    }
  }
}
