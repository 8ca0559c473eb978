/*
 * Base for DeliveryOrderDetailActivity that injects dependencies through
 * DeliveryOrderDetailComponent once a context exists. The constructor registers a
 * context-available listener that calls inject. inject obtains the component from a lazily built
 * ActivityComponentManager and casts this to DeliveryOrderDetailActivity, so the instance has to
 * be of that type. The default view-model factory is Hilt's activity factory wrapped around the
 * inherited one.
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

import orderdetaildi.DeliveryOrderDetailComponent;

public abstract class Hilt_DeliveryOrderDetailActivity extends BaseActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_DeliveryOrderDetailActivity() {
    super();
    // Added at construction time, so the injection callback exists before any context is attached.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // View models requested here go through Hilt's activity factory before the inherited one.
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
    // The volatile read avoids locking after creation, and the locked re-check keeps two threads
    // from building separate managers.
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
   * Overridable creation hook, invoked at most once through getComponentManager.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // The flag is set first, so only one injection attempt is made for each activity instance.
    if (!injected) {
      injected = true;
      ((DeliveryOrderDetailComponent) generatedComponent()).inject((DeliveryOrderDetailActivity)UnsafeCasts.unsafeCast(this));
    }
  }
}
