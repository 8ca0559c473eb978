package com.fensaren.module_crm.invoice;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.a_2;

import hiltsupport.GeneratedComponentOwner;
import hiltsupport.TargetCaster;

import hiltviewmodel.HiltViewModelFactories;

import invoicedi.InvoiceComponent;

public abstract class Hilt_InvoiceActivity extends BaseActivity implements GeneratedComponentOwner {
  public volatile a_2 componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_InvoiceActivity() {
    super();
    // Registering here ties injection to the context-available callback that fires during
    // onCreate, so fields are set before later lifecycle steps.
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
    // Checked twice, the second time under componentLock. The volatile field keeps other threads
    // from reading a half-constructed manager.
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
      // Marked before injecting, so later calls do nothing. A failed inject still leaves the flag
      // set.
      injected = true;
      ((InvoiceComponent) generatedComponent()).inject((InvoiceActivity)TargetCaster.cast(this));
    }
  }
}
