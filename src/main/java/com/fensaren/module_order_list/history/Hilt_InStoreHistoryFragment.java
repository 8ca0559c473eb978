/*
 * Attaches InStoreHistoryFragment to its component. Either onAttach overload first calls
 * ensureContext, which builds componentContext from FragmentComponentManager.createContextWrapper once and caches it. It then calls
 * injectFragment, which on its first call passes UnsafeCasts.unsafeCast(this), cast to InStoreHistoryFragment, to
 * injectInStoreHistoryFragment. The component comes from one FragmentComponentManager holder that is created lazily
 * under componentLock. getContext returns the cached wrapped context rather than the base one.
 * onGetLayoutInflater clones the default inflater into the context returned by FragmentComponentManager.createContextWrapper.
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

public abstract class Hilt_InStoreHistoryFragment extends BaseFragment implements GeneratedComponentManager {
    public ContextWrapper componentContext;
    /**
     * Holds wf.a_2.a of the base context. getContext reads it, so the wrapped context can still be
     * returned once super.getContext() is null.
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
        // Returns null only when there is no base context and hasBaseContext is false; otherwise
        // it builds componentContext if needed and returns it.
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
            ((InStoreHistoryFragmentComponent) generatedComponent()).injectInStoreHistoryFragment(
                    (InStoreHistoryFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // On the first attach componentContext is still null, so the condition holds. On a later
        // attach it holds only if FragmentComponentManager.findActivity of the cached wrapped context is this same activity.
        Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        injectFragment();
    }
}
