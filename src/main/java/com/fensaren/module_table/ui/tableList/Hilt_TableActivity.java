/*
 * Hooks an activity into Hilt dependency injection: a context-available listener added in the
 * constructor triggers injection of the activity's members through a lazily created
 * ActivityComponentManager. The injected flag allows one injection pass, and view models from the
 * default factory resolve through the same component.
 */
package com.fensaren.module_table.ui.tableList;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import tabledi.TableActivityComponent;

public abstract class Hilt_TableActivity extends BaseActivity implements GeneratedComponentManager {
    /**
     * volatile so the unlocked check in componentManager() never hands out a partly built manager.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_TableActivity() {
        // Registered in the constructor so the listener exists before the activity's context
        // becomes available during creation.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the superclass factory along as the delegate, so view models are created through
        // this activity's component.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Not final, so a subclass may supply another manager; componentManager() calls it at most
     * once per instance.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                // Runs on each context-available event; the injected flag makes every call after
                // the first a no-op.
                Hilt_TableActivity.this.inject();
            }
        });
    }

    // Injects the activity's members once, through the generated component
    public void inject() {
        // The unchecked cast below assumes this object is a TableActivity; any other subclass
        // fails with a ClassCastException.
        if (!this.injected) {
            // Set before the component call, so repeated calls skip injection; if injection
            // throws, it is not retried.
            this.injected = true;
            ((TableActivityComponent) generatedComponent()).injectTableActivity((TableActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Double-checked locking: the second null check under componentLock stops two threads that
     * both saw null from each creating a manager.
     */
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }
}
