/*
 * Attaches InStoreHistoryFragment to its component. Either onAttach overload first calls
 * ensureContext, which builds componentContext from f_2.b once and caches it. It then calls
 * injectFragment, which on its first call passes d_2.a(this), cast to InStoreHistoryFragment, to
 * injectInStoreHistoryFragment. The component comes from one f_2 holder that is created lazily
 * under componentLock. getContext returns the cached wrapped context rather than the base one.
 * onGetLayoutInflater clones the default inflater into the context returned by f_2.c.
 */
package com.fensaren.module_order_list.history;

import ag.f_2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;

import dg.b_2;
import dg.c_2;
import dg.d_2;

public abstract class Hilt_InStoreHistoryFragment extends BaseFragment implements b_2 {
    public ContextWrapper componentContext;
    /**
     * Holds wf.a_2.a of the base context. getContext reads it, so the wrapped context can still be
     * returned once super.getContext() is null.
     */
    public boolean hasBaseContext;
    public volatile f_2 componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return zf.a_2.b(this, super.getDefaultViewModelProviderFactory());
    }

    private void ensureContext() {
        if (componentContext == null) {
            componentContext = f_2.b(super.getContext(), this);
            hasBaseContext = wf.a_2.a(super.getContext());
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
        return lif.cloneInContext(f_2.c(lif, this));
    }

    /**
     * Creates the component manager.
     */
    public f_2 createComponentManager() {
        return new f_2(this);
    }

    public final f_2 getComponentManager() {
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
                    (InStoreHistoryFragment) d_2.a(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // On the first attach componentContext is still null, so the condition holds. On a later
        // attach it holds only if f_2.d of the cached wrapped context is this same activity.
        c_2.c(wrappedContext == null || f_2.d(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        injectFragment();
    }
}
