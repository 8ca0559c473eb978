/*
 * Base for InventoryFragment that connects Hilt injection to attach and layout inflation. On
 * attach it wraps the host context once, then takes the component from a lazily created
 * FragmentComponentManager and injects the concrete subclass through
 * InventoryFragment_GeneratedInjector. getContext and onGetLayoutInflater return the wrapped
 * context, so lookups and inflated views see the fragment's component. ViewModel creation goes
 * through Hilt's factory. The wrapper must exist before inject runs, and the concrete fragment
 * must be an InventoryFragment for inject's casts to hold.
 */
package com.fensaren.module_home.inventory;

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

import inventory.InventoryFragment_GeneratedInjector;

public abstract class Hilt_InventoryFragment extends BaseFragment
  implements GeneratedComponentManager {
  /**
   * Stays null until the first initializeContext, and that one wrapper is kept for the fragment's
   * life.
   */
  public ContextWrapper contextWrapper;

  /**
   * Set before the injector runs, so repeated or duplicate attach calls never inject again.
   */
  public boolean injected = false;

  /**
   * Flag from FragmentGetContextFix; when true, getContext returns the wrapper even after detach
   * clears the base context.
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
    // Double-checked locking: the volatile field is read without the lock, and it is rechecked
    // under componentLock before creation.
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
    // With no base context and the flag off, there is nothing to wrap, so return null.
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    initializeContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Passes the default factory to Hilt, which uses it for ViewModels Hilt does not build itself.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void initializeContext() {
    if (contextWrapper == null) {
      // Only the first attach creates the wrapper; onAttach(Activity) checks that later attaches
      // use the same activity.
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
      // Throws ClassCastException if the component lacks the InventoryFragment injector.
      InventoryFragment_GeneratedInjector injector = ((InventoryFragment_GeneratedInjector) this.generatedComponent());
      // Unchecked; holds only when the fragment really is an InventoryFragment.
      InventoryFragment inventoryFragment = (InventoryFragment)  UnsafeCasts.unsafeCast(this);
      injector.inject(inventoryFragment);
    }
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    // Base attach first so super.getContext is set for the wrapper; injection then completes
    // before onCreate.
    super.onAttach(context);
    initializeContext();
    inject();
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails with IllegalStateException if a kept wrapper belongs to another activity, as happens
    // when the fragment is reattached to a new one.
    Preconditions.checkState(contextWrapper == null
        || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning with a Hilt wrapper makes views inflated for this fragment resolve its component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
