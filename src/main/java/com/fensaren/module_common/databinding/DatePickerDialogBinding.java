/*
 * Wraps a LinearLayout as the view-binding root; getRoot returns rootView, which callers must
 * assign beforehand.
 */
package com.fensaren.module_common.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DatePickerDialogBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
