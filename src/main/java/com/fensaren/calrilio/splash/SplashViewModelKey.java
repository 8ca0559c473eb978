/*
 * Hand-written in place of Hilt's generated key module for SplashViewModel (no processor runs
 * here): its entry in the activity graph's view-model keys marks SplashViewModel as a Hilt view
 * model.
 */
package com.fensaren.calrilio.splash;

public final class SplashViewModelKey {
    private SplashViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
