/*
 * Wraps a FrameLayout as the view-binding root; getRoot returns rootView, which must be assigned
 * before use.
 */
package com.fensaren.module_common.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutScreen2Binding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
