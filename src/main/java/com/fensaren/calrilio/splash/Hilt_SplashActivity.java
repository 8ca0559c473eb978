/*
 * Base for SplashActivity, hand-written like the other Hilt_ bases since no processor generates it:
 * once the activity has a context it has the activity graph inject the @Inject fields, it connects
 * the saved-state holder and gives the Hilt view-model factory. The ActivityComponentManager is
 * built lazily under componentLock; onDestroy clears the holder.
 */
package com.fensaren.calrilio.splash;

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

public abstract class Hilt_SplashActivity extends BaseActivity
        implements GeneratedComponentManager {
    /**
     * Stays null unless onCreate finds that the application is a GeneratedComponentManager, which
     * is why onDestroy checks it for null.
     */
    public SavedStateHandleHolder savedStateHandleHolder;

    // Generated Component holder state.
    public volatile ActivityComponentManager componentManager;
    /**
     * The monitor that makes getComponentManager create componentManager only once, even when two
     * threads call it.
     */
    public final Object componentLock = new Object();

    // Set once the members have been injected, so injection runs only once.
    public boolean injected = false;

    public Hilt_SplashActivity() {
        super();
        // Registered in the constructor so the listener is in place before any context becomes
        // available.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // A second callback does nothing, because inject() checks the injected flag first.
                inject();
            }
        });
    }

    /**
     * Called only from onCreate, after super.onCreate has returned.
     */
    private void injectIfNeeded() {
        // When the application is not a GeneratedComponentManager, the holder stays null and no
        // extras are set.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = getComponentManager().getSavedStateHandleHolder();
            // Only an invalid holder receives the default creation extras; a valid holder keeps
            // the extras it already has.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final Object generatedComponent() {
        // Goes through getComponentManager, so the manager is built on first use whether inject()
        // or another caller reaches it first.
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands this activity and the inherited factory to DefaultViewModelFactories and returns
        // the factory that comes back.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base class has finished its own onCreate, so its view-model creation
        // extras can be read.
        injectIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reading the field into a local leaves a single null check; the field is null when
        // injectIfNeeded never set it.
        SavedStateHandleHolder holder = this.savedStateHandleHolder;
        if (holder != null) {
            holder.clear();
        }
    }

    /**
     * @return The {@link ActivityComponentManager} for this activity.
     */
    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking. The first read of the volatile field needs no lock. The second
        // check, inside the lock, stops two threads that both saw null from each creating a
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
        // Not final, so a subclass can return a different manager; getComponentManager calls it at
        // most once per activity.
        return new ActivityComponentManager(this);
    }

    public void inject() {
        // The flag is set before injection starts, so a re-entrant call does not inject twice; the
        // flag itself is not guarded by a lock.
        if (!injected) {
            injected = true;
            // Throws ClassCastException if the component does not implement this injector type.
            SplashActivity_GeneratedInjector injector = ((SplashActivity_GeneratedInjector) generatedComponent());
            // The class is abstract, and the cast expects the concrete object to be a
            // SplashActivity.
            SplashActivity activity = (SplashActivity) UnsafeCasts.unsafeCast(this);
            injector.inject(activity);
        }
    }
}
