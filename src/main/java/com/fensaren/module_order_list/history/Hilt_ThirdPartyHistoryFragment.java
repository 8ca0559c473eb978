/*
 * Attaches ThirdPartyHistoryFragment to its component through either onAttach overload. Each
 * overload first caches a wrapped componentContext from f_2.b via ensureContext. It then calls
 * injectFragment, which runs injectThirdPartyHistoryFragment with d_2.a(this) only on its first
 * call. That component comes from a single f_2 holder, which getComponentManager creates once
 * under componentLock. getContext hands out the wrapped context instead of the base one, and the
 * inflater from onGetLayoutInflater is cloned into the context returned by f_2.c. The Activity
 * overload also passes c_2.c a condition comparing f_2.d of the cached context with the new
 * activity.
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

public abstract class Hilt_ThirdPartyHistoryFragment extends BaseFragment implements b_2 {
    public ContextWrapper componentContext;
    /**
     * Taken from wf.a_2.a(super.getContext()) at the same moment componentContext is first built.
     * Once it is set, getContext keeps returning the wrapped context after the base context is
     * gone.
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
            ((ThirdPartyHistoryFragmentComponent) generatedComponent()).injectThirdPartyHistoryFragment(
                    (ThirdPartyHistoryFragment) d_2.a(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // The condition is true on the first attach, because nothing is cached yet. On a repeat
        // attach it is true only when f_2.d of the cached context is the activity now passed in.
        c_2.c(wrappedContext == null || f_2.d(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        injectFragment();
    }
}
