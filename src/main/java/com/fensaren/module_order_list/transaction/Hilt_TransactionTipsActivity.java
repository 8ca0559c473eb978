/*
 * Runs injectTransactionTipsActivity on this activity once. The trigger is a context-available
 * listener added in the constructor, which calls injectActivity. That method casts the holder's
 * generatedComponent to TransactionTipsActivityComponent and passes it d_2.a(this) as a
 * TransactionTipsActivity. After super.onCreate, and only for a b_2 Application, lifecycleHelper
 * is taken from the holder. It receives the default view-model creation extras through c if its
 * b() is true. onDestroy calls a() on it when it is non-null. All three paths use one lazily
 * created a_2 holder, with componentLock serialising its creation.
 */
package com.fensaren.module_order_list.transaction;

import ag.a_2;
import ag.g_2;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dg.b_2;
import dg.d_2;

public abstract class Hilt_TransactionTipsActivity extends BaseActivity implements b_2 {
    public g_2 lifecycleHelper;
    /**
     * Volatile, so the double-checked lazy creation in getComponentManager publishes the holder to
     * all threads.
     */
    public volatile a_2 componentHolder;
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
        return zf.a_2.a(this, super.getDefaultViewModelProviderFactory());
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
            lifecycleHelper.a();
        }
    }

    /**
     * Creates the component manager.
     */
    public a_2 createComponentManager() {
        return new a_2(this);
    }

    public final a_2 getComponentManager() {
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
        if (getApplication() instanceof b_2) {
            lifecycleHelper = getComponentManager().b();
            if (lifecycleHelper.b()) lifecycleHelper.c(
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
                    (TransactionTipsActivity) d_2.a(this));
        }
    }
}
