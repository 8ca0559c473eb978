/*
 * Runs injectCommonOrderActivity on this activity once, before it is used. The constructor
 * registers a context-available listener that calls injectActivity, which takes the component from
 * a lazily built ActivityComponentManager holder and passes it UnsafeCasts.unsafeCast(this), cast to CommonOrderActivity. Later,
 * onCreate acts only when the Application implements GeneratedComponentManager: it stores the holder's b() result in
 * lifecycleHelper and calls c with the default view-model creation extras when b() is true.
 * onDestroy calls a() on lifecycleHelper if it was set. generatedComponent, inject and
 * injectActivity all share the one holder, which is created under componentLock.
 */
package com.fensaren.module_order.common_order;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CommonOrderActivity extends BaseActivity implements GeneratedComponentManager {
    public SavedStateHandleHolder lifecycleHelper;
    /**
     * Volatile so that the unlocked null check in getComponentManager sees a fully built holder
     * without taking componentLock.
     */
    public volatile ActivityComponentManager componentHolder;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_CommonOrderActivity() {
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
                // A second check inside the lock stops two threads that both saw null from each
                // creating a holder.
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
            ((CommonOrderActivityComponent) generatedComponent()).injectCommonOrderActivity(
                    (CommonOrderActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
