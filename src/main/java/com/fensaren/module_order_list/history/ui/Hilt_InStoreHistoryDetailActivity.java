/*
 * Runs injectInStoreHistoryDetailActivity on this activity once, starting from the
 * context-available listener that the constructor registers. injectActivity reads the component
 * from an ActivityComponentManager holder that is built on first use. It then passes UnsafeCasts.unsafeCast(this), cast to
 * InStoreHistoryDetailActivity. onCreate fetches lifecycleHelper from the same holder only if the
 * Application implements GeneratedComponentManager. It hands lifecycleHelper the default view-model creation extras
 * through c when its b() returns true. onDestroy calls lifecycleHelper.clear() only if onCreate set
 * it. generatedComponent, inject and injectActivity all use the one holder, which is guarded by
 * componentLock.
 */
package com.fensaren.module_order_list.history.ui;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_InStoreHistoryDetailActivity extends BaseActivity implements GeneratedComponentManager {
    public SavedStateHandleHolder lifecycleHelper;
    /**
     * Written once inside the lock and read without it. Volatile makes that unlocked read see the
     * finished holder.
     */
    public volatile ActivityComponentManager componentHolder;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_InStoreHistoryDetailActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifecycleHelper != null) {
            lifecycleHelper.clear();
        }
    }

    /**
     * Creates the component manager.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public final ActivityComponentManager getComponentManager() {
        if (componentHolder == null) {
            synchronized (componentLock) {
                if (componentHolder == null) {
                    componentHolder = createComponentManager();
                }
            }
        }
        return componentHolder;
    }

    private void inject() {
        if (getApplication() instanceof GeneratedComponentManager) {
            lifecycleHelper = getComponentManager().getSavedStateHandleHolder();
            // c runs only when b() returns true. If the Application is not a GeneratedComponentManager, lifecycleHelper
            // stays null and onDestroy skips it.
            if (lifecycleHelper.isInvalid()) lifecycleHelper.setExtras(
                    getDefaultViewModelCreationExtras());
        }
    }

    /**
     * Injects the Activity
     */
    public void injectActivity() {
        if (!injected) {
            injected = true;
            ((InStoreHistoryDetailActivityComponent) generatedComponent()).injectInStoreHistoryDetailActivity(
                    (InStoreHistoryDetailActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
