/*
 * Base class for the order record activity that injects it through a Hilt activity component. The
 * constructor registers a context-available listener, so inject() runs during onCreate, before the
 * subclass body uses injected fields; a flag keeps injection to one pass. generatedComponent()
 * lazily builds the ActivityComponentManager under a lock. The default ViewModel factory is
 * wrapped with Hilt's.
 */
package com.fensaren.module_order;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import orderrecord.OrderRecordActivity_GeneratedInjector;

public abstract class Hilt_OrderRecordActivity extends BaseActivity implements GeneratedComponentManager {

    public Hilt_OrderRecordActivity() {
        // Registered in the constructor because the listener has to be in place before onCreate
        // dispatches context availability.
        registerContextListener();
    }
    /**
     * Volatile so the double-checked locking in componentManager() is correct across threads.
     */
    public volatile ActivityComponentManager com_fensaren_module_common_ui_base_BaseActivity_componentManager;
    public final Object com_fensaren_module_common_ui_base_BaseActivity_componentManagerLock = new Object();

    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The base factory stays as the fallback for ViewModels that Hilt does not provide.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // Each time the context becomes available, this calls inject(), which returns at
                // once after the first injection.
                inject();
            }
        });
    }


    public final ActivityComponentManager componentManager() {
        // Checked without the lock first, then again under it, so only one manager is created even
        // under races.
        if (com_fensaren_module_common_ui_base_BaseActivity_componentManager == null) {
            synchronized (com_fensaren_module_common_ui_base_BaseActivity_componentManagerLock) {
                if (com_fensaren_module_common_ui_base_BaseActivity_componentManager == null) {
                    com_fensaren_module_common_ui_base_BaseActivity_componentManager = createComponentManager();
                }
            }
        }
        return com_fensaren_module_common_ui_base_BaseActivity_componentManager;
    }

    /**
     * Left non-final so a subclass can replace the component manager.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // Set before the component call so that a repeated listener callback does not inject
            // twice. The casts assume the component implements the injector type and that this
            // object is an OrderRecordActivity.
            injected = true;
            ((OrderRecordActivity_GeneratedInjector) generatedComponent()).acceptOrderRecordActivity((OrderRecordActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
