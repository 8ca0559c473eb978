/*
 * Abstract fragment base that supplies its concrete subclass with dependencies from a lazily
 * created fragment component. Attaching wraps the host context and then performs a single
 * injection. getContext and the cloned layout inflater both expose fragment-bound wrappers, so
 * resolution through them reaches this fragment's component. One component manager is built under
 * a lock and shared by generatedComponent and inject, and the wrapper plus its flag stay as first
 * created.
 */
package com.fensaren.module_home.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.flags.FragmentGetContextFix;

import attendanceinjection.AttendanceListFragmentComponent;

public abstract class Hilt_AttendanceListFragment extends BaseFragment implements GeneratedComponentManager {
    // ContextWrapper instance
    public ContextWrapper contextWrapper;

    // When set, getContext() keeps returning the wrapped context even if the host context is gone
    public boolean contextFromHilt;

    // Volatile variable to hold the FragmentComponentManager instance
    public volatile FragmentComponentManager componentManager;

    // Object used for synchronization
    public final Object componentManagerLock = new Object();

    // Boolean flag indicating whether the injection is done
    public boolean injectionDone = false;

    // Implementation of GeneratedComponentManager's generatedComponent method
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    // Override for getContext()
    @Override
    public Context getContext() {
        // Null is returned when there is no host context and the flag is false, so no wrapper is
        // built over a null base. With the flag true, the first wrapper keeps being returned even
        // after detach.
        if (super.getContext() == null && !contextFromHilt) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    // Override for getDefaultViewModelProviderFactory()
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The fragment's component creates injectable view models, and the superclass factory is
        // kept as the fallback.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        // inject runs from both attach callbacks, but injectionDone lets only the first of them do
        // any work.
        inject();
    }

    // Override for onGetLayoutInflater()
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views receive a context tied to this fragment, not only to the activity.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    // Getter for componentManager
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            // The lock is taken only while the field is null, and rechecking inside it ensures a
            // single manager even if two threads race here.
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    // Method to create a FragmentComponentManager
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    // Method to initialize the ContextWrapper
    public final void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Set only alongside the first wrapper, so its value survives later detach and
            // reattach cycles.
            contextFromHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    // Method to perform injection
    public void inject() {
        if (!injectionDone) {
            // Setting the flag first means an exception during injection, or a reentrant call,
            // never leads to a second injection.
            injectionDone = true;
            ((AttendanceListFragmentComponent) generatedComponent())
                    .injectAttendanceListFragment(UnsafeCasts.unsafeCast(this));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Since the wrapper is never rebuilt, one kept from an earlier attach must resolve to this
        // activity; a mismatch throws IllegalStateException.
        Preconditions.checkState(
                contextWrapper == null ||
                        FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not"
                        + " be retained.");
        initContextWrapper();
        inject();
    }
}
