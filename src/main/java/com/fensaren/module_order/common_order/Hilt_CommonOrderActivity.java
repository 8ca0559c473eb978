/*
 * Runs injectCommonOrderActivity on this activity once, before it is used. The constructor
 * registers a context-available listener that calls injectActivity, which takes the component from
 * a lazily built a_2 holder and passes it d_2.a(this), cast to CommonOrderActivity. Later,
 * onCreate acts only when the Application implements b_2: it stores the holder's b() result in
 * lifecycleHelper and calls c with the default view-model creation extras when b() is true.
 * onDestroy calls a() on lifecycleHelper if it was set. generatedComponent, inject and
 * injectActivity all share the one holder, which is created under componentLock.
 */
package com.fensaren.module_order.common_order;

import ag.a_2;
import ag.g_2;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dg.b_2;
import dg.d_2;

public abstract class Hilt_CommonOrderActivity extends BaseActivity implements b_2 {
    public g_2 lifecycleHelper;
    /**
     * Volatile so that the unlocked null check in getComponentManager sees a fully built holder
     * without taking componentLock.
     */
    public volatile a_2 componentHolder;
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
            ((CommonOrderActivityComponent) generatedComponent()).injectCommonOrderActivity(
                    (CommonOrderActivity) d_2.a(this));
        }
    }
}
