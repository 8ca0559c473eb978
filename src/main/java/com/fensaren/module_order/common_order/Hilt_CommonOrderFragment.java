/*
 * Base class for the common order fragment that connects it to a Hilt fragment component.
 * Attaching builds a component-aware wrapper around the host context a single time. inject() then
 * hands the fragment to the component's CommonOrderFragment_GeneratedInjector view, at most once
 * per instance. The manager behind generatedComponent() is created lazily under double-checked
 * locking. Wrapped contexts are returned from getContext() and used for layout inflation, and
 * ViewModels come from Hilt's factory.
 */
package com.fensaren.module_order.common_order;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;

import commonorder.CommonOrderFragment_GeneratedInjector;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_CommonOrderFragment extends BaseFragment implements GeneratedComponentManager {
    /**
     * Volatile, as double-checked locking requires, so a reader never sees a half-built manager.
     */
    public volatile FragmentComponentManager com_fensaren_module_common_ui_base_BaseFragment_componentManager;
    public final Object com_fensaren_module_common_ui_base_BaseFragment_componentManagerLock = new Object();

    public boolean injected = false;

    /**
     * Taken from FragmentGetContextFix alongside the wrapper; when true, getContext() returns the
     * wrapper after detach instead of null.
     */
    public boolean isHiltComponentContext;

    /**
     * Created once and never reset, so every later attach shares this wrapper.
     */
    public ContextWrapper componentContext;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Returns null only when the fragment has no host context and the flag is false.
        if (super.getContext() == null && !isHiltComponentContext) {
            return null;
        }
        // The wrapper may not exist yet if getContext() is called before onAttach finishes, so it
        // is built here.
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        // super.onAttach must run before the wrapper is built, since the wrapper reads
        // super.getContext().
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The cloned inflater carries the wrapped context, so views inflated here can reach the
        // fragment component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final FragmentComponentManager componentManager() {
        // The unlocked first check keeps later calls cheap; the locked second check prevents a
        // duplicate manager.
        if (com_fensaren_module_common_ui_base_BaseFragment_componentManager == null) {
            synchronized (com_fensaren_module_common_ui_base_BaseFragment_componentManagerLock) {
                if (com_fensaren_module_common_ui_base_BaseFragment_componentManager == null) {
                    com_fensaren_module_common_ui_base_BaseFragment_componentManager = createComponentManager();
                }
            }
        }
        return com_fensaren_module_common_ui_base_BaseFragment_componentManager;
    }

    /**
     * Subclasses may override this to supply a different manager.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            isHiltComponentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        // The flag is set before the component call, so both attach callbacks for one attach
        // inject only once. The casts assume the component implements the injector type and that
        // this object is a CommonOrderFragment.
        if (!injected) {
            injected = true;
            ((CommonOrderFragment_GeneratedInjector) generatedComponent()).acceptCommonOrderFragment((CommonOrderFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContext;
        // A null wrapper, on first attach, passes; otherwise the wrapper's activity must be the
        // one now attaching, or an IllegalStateException is raised.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }
}
