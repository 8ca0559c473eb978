/*
 * Base for ShiftDetailActivity that performs Hilt injection when a context becomes available. The
 * constructor registers a listener that ComponentActivity fires inside onCreate before subclass
 * code. The listener calls inject, which lazily builds the ActivityComponentManager and passes the
 * concrete subclass to ShiftDetailActivity_GeneratedInjector. ViewModels are created through
 * Hilt's factory wrapped around the superclass factory.
 */
package com.fensaren.module_home.change_schedule;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import schedule.ShiftDetailActivity_GeneratedInjector;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ShiftDetailActivity extends BaseActivity implements GeneratedComponentManager {
  /**
   * Set before the injector runs so only one injection ever happens per instance.
   */
  public boolean injected = false;

  public Hilt_ShiftDetailActivity() {
    super();
    // Added in the constructor so the listener is in place before onCreate dispatches it.
    registerContextListener();
  }

  // Generated Component holder.
  public volatile ActivityComponentManager componentManager;

  // Generated Component lock.
  public final Object componentLock = new Object();

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  // Generated Component method.
  public final ActivityComponentManager componentManager() {
    // Double-checked locking: at most one manager is built even if several threads ask at once.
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
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        // The context parameter is ignored; the callback only marks when injection is allowed.
        inject();
      }
    });
  }

  /**
   * Injects this Activity's dependencies once its context is available; only the first call has an effect.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      // A component without this injector interface makes this cast throw ClassCastException.
      ShiftDetailActivity_GeneratedInjector injector = ((ShiftDetailActivity_GeneratedInjector) this.generatedComponent());
      // Holds only when the concrete activity is a ShiftDetailActivity.
      ShiftDetailActivity shiftDetailActivity = (ShiftDetailActivity)  UnsafeCasts.unsafeCast(this);
      injector.inject(shiftDetailActivity);
    }
  }
}
