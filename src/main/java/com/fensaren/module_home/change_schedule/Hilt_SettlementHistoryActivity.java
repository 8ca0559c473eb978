/*
 * Base for SettlementHistoryActivity that injects its Hilt dependencies at the start of the
 * activity's life. A context-available listener added in the constructor fires during
 * ComponentActivity's onCreate, before subclass code runs. It calls inject, which creates the
 * ActivityComponentManager on first use and hands the concrete subclass to
 * SettlementHistoryActivity_GeneratedInjector. ViewModel creation goes through a Hilt factory that
 * falls back to the superclass factory.
 */
package com.fensaren.module_home.change_schedule;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import schedule.SettlementHistoryActivity_GeneratedInjector;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SettlementHistoryActivity extends BaseActivity implements GeneratedComponentManager {
  /**
   * Set before the injector runs so later callbacks skip injection.
   */
  public boolean injected = false;

  public Hilt_SettlementHistoryActivity() {
    super();
    // Registering here, before onCreate, guarantees the listener sees the context when it arrives.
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
    // The fast path skips the lock once the volatile field is set, and the recheck under the lock
    // stops two threads from each building a manager.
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
        // The supplied context is unused; injection relies on the component manager alone.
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
      // Throws ClassCastException if the component does not implement this activity's injector.
      SettlementHistoryActivity_GeneratedInjector injector = ((SettlementHistoryActivity_GeneratedInjector) this.generatedComponent());
      // Unchecked; holds only when the running activity is a SettlementHistoryActivity.
      SettlementHistoryActivity settlementHistoryActivity = (SettlementHistoryActivity)  UnsafeCasts.unsafeCast(this);
      injector.inject(settlementHistoryActivity);
    }
  }
}
