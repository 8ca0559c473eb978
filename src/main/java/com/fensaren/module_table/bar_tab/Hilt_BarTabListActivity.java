/*
 * Sets up an activity base class so it is injected as a BarTabListActivity as soon as its context
 * is available, and so its view models get a saved-state holder. Registering a context listener in
 * the constructor triggers inject, and the injected flag keeps that to one injection. onCreate
 * pulls the holder from the lazily built component manager, giving it default creation extras if
 * it is invalid, and onDestroy clears it. The view-model factory is wrapped with this activity so
 * view models reach its component.
 */
package com.fensaren.module_table.bar_tab;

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

public abstract class Hilt_BarTabListActivity extends BaseActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    /**
     * Only set in injectOnCreate when the application is a GeneratedComponentManager; otherwise it
     * stays null and onDestroy does nothing.
     */
    public SavedStateHandleHolder viewModelHolder;

    public Hilt_BarTabListActivity() {
        // Added in the constructor so injection happens on the first context-available event,
        // ahead of subclass code that needs injected fields.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_BarTabListActivity.this.inject();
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
        // Checked twice, outside and inside the lock, so concurrent first calls still create
        // exactly one manager.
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
            // Setting the flag before injecting means repeated calls return without injecting
            // again.
            this.injected = true;
            ((BarTabListActivity_GeneratedInjector) generatedComponent()).injectBarTabListActivity((BarTabListActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
