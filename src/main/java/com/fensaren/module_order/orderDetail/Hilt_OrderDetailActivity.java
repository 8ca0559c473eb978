/*
 * Runs injectOrderDetailActivity on this activity once, when its context first becomes available.
 * The listener registered in the constructor calls injectActivity. injectActivity casts the
 * holder's generatedComponent to OrderDetailActivityComponent and hands it d_2.a(this) as an
 * OrderDetailActivity. In onCreate, when the Application is a b_2, the holder's b() result goes
 * into lifecycleHelper, and if its b() returns true it receives the default view-model creation
 * extras through c. onDestroy then calls a() on lifecycleHelper when it is non-null. A single a_2
 * holder, created lazily under componentLock, serves all of these calls.
 */
package com.fensaren.module_order.orderDetail;

import ag.a_2;
import ag.g_2;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dg.b_2;
import dg.d_2;

public abstract class Hilt_OrderDetailActivity extends BaseActivity implements b_2 {
    public g_2 lifecycleHelper;
    public volatile a_2 componentHolder;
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
        if (!injected) {
            injected = true;
            ((OrderDetailActivityComponent) generatedComponent()).injectOrderDetailActivity(
                    (OrderDetailActivity) d_2.a(this));
        }
    }
}
