package com.fensaren.module_home.change_schedule;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import schedule.ShiftManagementActivity_GeneratedInjector;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for the shift management activity; it obtains dependencies from an activity component.
 */
public abstract class Hilt_ShiftManagementActivity extends BaseActivity implements
    GeneratedComponentManager {
  public boolean injected = false;

  public Hilt_ShiftManagementActivity() {
    super();
    // The listener fires once a context is available, so fields are injected before the subclass
    // needs them.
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
    // The first check avoids the lock after creation; the second, under the lock, prevents a
    // second manager being built by a racing thread.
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
    // Hilt view models are resolved first; the default factory handles the rest.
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

  /**
   * Injects this Activity's dependencies once its context is available; only the first call has an effect.
   */
  public void inject() {
    if (!injected) {
      // Marked before injecting, so repeated context callbacks or a failed injection never inject
      // twice.
      injected = true;
      ShiftManagementActivity_GeneratedInjector injector = ((ShiftManagementActivity_GeneratedInjector) this.generatedComponent());
      ShiftManagementActivity shiftManagementActivity = (ShiftManagementActivity)  UnsafeCasts.unsafeCast(this);
      injector.inject(shiftManagementActivity);
    }
  }
}
