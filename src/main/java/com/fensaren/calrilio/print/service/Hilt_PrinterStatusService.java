/*
 * Base for PrinterStatusService, hand-written like the other Hilt_ bases since no processor
 * generates it: onCreate has the service graph inject the service's repositories once before the
 * service starts. The ServiceComponentManager is built lazily under componentLock.
 */
package com.fensaren.calrilio.print.service;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PrinterStatusService extends Service implements GeneratedComponentManagerHolder {
    private volatile ServiceComponentManager componentManager;

    private final Object componentLock = new Object();

    // Set once the members have been injected, so injection runs only once.
    private boolean injected = false;

    Hilt_PrinterStatusService() {
        super();
    }

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    protected ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final ServiceComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((PrinterStatusService_GeneratedInjector) generatedComponent()).inject(UnsafeCasts.<PrinterStatusService>unsafeCast(this));
        }
    }
}
