/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * ChangeScheduleNetworkModule.provideShiftApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package shiftnet;

import shift.api.ShiftApi;

import dagger.internal.Preconditions;

public final class ChangeScheduleApiFactory {
    private ChangeScheduleApiFactory() {
    }

    public static ShiftApi provide(ChangeScheduleNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideShiftApi());
    }
}
