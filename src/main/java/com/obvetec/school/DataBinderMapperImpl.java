/*
 * Turns inflated views of three layouts into their generated binding classes. A layout resource id
 * is first mapped through INTERNAL_LAYOUT_ID_LOOKUP to a small internal number. The root view's
 * tag is then checked against the expected layout tag before the matching binding is built. The
 * reverse tables map a tag string back to a layout id and a BR number back to its property name.
 * collectDependencies lists the mappers of libraries whose layouts this one does not cover.
 */
package com.obvetec.school;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvetec.school.databinding.DialogHomeworkRateBindingImpl;
import com.obvetec.school.databinding.FragmentAttendLocationBindingImpl;
import com.obvetec.school.databinding.LayoutLevelRateBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 because SparseIntArray.get returns 0 for an unknown key, which
   * getDataBinder treats as a layout it does not handle.
   */
  private static final int LAYOUT_DIALOGHOMEWORKRATE = 1;

  private static final int LAYOUT_FRAGMENTATTENDLOCATION = 2;

  private static final int LAYOUT_LAYOUTLEVELRATE = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_homework_rate, LAYOUT_DIALOGHOMEWORKRATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_attend_location, LAYOUT_FRAGMENTATTENDLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_level_rate, LAYOUT_LAYOUTLEVELRATE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout id not put in the table gives 0 here, so the method skips to returning
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be matched, so it throws instead of returning
      // null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGHOMEWORKRATE: {
          // Only this exact tag is accepted; any other tag on a view of this layout throws.
          if ("layout/dialog_homework_rate_0".equals(tag)) {
            return new DialogHomeworkRateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_homework_rate is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATTENDLOCATION: {
          if ("layout/fragment_attend_location_0".equals(tag)) {
            return new FragmentAttendLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_attend_location is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLEVELRATE: {
          if ("layout/layout_level_rate_0".equals(tag)) {
            return new LayoutLevelRateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_level_rate is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // With no views there is nothing to bind, so the result is null rather than an exception.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // None of the three layouts has a case here, so after the tag check this overload returns
      // null for them as well.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 stands for no layout, both for a null tag and for a tag missing from the table.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for an id other than 0, 1 or 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.obvetec.school.base.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // Entries mirror the constants in BR, so these numbers must stay in step with them.
      sKeys.put(0, "_all");
      sKeys.put(1, "click");
      sKeys.put(2, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      // The keys are the same tag strings getDataBinder checks, mapped back to their layout
      // resources.
      sKeys.put("layout/dialog_homework_rate_0", R.layout.dialog_homework_rate);
      sKeys.put("layout/fragment_attend_location_0", R.layout.fragment_attend_location);
      sKeys.put("layout/layout_level_rate_0", R.layout.layout_level_rate);
    }
  }
}
