/*
 * Sets up an activity base class so it is injected as a LocalPrinterDetailActivity once its
 * context is available, and so its view models get a saved-state holder. The constructor registers
 * a context listener that calls inject, and the injected flag makes any later call do nothing.
 * onCreate takes the holder from the lazily created component manager and gives it creation extras
 * if it has none, and onDestroy clears it. The view-model factory is wrapped with this activity so
 * view models can reach its component.
 */
package com.fensaren.module_printer.printer.printer_setting.detail;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_LocalPrinterDetailActivity extends BaseActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    /**
     * Stays null when the application is not a GeneratedComponentManager, so onDestroy has nothing
     * to clear.
     */
    public SavedStateHandleHolder viewModelHolder;

    public Hilt_LocalPrinterDetailActivity() {
        // Registering here, before any lifecycle callback runs, ensures the listener is in place
        // when the context first becomes available.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_LocalPrinterDetailActivity.this.inject();
            }
        });
    }

    // Hands the default creation extras to a holder that has none yet.
    private void injectOnCreate() {
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
            this.viewModelHolder = holder;
            if (holder.isInvalid()) {
                this.viewModelHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectOnCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder holder = this.viewModelHolder;
        if (holder != null) {
            holder.clear();
        }
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking on componentLock with a volatile field, so all callers share one
        // manager.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!this.injected) {
            // The flag is set before injection, so a repeated call from the listener or elsewhere
            // returns without injecting again.
            this.injected = true;
            ((LocalPrinterDetailActivityComponent) generatedComponent()).inject((LocalPrinterDetailActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
