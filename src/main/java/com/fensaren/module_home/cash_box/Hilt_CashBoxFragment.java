/*
 * Base for CashBoxFragment that ties Hilt injection to the fragment lifecycle. On attach it wraps
 * the host context in a Hilt context wrapper, then asks the lazily built FragmentComponentManager
 * for the component and uses it to inject the concrete subclass once. getContext and
 * onGetLayoutInflater hand out that wrapped context, so lookups and inflated views see the
 * fragment's component. The default ViewModel factory is routed through Hilt as well.
 * initializeContext must run before inject, and the concrete fragment must be a CashBoxFragment
 * for the casts in inject to hold.
 */
package com.fensaren.module_home.cash_box;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.flags.FragmentGetContextFix;

import cashbox.CashBoxFragment_GeneratedInjector;

public abstract class Hilt_CashBoxFragment extends BaseFragment
  implements GeneratedComponentManager {
  /**
   * Context returned by getContext; null until initializeContext first runs, then reused for the
   * rest of the fragment's life.
   */
  public ContextWrapper contextWrapper;

  /**
   * Set before the injector runs, so the second onAttach overload or a repeated attach does not
   * inject twice.
   */
  public boolean injected = false;

  /**
   * Flag read from the attach context; when true, getContext keeps returning the wrapper even
   * after the base context is gone.
   */
  public boolean isHiltContext;

  // Generated Component holder.
  public volatile FragmentComponentManager componentManager;

  // Generated Component lock.
  public final Object componentLock = new Object();

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  // Generated Component method.
  public final FragmentComponentManager componentManager() {
    // Double-checked locking: the volatile read skips the lock once a manager exists, and the
    // second check inside the lock stops two threads from each creating one.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  // Generated Component method.
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public Context getContext() {
    // With no base context, before attach or after detach unless the flag is set, return null
    // instead of wrapping a null context.
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    initializeContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the superclass factory to Hilt, which builds the fragment's ViewModels with it as the
    // fallback.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void initializeContext() {
    if (contextWrapper == null) {
      // Only the first call builds a wrapper; later attaches reuse it, which is why
      // onAttach(Activity) checks that the activity still matches.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Injects this Fragment's dependencies; only the first call has an effect.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      // Throws ClassCastException if the component does not implement the CashBoxFragment
      // injector.
      CashBoxFragment_GeneratedInjector injector = ((CashBoxFragment_GeneratedInjector) this.generatedComponent());
      CashBoxFragment cashBoxFragment = (CashBoxFragment)  UnsafeCasts.unsafeCast(this);
      injector.inject(cashBoxFragment);
    }
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    // The base attach runs first so super.getContext is set before the wrapper is built from it,
    // and inject follows so fields are filled before onCreate.
    super.onAttach(context);
    initializeContext();
    inject();
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A fragment reattached to a different activity would keep a wrapper bound to the old one;
    // this fails with IllegalStateException instead.
    Preconditions.checkState(contextWrapper == null
        || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The clone uses a wrapper around the inflater so layouts inflated for this fragment resolve
    // against its component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
