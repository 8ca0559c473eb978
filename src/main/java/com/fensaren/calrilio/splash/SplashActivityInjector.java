/*
 * Hand-written in place of Hilt's generated members injector: sets SplashActivity's @Inject
 * fields.
 */
package com.fensaren.calrilio.splash;

import login.LoginService;

public final class SplashActivityInjector {
    private SplashActivityInjector() {
    }

    public static void injectSessionManager(SplashActivity instance, LoginService loginService) {
        instance.loginService = loginService;
    }
}
