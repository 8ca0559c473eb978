/*
 * Base for InvoiceRecordFragment that injects it through InvoiceRecordComponent when it attaches
 * and hands out a component-aware context. Both onAttach overloads build the context wrapper once
 * and then call inject, which runs once. getContext and onGetLayoutInflater return that wrapper
 * rather than the raw host context. The component comes from a lazily created
 * FragmentComponentManager, and the cast in inject requires the instance to be an
 * InvoiceRecordFragment. Reattaching to a different activity is rejected.
 */
package com.fensaren.module_crm.invoice_record;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.BaseSkipFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import hiltcontext.ContextChecks;

import invoicerecorddi.InvoiceRecordComponent;

public abstract class Hilt_InvoiceRecordFragment extends BaseSkipFragment implements GeneratedComponentManager {
  /**
   * Built on the first attach and never replaced, so it stays bound to that first host context.
   */
  public ContextWrapper contextWrapper;

  /**
   * Captured from ContextChecks together with the wrapper; when true, getContext returns the
   * wrapper even after the host context is gone.
   */
  public boolean disableGetContext;

  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Detached and not disabled: report no context, as a plain fragment would; otherwise return
    // the wrapper.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    // The wrapper is built before inject, and the injected flag turns the second onAttach overload
    // into a no-op for injection.
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater with a context built by FragmentComponentManager for this fragment, so
    // views inflated here get that wrapper instead of the bare host context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final FragmentComponentManager getComponentManager() {
    // Double-checked locking on the volatile field keeps creation of the FragmentComponentManager
    // to one per fragment.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      // The wrapper and the disable flag are computed together, only while the wrapper is still
      // null.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContext = ContextChecks.isDisabled(super.getContext());
    }
  }

  public void inject() {
    // The flag is set first, so attaching through both overloads, or a failing component call,
    // never causes a second injection.
    if (!injected) {
      injected = true;
      ((InvoiceRecordComponent) generatedComponent()).inject((InvoiceRecordFragment)UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // If a wrapper already exists from an earlier attach, its activity must be this one; otherwise
    // checkState throws with the message below.
    Preconditions.checkState(contextWrapper == null
        || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }
}
