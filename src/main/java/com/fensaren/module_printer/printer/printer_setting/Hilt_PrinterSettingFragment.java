/*
 * Hooks a fragment into Hilt dependency injection: on attach it builds a component-aware context
 * wrapper, then injects the fragment's members through a lazily created FragmentComponentManager.
 * Both onAttach overloads, getContext and the layout inflater go through initContext or the same
 * wrapper factory, so the fragment's context carries its component. The injected flag keeps
 * injection to a single pass however many attach callbacks run. View models obtained through the
 * default factory resolve through the same component.
 */
package com.fensaren.module_printer.printer.printer_setting;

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

import hiltflags.GetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import printersettingdi.PrinterSettingFragmentComponent;

public abstract class Hilt_PrinterSettingFragment extends BaseFragment implements GeneratedComponentManager {
    /**
     * Set only by initContext, from GetContextFix.isDisabled on the host context; when true,
     * getContext keeps returning the stored wrapper even after super.getContext() has gone null.
     */
    public boolean contextInitialized;
    public boolean injected = false;
    /**
     * Built once by initContext and never cleared, so a later attach reuses it; onAttach(Activity)
     * checks that it still resolves to the new activity.
     */
    public ContextWrapper componentContext;
    /**
     * volatile so a thread that passes the unlocked null check in componentManager() also sees a
     * fully built manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override // androidx.fragment.app.Fragment, androidx.lifecycle.HasDefaultViewModelProviderFactory
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the superclass factory along as the delegate, so view models are created through
        // this fragment's component.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Not final, so a subclass may supply another manager; componentManager() calls it at most
     * once per instance.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void initContext() {
        if (this.componentContext == null) {
            // Uses super.getContext(), not this.getContext(): the override calls initContext(),
            // and with componentContext still null the two would recurse without end.
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextInitialized = GetContextFix.isDisabled(super.getContext());
        }
    }

    /**
     * Returns null only while the host context is null and contextInitialized is false; for
     * example, once attached with the flag true, a fragment whose super context is null still gets
     * the earlier wrapper, while with the flag false it gets null.
     */
    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        if (super.getContext() == null && !this.contextInitialized) {
            return null;
        }
        initContext();
        return this.componentContext;
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both calls are guarded, so repeating them after the other onAttach overload has run
        // leaves the wrapper and injected members as they were.
        initContext();
        inject();
    }

    @Override // androidx.fragment.app.Fragment
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater with a wrapper around it, so views inflated for this fragment reach
        // the fragment's component through their context.
        return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // A wrapper left from an earlier attach must resolve to this same activity; attaching the
        // instance to a different activity fails here rather than reusing a wrapper tied to the
        // old one.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    // Injects the fragment's members once, through the generated component
    public void inject() {
        // The unchecked cast assumes this object is a PrinterSettingFragment; any other subclass
        // fails with a ClassCastException at the injection call.
        if (!this.injected) {
            // Set before the component call, so repeated or re-entrant calls skip injection; if
            // injection throws, no later call retries it.
            this.injected = true;
            ((PrinterSettingFragmentComponent) generatedComponent()).injectPrinterSettingFragment((PrinterSettingFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Double-checked locking: the unlocked check spares taking componentLock on every call, and
     * the second check under the lock stops two threads that both saw null from creating two
     * managers.
     */
    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }
}
