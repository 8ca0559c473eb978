/*
 * Attaches ThirdPartyHistoryFragment to its component through either onAttach overload. Each
 * overload first caches a wrapped componentContext from FragmentComponentManager.createContextWrapper via ensureContext. It then calls
 * injectFragment, which runs injectThirdPartyHistoryFragment with UnsafeCasts.unsafeCast(this) only on its first
 * call. That component comes from a single FragmentComponentManager holder, which getComponentManager creates once
 * under componentLock. getContext hands out the wrapped context instead of the base one, and the
 * inflater from onGetLayoutInflater is cloned into the context returned by FragmentComponentManager.createContextWrapper. The Activity
 * overload also passes Preconditions.checkState a condition comparing FragmentComponentManager.findActivity of the cached context with the new
 * activity.
 */
package com.fensaren.module_order_list.history;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ThirdPartyHistoryFragment extends BaseFragment implements GeneratedComponentManager {
    public ContextWrapper componentContext;
    /**
     * Taken from dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext()) at the same moment componentContext is first built.
     * Once it is set, getContext keeps returning the wrapped context after the base context is
     * gone.
     */
    public boolean hasBaseContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    private void ensureContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasBaseContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // Without a base context, null is returned unless hasBaseContext was set true during an
        // earlier ensureContext.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        ensureContext();
        return componentContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater lif = super.onGetLayoutInflater(savedInstanceState);
        return lif.cloneInContext(FragmentComponentManager.createContextWrapper(lif, this));
    }

    /**
     * Creates the component manager.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Injects the Fragment.
     */
    public void injectFragment() {
        if (!injected) {
            injected = true;
            ((ThirdPartyHistoryFragmentComponent) generatedComponent()).injectThirdPartyHistoryFragment(
                    (ThirdPartyHistoryFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // The condition is true on the first attach, because nothing is cached yet. On a repeat
        // attach it is true only when FragmentComponentManager.findActivity of the cached context is the activity now passed in.
        Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        injectFragment();
    }
}
