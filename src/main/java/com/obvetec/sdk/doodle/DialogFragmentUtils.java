/*
 * Shows and hides DialogFragments by fragment tag. Showing first dismisses any fragment already
 * registered under that tag, then sets the given arguments and shows the new dialog. The Fragment
 * and activity overloads use the dialog's canonical class name as the tag, so repeated shows of
 * one class replace each other.
 */
package com.obvetec.sdk.doodle;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class DialogFragmentUtils {

  public static final String KEY_HOST_FROM = "host_from";

  public static void showDialog(Fragment parentFragment, DialogFragment dialogFragment, Bundle extras) {
    // The child manager makes the parent fragment the dialog's owner.
    showDialog(parentFragment.getChildFragmentManager(), dialogFragment, extras, dialogFragment.getClass().getCanonicalName());
  }

  public static void showDialog(AppCompatActivity activity, DialogFragment dialogFragment, Bundle extras) {
    showDialog(activity.getSupportFragmentManager(), dialogFragment, extras, dialogFragment.getClass().getCanonicalName());
  }

  public static void showDialog(FragmentManager fragmentManager, DialogFragment dialogFragment, Bundle extras, String tag) {
    // The cast assumes whatever is registered under this tag is a DialogFragment; any other
    // fragment type would throw ClassCastException.
    DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
    if (dialog != null) {
      dialog.dismiss();
    }
    dialogFragment.setArguments(extras);
    dialogFragment.show(fragmentManager, tag);
  }

  public static void hideDialog(AppCompatActivity activity, String tag) {
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public static Window getWindow(DialogFragment dialogFragment) {
    Dialog dialog = dialogFragment.getDialog();
    // The dialog is null until the fragment has created it, so callers get null then.
    if (dialog != null) {
      return dialog.getWindow();
    }
    return null;
  }

}
