package com.fensaren.module_crm.nfc;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.a_2;

import hiltsupport.GeneratedComponentOwner;
import hiltsupport.TargetCaster;

import hiltviewmodel.HiltViewModelFactories;

import nfcdi.NfcScanComponent;

public abstract class Hilt_NfcScanActivity extends BaseActivity implements GeneratedComponentOwner {
  public volatile a_2 componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_NfcScanActivity() {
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

  public a_2 createComponentManager() {
    return new a_2(this);
  }

  public void inject() {
    if (!injected) {
      // Set before the inject call, so repeated callbacks are skipped. If inject throws, the flag
      // stays true and there is no retry.
      injected = true;
      ((NfcScanComponent) generatedComponent()).inject((NfcScanActivity)TargetCaster.cast(this));
    }
  }
}
