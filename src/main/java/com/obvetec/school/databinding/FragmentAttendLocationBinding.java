/*
 * Holds typed, non-null references to the twelve views of the fragment_attend_location layout,
 * including a map view, a custom menu view and several text views. The static inflate and bind
 * overloads are the entry points. Those without a component fill in
 * DataBindingUtil.getDefaultComponent() and delegate to the overload that takes one. That overload
 * hands the layout id to ViewDataBinding.inflateInternal or ViewDataBinding.bind. A concrete
 * subclass supplies the looked-up views through the protected constructor, which only stores them.
 */
package com.obvetec.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.amap.api.maps.MapView;
import com.obvetec.school.R;
import com.obvetec.sdk.base.widget.CommonMenuView;

public abstract class FragmentAttendLocationBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CommonMenuView ctDistance;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llBottomBg;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvSelfAddress;

  @NonNull
  public final TextView tvUseLocationAddress;

  /**
   * Each argument is stored unchanged in the field of the same name, so a subclass must pass the
   * views in exactly this parameter order or fields will point at the wrong widgets.
   */
  protected FragmentAttendLocationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, CommonMenuView ctDistance, ImageView ivBack, LinearLayout llBottom,
      LinearLayout llBottomBg, LinearLayout llSearch, MapView mapView, RelativeLayout rlTitle,
      TextView tvAddress, TextView tvSave, TextView tvSelfAddress, TextView tvUseLocationAddress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.ctDistance = ctDistance;
    this.ivBack = ivBack;
    this.llBottom = llBottom;
    this.llBottomBg = llBottomBg;
    this.llSearch = llSearch;
    this.mapView = mapView;
    this.rlTitle = rlTitle;
    this.tvAddress = tvAddress;
    this.tvSave = tvSave;
    this.tvSelfAddress = tvSelfAddress;
    this.tvUseLocationAddress = tvUseLocationAddress;
  }

  public static FragmentAttendLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing the default component keeps this shortcut on the same path as the two-argument
    // overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_attend_location, null, false, component) instead.
   */
  @NonNull
  @Deprecated
  public static FragmentAttendLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false inflates the layout detached, so the caller must add
    // binding.getRoot() to a container itself.
    return ViewDataBinding.<FragmentAttendLocationBinding>inflateInternal(inflater, R.layout.fragment_attend_location, null, false, component);
  }

  public static FragmentAttendLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_attend_location, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentAttendLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is non-null, the inflated layout is added to root as part
    // of inflation.
    return ViewDataBinding.<FragmentAttendLocationBinding>inflateInternal(inflater, R.layout.fragment_attend_location, root, attachToRoot, component);
  }

  public static FragmentAttendLocationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentAttendLocationBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base class which binding to build for the view; the cast relies on
    // the view coming from fragment_attend_location.
    return (FragmentAttendLocationBinding)bind(component, view, R.layout.fragment_attend_location);
  }
}
