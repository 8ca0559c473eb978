/*
 * Hand-written in place of the base class that Hilt's Gradle plugin generates for the
 * @AndroidEntryPoint BillActivity: the activity graph injects it once its context is
 * available, and its view models come from the Hilt view-model factory.
 */
package com.fensaren.module_checkout;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


public abstract class Hilt_BillActivity extends BaseActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_BillActivity() {
    super();
    // Registering in the constructor makes injection run from the context-available callback in
    // onCreate, before later lifecycle steps.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
    // Two null checks, the inner one under componentLock. The volatile field prevents exposing a
    // partly constructed manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // Set before the inject call, so repeated callbacks are skipped. If inject throws, the flag
      // stays true and there is no retry.
      injected = true;
      ((BillActivity_GeneratedInjector) generatedComponent()).injectBillActivity((BillActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
