/*
 * Data-binding base class for the homework rating dialog layout. It holds the views that carry
 * ids: two buttons, a text input, a level rating view and six quick-comment tags. It also holds
 * two bindable variables, the view model and the click proxy. The static inflate and bind methods
 * all end in ViewDataBinding helpers with R.layout.dialog_homework_rate, and the variants without
 * a component use DataBindingUtil's default component. The variable setters are abstract, so the
 * subclass decides how setting a variable marks the binding dirty and schedules a rebind.
 */
package com.obvetec.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.viewmodel.HomeworkRateViewModel;
import com.obvetec.school.module.work_study.widget.LevelRateView;
import com.obvetec.school.module.work_study.widget.LimitInputEdit;
import com.obvetec.school.module.work_study.widget.dialog.HomeworkRateDialog;

public abstract class DialogHomeworkRateBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnCompleteRate;

  @NonNull
  public final LimitInputEdit lieRateContent;

  @NonNull
  public final LevelRateView lrvLevelRate;

  @NonNull
  public final TextView tvRateTag1;

  @NonNull
  public final TextView tvRateTag2;

  @NonNull
  public final TextView tvRateTag3;

  @NonNull
  public final TextView tvRateTag4;

  @NonNull
  public final TextView tvRateTag5;

  @NonNull
  public final TextView tvRateTag6;

  /**
   * Written only through setVm in the subclass. getVm returns the value last set, or null before
   * any set.
   */
  @Bindable
  protected HomeworkRateViewModel mVm;

  /**
   * Receives every click from the dialog's views. Each click checks it for null, so clicks made
   * before setClick are ignored.
   */
  @Bindable
  protected HomeworkRateDialog.HomeworkRateProxyClick mClick;

  protected DialogHomeworkRateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancel, TextView btnCompleteRate, LimitInputEdit lieRateContent,
      LevelRateView lrvLevelRate, TextView tvRateTag1, TextView tvRateTag2, TextView tvRateTag3,
      TextView tvRateTag4, TextView tvRateTag5, TextView tvRateTag6) {
    // The third argument is the count of observable fields that the binding watches; the generated
    // implementation passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnCompleteRate = btnCompleteRate;
    this.lieRateContent = lieRateContent;
    this.lrvLevelRate = lrvLevelRate;
    this.tvRateTag1 = tvRateTag1;
    this.tvRateTag2 = tvRateTag2;
    this.tvRateTag3 = tvRateTag3;
    this.tvRateTag4 = tvRateTag4;
    this.tvRateTag5 = tvRateTag5;
    this.tvRateTag6 = tvRateTag6;
  }

  public abstract void setVm(@Nullable HomeworkRateViewModel vm);

  @Nullable
  public HomeworkRateViewModel getVm() {
    return mVm;
  }

  public abstract void setClick(@Nullable HomeworkRateDialog.HomeworkRateProxyClick Click);

  @Nullable
  public HomeworkRateDialog.HomeworkRateProxyClick getClick() {
    return mClick;
  }

  @NonNull
  public static DialogHomeworkRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. When attachToRoot is true, the inflated layout is
    // added to root as well as returned.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup, boolean, DataBindingComponent)}
   */
  @NonNull
  @Deprecated
  public static DialogHomeworkRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed dialog_homework_rate layout and returns its binding; the
    // caller only chooses the parent and the component.
    return ViewDataBinding.<DialogHomeworkRateBinding>inflateInternal(inflater, R.layout.dialog_homework_rate, root, attachToRoot, component);
  }

  @NonNull
  public static DialogHomeworkRateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component and no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup, boolean, DataBindingComponent)}
   */
  @NonNull
  @Deprecated
  public static DialogHomeworkRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so a parent's layout parameters are not
    // applied to the root view.
    return ViewDataBinding.<DialogHomeworkRateBinding>inflateInternal(inflater, R.layout.dialog_homework_rate, null, false, component);
  }

  public static DialogHomeworkRateBinding bind(@NonNull View view) {
    // Binds an already inflated view with the default component rather than inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use {@link DataBindingUtil#bind(View, DataBindingComponent)}
   */
  @Deprecated
  public static DialogHomeworkRateBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view's layout is dialog_homework_rate, since that layout id is
    // what is passed in.
    return (DialogHomeworkRateBinding)bind(component, view, R.layout.dialog_homework_rate);
  }
}
