/*
 * Wires the table order detail activity into Hilt. The constructor registers a context listener,
 * and when it fires inject() looks up the activity's TableOrderDetailComponent and asks it to fill
 * this activity's injected members. The component manager is created lazily, stored in
 * componentManager and reused by every generatedComponent() call. The default ViewModel factory is
 * wrapped with Hilt's, and the injected flag keeps injection to once per instance.
 */
package com.fensaren.module_order.orderDetail;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import orderinjection.TableOrderDetailComponent;

public abstract class Hilt_TableOrderDetailActivity extends BaseActivity implements GeneratedComponentManager {
  /**
   * Volatile so the double-checked locking in getComponentManager publishes a fully built manager
   * to other threads.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_TableOrderDetailActivity() {
    // Registering in the constructor puts the listener in place before the activity gets its
    // context, so injection runs on the first context-available callback.
    setupContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's activity factory is layered over the one from super, which handles view models Hilt
    // does not provide.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void setupContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager getComponentManager() {
    // The outer check skips locking once the manager exists; the inner check stops two racing
    // threads from each creating a manager.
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
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // The flag is set before the component call, so a repeated callback cannot inject twice.
    if (!injected) {
      injected = true;
      ((TableOrderDetailComponent) generatedComponent()).injectTableOrderDetailActivity(UnsafeCasts.<TableOrderDetailActivity>unsafeCast(this));
    }
  }
}
