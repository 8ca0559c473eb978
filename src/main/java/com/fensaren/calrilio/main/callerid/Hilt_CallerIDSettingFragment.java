/*
 * Injects CallerIDSettingFragment through its Hilt fragment component when the fragment attaches.
 * The context and inflater it hands out are wrapped by FragmentComponentManager, so views built
 * from them can reach the fragment's component. Both onAttach overloads call initContext and then
 * inject. initContext builds the wrapper once from the host context, and the injected flag keeps
 * injection to one run. getContext returns that wrapper rather than the raw context, and the
 * component manager is created lazily under a lock.
 */
package com.fensaren.calrilio.main.callerid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;

import com.fensaren.calrilio.main.callerid.CallerIDSettingFragmentComponent;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_CallerIDSettingFragment extends BaseFragment
        implements GeneratedComponentManager {
    public final Object componentManagerLock = new Object();

    /**
     * Volatile so the double-checked creation in getComponentManager publishes one fully built
     * manager across threads.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Copied from the get-context flag when the wrapper is built. When true, getContext keeps
     * returning the wrapper even after the host context is gone.
     */
    public boolean hasBaseContext;

    public ContextWrapper baseContext;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Returns null only when the fragment has no host context and the flag did not ask to keep
        // the wrapper. Otherwise the wrapper is built if needed and returned.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        initContext();
        return baseContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The wrapper is built before inject, so anything injected that asks the fragment for its
        // context already sees the wrapped one.
        initContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater cloned = super.onGetLayoutInflater(savedInstanceState);

        // The inflater is cloned into a wrapper around itself, so views inflated for this fragment
        // resolve to its component.
        return cloned.cloneInContext(FragmentComponentManager.createContextWrapper(cloned, this));
    }

    public final FragmentComponentManager getComponentManager() {
        // The unlocked check avoids locking after creation, and the check inside the lock keeps
        // threads that raced past the first null from creating a second manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void initContext() {
        // Builds the wrapper only the first time. Later calls keep it even if the host changed,
        // which is why the Activity overload of onAttach checks the activity first.
        if (baseContext == null) {
            baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            injected = true;
            ((CallerIDSettingFragmentComponent) generatedComponent()).inject((CallerIDSettingFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when a wrapper already exists for a different activity, for example a retained
        // fragment attached to a new activity, since the old wrapper would otherwise be kept.
        Preconditions.checkState(baseContext == null ||
                        FragmentComponentManager.findActivity(baseContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    /**
     * Set before the injection call, so whichever onAttach overload runs, injection happens once.
     */
    public boolean injected = false;
}
