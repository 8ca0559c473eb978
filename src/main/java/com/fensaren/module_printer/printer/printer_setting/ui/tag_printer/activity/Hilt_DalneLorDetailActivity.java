/*
 * Sets up an activity base class so it is injected as a DalneLorDetailActivity as soon as its
 * context is available, and so its view models get a saved-state holder. A context listener
 * registered in the constructor calls inject, and the injected flag stops a second injection. On
 * create, the holder comes from the lazily created component manager and receives creation extras
 * if it is still invalid. On destroy the same holder is cleared. View models come from a factory
 * wrapped with this activity, so they can reach its component.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity;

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

public abstract class Hilt_DalneLorDetailActivity extends BaseActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    /**
     * Remains null if the application is not a GeneratedComponentManager, in which case onDestroy
     * skips clearing.
     */
    public SavedStateHandleHolder viewModelHolder;

    public Hilt_DalneLorDetailActivity() {
        // The listener must exist before the context is made available, so it is added here rather
        // than in onCreate.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_DalneLorDetailActivity.this.inject();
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
        // Runs after super.onCreate, so the holder is fetched once the activity itself is created.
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
        // The volatile read skips the lock once a manager exists, and the recheck under
        // componentLock keeps creation to one manager.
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
            // Marking injected first makes inject idempotent: any call after the first returns at
            // once.
            this.injected = true;
            ((DalneLorDetailActivityComponent) generatedComponent()).inject((DalneLorDetailActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
