/*
 * Holds typed, non-null references to ten views of the layout_level_rate layout: five ImageViews
 * and five LinearLayouts, paired by the letters A to E. The static inflate and bind overloads that
 * take no component supply DataBindingUtil.getDefaultComponent() and delegate to the overload that
 * takes one. That overload passes R.layout.layout_level_rate to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind. A concrete subclass hands in the views it finds through the protected
 * constructor.
 */
package com.obvetec.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvetec.school.R;

public abstract class LayoutLevelRateBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivLevelA;

  @NonNull
  public final ImageView ivLevelB;

  @NonNull
  public final ImageView ivLevelC;

  @NonNull
  public final ImageView ivLevelD;

  @NonNull
  public final ImageView ivLevelE;

  @NonNull
  public final LinearLayout llLevelA;

  @NonNull
  public final LinearLayout llLevelB;

  @NonNull
  public final LinearLayout llLevelC;

  @NonNull
  public final LinearLayout llLevelD;

  @NonNull
  public final LinearLayout llLevelE;

  /**
   * The five images come before the five layouts; a subclass must keep this order, or an ImageView
   * argument would be stored in the wrong letter's field.
   */
  protected LayoutLevelRateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivLevelA, ImageView ivLevelB, ImageView ivLevelC, ImageView ivLevelD,
      ImageView ivLevelE, LinearLayout llLevelA, LinearLayout llLevelB, LinearLayout llLevelC,
      LinearLayout llLevelD, LinearLayout llLevelE) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLevelA = ivLevelA;
    this.ivLevelB = ivLevelB;
    this.ivLevelC = ivLevelC;
    this.ivLevelD = ivLevelD;
    this.ivLevelE = ivLevelE;
    this.llLevelA = llLevelA;
    this.llLevelB = llLevelB;
    this.llLevelC = llLevelC;
    this.llLevelD = llLevelD;
    this.llLevelE = llLevelE;
  }

  public static LayoutLevelRateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component so both entry points share one inflation path.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.layout_level_rate, null, false, component) instead.
   */
  @NonNull
  @Deprecated
  public static LayoutLevelRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached from any parent; the caller must attach binding.getRoot() to a container
    // itself.
    return ViewDataBinding.<LayoutLevelRateBinding>inflateInternal(inflater, R.layout.layout_level_rate, null, false, component);
  }

  public static LayoutLevelRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.layout_level_rate, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static LayoutLevelRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is non-null, the new views are added to root during
    // inflation.
    return ViewDataBinding.<LayoutLevelRateBinding>inflateInternal(inflater, R.layout.layout_level_rate, root, attachToRoot, component);
  }

  public static LayoutLevelRateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static LayoutLevelRateBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding for this view, and the cast assumes the view was inflated
    // from layout_level_rate.
    return (LayoutLevelRateBinding)bind(component, view, R.layout.layout_level_rate);
  }
}
