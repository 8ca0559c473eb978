/*
 * Holds a ToastUtils max-width layout as the view-binding root; getRoot returns the public
 * rootView field, so it must be assigned first.
 */
package com.fensaren.module_common.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.ToastUtils;

public final class CommonToastViewBinding implements ViewBinding {
  @NonNull
  public ToastUtils.UtilsMaxWidthRelativeLayout rootView;

  @Override
  @NonNull
  public ToastUtils.UtilsMaxWidthRelativeLayout getRoot() {
    return rootView;
  }

}
