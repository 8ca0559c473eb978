/*
 * Runs injectOrderDetailActivity on this activity once, when its context first becomes available.
 * The listener registered in the constructor calls injectActivity. injectActivity casts the
 * holder's generatedComponent to OrderDetailActivityComponent and hands it UnsafeCasts.unsafeCast(this) as an
 * OrderDetailActivity. In onCreate, when the Application is a GeneratedComponentManager, the holder's b() result goes
 * into lifecycleHelper, and if its b() returns true it receives the default view-model creation
 * extras through c. onDestroy then calls a() on lifecycleHelper when it is non-null. A single ActivityComponentManager
 * holder, created lazily under componentLock, serves all of these calls.
 */
package com.fensaren.module_order.orderDetail;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OrderDetailActivity extends BaseActivity implements GeneratedComponentManager {
    public SavedStateHandleHolder lifecycleHelper;
    public volatile ActivityComponentManager componentHolder;
    public final Object componentLock = new Object();
    /**
     * Set to true before the injection call, so any later call to injectActivity skips the
     * injection.
     */
    public boolean injected = false;

    public Hilt_OrderDetailActivity() {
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
                // Re-checked under the lock because another thread may have created the holder
                // after the first check.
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
            ((OrderDetailActivityComponent) generatedComponent()).injectOrderDetailActivity(
                    (OrderDetailActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
