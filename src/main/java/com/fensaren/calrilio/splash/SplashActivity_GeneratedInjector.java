/*
 * Hand-written in place of Hilt's generated entry point: Hilt_SplashActivity has the activity
 * graph inject a SplashActivity through it.
 */
package com.fensaren.calrilio.splash;

public interface SplashActivity_GeneratedInjector {
    void inject(SplashActivity activity);
}
