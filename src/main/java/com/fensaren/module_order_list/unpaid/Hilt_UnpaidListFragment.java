/*
 * Wires the unpaid order list fragment into Hilt. Attaching builds a component-aware
 * ContextWrapper around the host context and then injects the fragment once through its
 * UnpaidListFragmentComponent. Wrapped contexts come out of getContext and onGetLayoutInflater, so
 * views and lookups can reach the fragment's component, and the ViewModel factory is layered with
 * Hilt's. The wrapper and the context-fix flag are fixed on the first attach, and
 * onAttach(Activity) rejects a later attach to a different activity.
 */
package com.fensaren.module_order_list.unpaid;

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

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import unpaidinjection.UnpaidListFragmentComponent;

public abstract class Hilt_UnpaidListFragment extends BaseFragment implements GeneratedComponentManager {
  /**
   * Volatile so the double-checked locking in getComponentManager publishes a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  /**
   * Created once by initializeContext and never reset, which the reattach check in
   * onAttach(Activity) depends on.
   */
  public ContextWrapper contextWrapper;

  /**
   * Taken from the host context on first attach; when true, getContext keeps returning the stored
   * wrapper even after the fragment is detached.
   */
  public boolean contextFixDisabled;

  @Override
  public Context getContext() {
    // super.getContext() is null after detach. A false flag makes this return null; a true flag
    // returns the old wrapper.
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    initializeContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    // For an activity host, super.onAttach(context) reaches the onAttach(Activity) override below,
    // so the following calls may find the wrapper built and injection done. Both are idempotent.
    super.onAttach(context);
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflating through a wrapped context lets this fragment's views reach its component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final FragmentComponentManager getComponentManager() {
    // The outer check avoids locking once set; the inner one stops two threads from each creating
    // a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden by other classes that
   * extend from this one.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initializeContext() {
    // Only the first call builds the wrapper, so later getContext calls reuse it.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void inject() {
    // Setting the flag first makes the second onAttach path, or any repeat call, skip injection.
    if (!injected) {
      injected = true;
      ((UnpaidListFragmentComponent) generatedComponent()).injectUnpaidListFragment(UnsafeCasts.<UnpaidListFragment>unsafeCast(this));
    }
  }

  @Override
  @CallSuper
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // On a repeat attach the stored wrapper must resolve to the same activity. Otherwise
    // checkState throws an IllegalStateException, since the wrapper still points at the old host.
    ContextWrapper wrapper = this.contextWrapper;
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContext();
    inject();
  }
}
