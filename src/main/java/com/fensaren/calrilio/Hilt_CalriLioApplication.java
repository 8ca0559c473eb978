/*
 * Supplies the application-wide Hilt component and injects CalriLioApplication's fields once when
 * the app is created. A component manager holds a supplier that builds the component through the
 * Dagger builder, passing this application as the context module. generatedComponent reads the
 * component from that manager, and inject casts it to CalriLioApplicationComponent and hands it
 * the subclass instance.
 */
package com.fensaren.calrilio;

import android.app.Application;

import androidx.annotation.CallSuper;

import app.ui.test.CalriLioApplicationComponent;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

/**
 * Base for CalriLioApplication. It builds the app-wide component on first request and injects the
 * subclass once.
 */
public abstract class Hilt_CalriLioApplication extends Application implements GeneratedComponentManagerHolder {
    /**
     * Set to true before the injection call, so any later call to inject returns without injecting
     * again.
     */
    public boolean injected = false;

    /**
     * The supplier is only run when the manager needs the component, not when this field is
     * initialised.
     */
    public final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new ComponentSupplier() {
                @Override
                public Object get() {
                    return DaggerCalriLioComponent.builder()
                            .applicationModule(new ApplicationContextModule(Hilt_CalriLioApplication.this))
                            .build2();
                }
            });

    public void inject() {
        if (!injected) {
            injected = true;
            ((CalriLioApplicationComponent) generatedComponent()).inject((CalriLioApplication) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    @CallSuper
    public void onCreate() {
        // Injection runs before the framework onCreate, so the fields are set by the time the
        // subclass's onCreate continues past its super call.
        inject();
        super.onCreate();
    }

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }
}
