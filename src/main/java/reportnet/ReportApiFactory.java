/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * ReportNetworkModule.provideReportApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package reportnet;

import reportapi.ReportApi;

import dagger.internal.Preconditions;

public final class ReportApiFactory {
    private ReportApiFactory() {
    }

    public static ReportApi provide(ReportNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideReportApi());
    }
}
