/*
 * Base for DeliveryLoginActivity that injects its dependencies through DeliveryLoginComponent when
 * the activity gets a context. The constructor registers a context-available listener that runs
 * inject. inject pulls the component from a lazily created ActivityComponentManager and casts this
 * to DeliveryLoginActivity, so the instance must be of that type. The default view-model factory
 * is Hilt's activity factory layered over the inherited one.
 */
package com.fensaren.module_delivery.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import deliverylogindi.DeliveryLoginComponent;

public abstract class Hilt_DeliveryLoginActivity extends BaseActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_DeliveryLoginActivity() {
    super();
    // Registering during construction ensures the injection callback is present before the
    // activity's context becomes available.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Requests for view models from this activity pass through Hilt's factory before reaching the
    // inherited one.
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
    // The volatile field plus a second null check inside the lock guarantee one manager even if
    // several threads ask first.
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
   * Only getComponentManager calls this, and only while no manager has been stored.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // The flag is set before injecting, so injection happens once per instance and a throwing
    // attempt is not repeated.
    if (!injected) {
      injected = true;
      ((DeliveryLoginComponent) generatedComponent()).inject((DeliveryLoginActivity)UnsafeCasts.unsafeCast(this));
    }
  }
}
