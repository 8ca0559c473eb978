/*
 * Base for ShiftHistoryFragment that ties Hilt injection to the fragment lifecycle. When attached
 * it wraps the host context once, then obtains the component from the lazily created
 * FragmentComponentManager and injects the concrete subclass through
 * ShiftHistoryFragment_GeneratedInjector. getContext and onGetLayoutInflater expose the wrapped
 * context so inflated views and lookups reach the fragment's component. ViewModels come from a
 * Hilt factory. Both onAttach overloads build the wrapper before injecting, and the flag guarding
 * inject keeps the two overloads from injecting twice.
 */
package com.fensaren.module_home.change_schedule;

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

import schedule.ShiftHistoryFragment_GeneratedInjector;

public abstract class Hilt_ShiftHistoryFragment extends BaseFragment
  implements GeneratedComponentManager {
  /**
   * Null until the first attach; then the same wrapper is returned by getContext from then on.
   */
  public ContextWrapper contextWrapper;

  /**
   * Turned on before the injector runs, so attaching through both overloads injects only once.
   */
  public boolean injected = false;

  /**
   * Set by FragmentGetContextFix; when true, getContext still returns the wrapper after the base
   * context has gone null.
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
    // The volatile check avoids locking after creation, and the second check under the lock
    // prevents two managers.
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
    // Without a base context and without the flag, return null rather than build a wrapper around
    // null.
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    initializeContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt builds annotated ViewModels and defers to the superclass factory for the rest.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void initializeContext() {
    if (contextWrapper == null) {
      // Built once from the attach context; a later attach reuses this wrapper.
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
      // Throws ClassCastException if the component does not implement this fragment's injector.
      ShiftHistoryFragment_GeneratedInjector injector = ((ShiftHistoryFragment_GeneratedInjector) this.generatedComponent());
      // Valid only when the concrete fragment is a ShiftHistoryFragment.
      ShiftHistoryFragment shiftHistoryFragment = (ShiftHistoryFragment)  UnsafeCasts.unsafeCast(this);
      injector.inject(shiftHistoryFragment);
    }
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    // super.onAttach sets the base context that initializeContext wraps, so it must come first,
    // and inject then runs before onCreate.
    super.onAttach(context);
    initializeContext();
    inject();
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Reattaching to a different activity would leave the wrapper pointing at the old one, so this
    // throws IllegalStateException instead.
    Preconditions.checkState(contextWrapper == null
        || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater is cloned with a Hilt wrapper so views inflated here resolve the fragment's
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
