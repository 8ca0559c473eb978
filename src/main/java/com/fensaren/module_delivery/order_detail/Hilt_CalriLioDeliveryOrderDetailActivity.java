/*
 * Base for CalriLioDeliveryOrderDetailActivity that injects dependencies through
 * CalriLioDeliveryOrderDetailComponent once the activity has a context. A listener registered by
 * the constructor triggers inject on context availability. inject gets the component from an
 * ActivityComponentManager created on first use and casts this to
 * CalriLioDeliveryOrderDetailActivity, so the runtime instance must be that class. View models
 * come from Hilt's activity factory wrapping the inherited one.
 */
package com.fensaren.module_delivery.order_detail;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import orderdetaildi.CalriLioDeliveryOrderDetailComponent;

public abstract class Hilt_CalriLioDeliveryOrderDetailActivity extends BaseActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_CalriLioDeliveryOrderDetailActivity() {
    super();
    // Registered in the constructor so the listener is in place before the first context callback.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's activity factory is layered over the inherited default factory.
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
    // Double-checked locking: the outer check skips synchronization after creation, and the inner
    // check stops a second manager from being created by a racing thread.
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
   * Reached only through the final getComponentManager, at most once per activity.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // Marking injected before the call makes every later call a no-op, including after a thrown
    // exception.
    if (!injected) {
      injected = true;
      ((CalriLioDeliveryOrderDetailComponent) generatedComponent()).inject((CalriLioDeliveryOrderDetailActivity)UnsafeCasts.unsafeCast(this));
    }
  }
}
