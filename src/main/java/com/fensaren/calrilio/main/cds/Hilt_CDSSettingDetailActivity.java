/*
 * Injects CDSSettingDetailActivity through its Hilt activity component when the activity first
 * receives a context. The constructor registers a context-available listener that calls inject.
 * inject fetches the component from a lazily created ActivityComponentManager, casts it to
 * CDSSettingDetailActivityComponent and passes this activity. The default ViewModel factory is
 * wrapped so Hilt can provide view models, falling back to the superclass factory.
 */
package com.fensaren.calrilio.main.cds;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import cdscomponent.CDSSettingDetailActivityComponent;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_CDSSettingDetailActivity extends BaseActivity
        implements GeneratedComponentManager {
    /**
     * Volatile so that, together with the lock, the double-checked creation in getComponentManager
     * is seen fully built by every thread.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();

    public Hilt_CDSSettingDetailActivity() {
        super();
        registerContextListener();
    }

    /**
     * Set before the component call, so a repeated context callback or a direct call injects only
     * once.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this,
                        super.getDefaultViewModelProviderFactory());
    }

    /**
     * Registered from the constructor, before a context exists, so injection runs when the context
     * arrives, ahead of subclass code that uses the injected fields.
     */
    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public final ActivityComponentManager getComponentManager() {
        // The unlocked read skips the lock once a manager exists. The locked re-check stops two
        // threads that both saw null from each creating one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            injected = true;
            ((CDSSettingDetailActivityComponent) generatedComponent()).inject((CDSSettingDetailActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
