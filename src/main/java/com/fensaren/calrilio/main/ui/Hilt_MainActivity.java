/*
 * Performs one-time member injection for MainActivity and wires up its saved-state holder and
 * view-model factory. A listener added in the constructor calls inject() when the context becomes
 * available. inject() casts the lazily built component to the MainActivity injector and passes
 * this object to it. onCreate takes the holder from the same manager and fills in its extras if it
 * is invalid, and onDestroy clears it. componentManager and componentLock are the shared state
 * behind the lazy creation.
 */
package com.fensaren.calrilio.main.ui;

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

public abstract class Hilt_MainActivity extends BaseActivity
        implements GeneratedComponentManager {
    /**
     * Assigned only in injectIfNeeded, and only when the application is a
     * GeneratedComponentManager; otherwise it stays null.
     */
    public SavedStateHandleHolder savedStateHandleHolder;

    // Generated Component holder state.
    public volatile ActivityComponentManager componentManager;
    /**
     * Guards the single creation of componentManager.
     */
    public final Object componentLock = new Object();

    // Set once the members have been injected, so injection runs only once.
    public boolean injected = false;

    public Hilt_MainActivity() {
        super();
        // Adding the listener at construction means it is already registered when a context first
        // becomes available.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // Repeated callbacks are harmless, because inject() runs its body only while
                // injected is false.
                inject();
            }
        });
    }

    private void injectIfNeeded() {
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = getComponentManager().getSavedStateHandleHolder();
            // An invalid holder gets the default creation extras; a valid holder is left as it is.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The returned factory wraps the superclass factory together with this activity.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed after super.onCreate so the base class has finished creating before the holder is
        // read.
        injectIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder holder = this.savedStateHandleHolder;
        // Null when injectIfNeeded skipped the assignment, so it must be checked before clear() is
        // called.
        if (holder != null) {
            holder.clear();
        }
    }

    /**
     * @return The {@link ActivityComponentManager} for this activity.
     */
    public final ActivityComponentManager getComponentManager() {
        // The volatile read without a lock is the fast path; the repeated check inside
        // synchronized keeps two threads that race past the first check from each building a
        // manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        // Public and overridable; getComponentManager invokes it at most once.
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // Marked before injecting, so a nested call during injection returns at once; the flag
            // is not synchronized.
            injected = true;
            // A component that does not implement MainActivity_GeneratedInjector causes a
            // ClassCastException here.
            MainActivity_GeneratedInjector injector = ((MainActivity_GeneratedInjector) generatedComponent());
            // Expects the runtime object to be a MainActivity, since this abstract class is only
            // its base.
            MainActivity activity = (MainActivity) UnsafeCasts.unsafeCast(this);
            injector.injectMainActivity(activity);
        }
    }
}
