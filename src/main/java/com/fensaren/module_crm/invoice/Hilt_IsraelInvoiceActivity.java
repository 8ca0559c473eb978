/*
 * Base for IsraelInvoiceActivity that injects dependencies through IsraelInvoiceComponent once the
 * activity's context is available. Construction registers a context listener that invokes inject.
 * inject takes the component from a lazily created ActivityComponentManager and casts this to
 * IsraelInvoiceActivity, so the runtime type must match. The default view-model factory is Hilt's
 * activity factory wrapping the inherited one.
 */
package com.fensaren.module_crm.invoice;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import invoicedi.IsraelInvoiceComponent;

public abstract class Hilt_IsraelInvoiceActivity extends BaseActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_IsraelInvoiceActivity() {
    super();
    // Adding the listener at construction guarantees it is registered before the context-available
    // event is delivered.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // View models obtained from this activity go through Hilt's factory, with the inherited
    // factory passed in as the base.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager getComponentManager() {
    // Volatile read plus a locked re-check, so concurrent first calls still create just one
    // ActivityComponentManager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Hook used once per instance by the final getComponentManager.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // Setting the flag before injecting keeps injection to one attempt per instance, whether it
    // succeeds or throws.
    if (!injected) {
      injected = true;
      ((IsraelInvoiceComponent) generatedComponent()).inject((IsraelInvoiceActivity)UnsafeCasts.unsafeCast(this));
    }
  }
}
