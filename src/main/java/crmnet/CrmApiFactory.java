/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * CrmNetworkModule.provideCrmApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package crmnet;

import app.crm.api.CrmApi;

import dagger.internal.Preconditions;

public final class CrmApiFactory {
    private CrmApiFactory() {
    }

    public static CrmApi provide(CrmNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideCrmApi());
    }
}
