/*
 * Base for AutoBatchSettlementHistoryActivity that performs Hilt injection as the activity starts.
 * The constructor registers a context-available listener, which ComponentActivity fires during
 * onCreate before subclass code runs. That listener calls inject, which builds the
 * ActivityComponentManager on first use and fills the concrete subclass's fields through its
 * injector. getDefaultViewModelProviderFactory routes ViewModel creation through Hilt, with the
 * superclass factory as fallback.
 */
package com.fensaren.module_home.change_schedule;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import schedule.AutoBatchSettlementHistoryActivity_GeneratedInjector;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AutoBatchSettlementHistoryActivity extends BaseActivity
  implements GeneratedComponentManager {
  /**
   * Set before the injector runs so a second context-available callback does nothing.
   */
  public boolean injected = false;

  public Hilt_AutoBatchSettlementHistoryActivity() {
    super();
    // Registering in the constructor ensures the listener exists before onCreate dispatches it.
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
    // The volatile read avoids locking once the manager exists, and the inner check keeps racing
    // threads from creating two managers.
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
        // The context argument is not used; only the timing of the callback matters.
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
      // Throws ClassCastException if the component lacks this activity's injector interface.
      AutoBatchSettlementHistoryActivity_GeneratedInjector injector = ((AutoBatchSettlementHistoryActivity_GeneratedInjector) this.generatedComponent());
      // Holds only when the running activity is an AutoBatchSettlementHistoryActivity.
      AutoBatchSettlementHistoryActivity autoBatchSettlementHistoryActivity = (AutoBatchSettlementHistoryActivity)  UnsafeCasts.unsafeCast(this);
      injector.inject(autoBatchSettlementHistoryActivity);
    }
  }
}
