package com.fensaren.module_delivery.platform_status;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import platformstatusinjection.PlatformServiceStatusComponent;

/**
 * Activity base that injects itself once, when its context becomes available.
 */
public abstract class Hilt_PlatformServiceStatusActivity extends BaseActivity implements GeneratedComponentManager {
    // Volatile variable to hold the ActivityComponentManager instance
    public volatile ActivityComponentManager componentManager;

    // Object used for synchronization
    public final Object componentManagerLock = new Object();

    // Boolean flag indicating whether the injection is done
    public boolean injected = false;

    public Hilt_PlatformServiceStatusActivity() {
        // Registered in the constructor so the listener exists before onCreate dispatches context
        // availability. Injected fields are ready once super.onCreate() returns.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }


    /**
     * Returns the ActivityComponentManager instance, creating it if necessary.
     *
     * @return The ActivityComponentManager instance.
     */
    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking. The volatile field and the lock ensure at most one manager per
        // activity.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates a new instance of ActivityComponentManager.
     *
     * @return The newly created ActivityComponentManager instance.
     */
    public ActivityComponentManager createComponentManager() {
        // Called at most once per instance, under componentManagerLock.
        return new ActivityComponentManager(this);
    }

    /**
     * Performs injection if it has not been done already.
     */
    public void inject() {
        if (!injected) {
            // The flag is set before the call, so a repeated dispatch or a failed injection never
            // injects twice.
            injected = true;
            ((PlatformServiceStatusComponent) generatedComponent()).injectPlatformServiceStatusActivity(UnsafeCasts.unsafeCast(this)); // Injects the activity instance using the generated component.
        }
    }
}
