package com.fensaren.module_crm.address;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.a_2;

import hiltsupport.GeneratedComponentOwner;
import hiltsupport.TargetCaster;

import hiltviewmodel.HiltViewModelFactories;

import addressdi.AddNewAddressComponent;

public abstract class Hilt_AddNewAddressActivity extends BaseActivity implements GeneratedComponentOwner {
  public volatile a_2 componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_AddNewAddressActivity() {
    super();
    // The listener is hooked up in the constructor, so injection happens from the
    // context-available callback during onCreate, not later.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return HiltViewModelFactories.create(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final a_2 getComponentManager() {
    // Double-checked creation. The volatile field stops another thread from seeing a partly built
    // manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public a_2 createComponentManager() {
    return new a_2(this);
  }

  public void inject() {
    if (!injected) {
      // The flag flips before the inject call, so repeat callbacks skip it. An inject that throws
      // is never retried.
      injected = true;
      ((AddNewAddressComponent) generatedComponent()).inject((AddNewAddressActivity)TargetCaster.cast(this));
    }
  }
}
