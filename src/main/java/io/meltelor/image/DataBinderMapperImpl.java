/*
 * Supplies the data-binding lookups for this package and chains to the base adapters mapper
 * through collectDependencies. Both getDataBinder overloads use tagRequiredIds only to demand a
 * view tag, then return null. getLayoutId and convertBrIdToString are plain reads of the static
 * tables in the nested classes.
 */
package io.meltelor.image;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps a layout id to a flag, where a positive value means the root view must carry a tag. The
   * static block leaves it empty, so get returns the default 0 for every id and neither tag check
   * can throw.
   */
  private static final SparseIntArray tagRequiredIds;

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(1);
    mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return mappers;
  }

  @Override
  public String convertBrIdToString(int brId) {
    // SparseArray.get returns null for a missing key, so any id other than 0, the only entry,
    // yields null.
    return BrIdNames.idNames.get(brId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if(tagRequiredIds.get(layoutId) > 0) {
      if(view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer index = LayoutIds.layoutIdMap.get(tag);
    // An unknown tag gives 0, the same result as a null tag, so callers cannot tell the two cases
    // apart.
    return index != null ? index : 0;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns before the tag check, so views[0] is never read out of range.
    if(views == null || views.length == 0) {
      return null;
    }
    if(tagRequiredIds.get(layoutId) > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  static {
    tagRequiredIds = new SparseIntArray(0);
  }

  private static class LayoutIds {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(0);
  }

  private static class BrIdNames {
    static final SparseArray<String> idNames = new SparseArray<String>(1);
    static {
      idNames.put(0, "_all");
    }
  }
}
