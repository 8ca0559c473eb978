/*
 * Runs injectTransactionTipsActivity on this activity once. The trigger is a context-available
 * listener added in the constructor, which calls injectActivity. That method casts the holder's
 * generatedComponent to TransactionTipsActivityComponent and passes it UnsafeCasts.unsafeCast(this) as a
 * TransactionTipsActivity. After super.onCreate, and only for a GeneratedComponentManager Application, lifecycleHelper
 * is taken from the holder. It receives the default view-model creation extras through c if its
 * b() is true. onDestroy calls a() on it when it is non-null. All three paths use one lazily
 * created ActivityComponentManager holder, with componentLock serialising its creation.
 */
package com.fensaren.module_order_list.transaction;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TransactionTipsActivity extends BaseActivity implements GeneratedComponentManager {
    public SavedStateHandleHolder lifecycleHelper;
    /**
     * Volatile, so the double-checked lazy creation in getComponentManager publishes the holder to
     * all threads.
     */
    public volatile ActivityComponentManager componentHolder;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_TransactionTipsActivity() {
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
            if (lifecycleHelper.isInvalid()) lifecycleHelper.setExtras(
                    getDefaultViewModelCreationExtras());
        }
    }

    /**
     * Injects the Activity
     */
    public void injectActivity() {
        // The flag is set before the injection call, so a repeated callback to injectActivity
        // returns without calling it again.
        if (!injected) {
            injected = true;
            ((TransactionTipsActivityComponent) generatedComponent()).injectTransactionTipsActivity(
                    (TransactionTipsActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
