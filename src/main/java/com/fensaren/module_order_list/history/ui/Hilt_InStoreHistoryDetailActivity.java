/*
 * Runs injectInStoreHistoryDetailActivity on this activity once, starting from the
 * context-available listener that the constructor registers. injectActivity reads the component
 * from an a_2 holder that is built on first use. It then passes d_2.a(this), cast to
 * InStoreHistoryDetailActivity. onCreate fetches lifecycleHelper from the same holder only if the
 * Application implements b_2. It hands lifecycleHelper the default view-model creation extras
 * through c when its b() returns true. onDestroy calls lifecycleHelper.a() only if onCreate set
 * it. generatedComponent, inject and injectActivity all use the one holder, which is guarded by
 * componentLock.
 */
package com.fensaren.module_order_list.history.ui;

import ag.a_2;
import ag.g_2;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dg.b_2;
import dg.d_2;

public abstract class Hilt_InStoreHistoryDetailActivity extends BaseActivity implements b_2 {
    public g_2 lifecycleHelper;
    /**
     * Written once inside the lock and read without it. Volatile makes that unlocked read see the
     * finished holder.
     */
    public volatile a_2 componentHolder;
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
            // c runs only when b() returns true. If the Application is not a b_2, lifecycleHelper
            // stays null and onDestroy skips it.
            if (lifecycleHelper.b()) lifecycleHelper.c(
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
                    (InStoreHistoryDetailActivity) d_2.a(this));
        }
    }
}
