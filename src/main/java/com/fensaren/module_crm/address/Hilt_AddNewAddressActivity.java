/*
 * Base for AddNewAddressActivity that injects its dependencies through AddNewAddressComponent once
 * the activity has a context. The constructor registers a context-available listener that calls
 * inject. inject asks a lazily built ActivityComponentManager for the component and casts this to
 * AddNewAddressActivity, so the instance must be one. View models use Hilt's default activity
 * factories wrapped around the inherited factory.
 */
package com.fensaren.module_crm.address;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import addressdi.AddNewAddressComponent;

public abstract class Hilt_AddNewAddressActivity extends BaseActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_AddNewAddressActivity() {
    super();
    // Registering here, in the constructor, puts the listener in place before any context callback
    // can fire, so injection is tied to context availability.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the inherited factory with Hilt's activity factories, so view models requested from
    // this activity go through them first.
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
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // null check under componentLock stops two threads from each creating a manager.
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
   * Overridable hook; getComponentManager is final and calls this at most once per instance.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // The flag is set before the component call, so repeated context callbacks inject only once,
    // and a throwing inject is not retried.
    if (!injected) {
      injected = true;
      ((AddNewAddressComponent) generatedComponent()).inject((AddNewAddressActivity)UnsafeCasts.unsafeCast(this));
    }
  }
}
