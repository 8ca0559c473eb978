/*
 * Base for InvoiceActivity that injects dependencies through InvoiceComponent as soon as the
 * activity has a context. The constructor registers a listener whose callback runs inject. inject
 * reads the component from an ActivityComponentManager created lazily on first use and casts this
 * to InvoiceActivity, so the instance must be that type. View-model creation is routed through
 * Hilt's activity factories layered over the inherited one.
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

import invoicedi.InvoiceComponent;

public abstract class Hilt_InvoiceActivity extends BaseActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_InvoiceActivity() {
    super();
    // The listener has to exist before the context becomes available, which is why it is added
    // during construction.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The inherited factory becomes the fallback inside Hilt's activity-level factory.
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
    // The first null check avoids locking once the manager exists; the second, inside the lock,
    // ensures only one manager is ever stored.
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
   * Called only from getComponentManager, at most once for each activity instance.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // Marking injected first makes later calls no-ops, even if the component call below throws.
    if (!injected) {
      injected = true;
      ((InvoiceComponent) generatedComponent()).inject((InvoiceActivity)UnsafeCasts.unsafeCast(this));
    }
  }
}
