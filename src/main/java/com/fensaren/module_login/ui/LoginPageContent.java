/*
 * Composable body that renders LoginPage, skips itself when nothing changed, and brackets the call
 * with trace events only while tracing is on. The Object overload unboxes its arguments for
 * callers that use it as a generic two-argument function.
 */
package com.fensaren.module_login.ui;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

public final class LoginPageContent implements Function2 {

    public static final LoginPageContent INSTANCE = new LoginPageContent();

    public final void invoke(Composer $composer, int $changed) {
        // Nothing changed since the last composition: skip it.
        if (($changed & 0b0011) == 0b0010 && $composer.getSkipping()) {
            // For example, $changed = 2 masks to 2 and skips when the composer is skipping, while
            // 0 or 3 masks to 0 or 3 and recomposes.
            $composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(132311778, $changed, -1,
                    "com.fensaren.module_login.ui.ComposableSingletons$LoginActivityKt.lambda-1.<anonymous> (LoginActivity.kt:60)");
        }
        // Passes 0 as LoginPage's changed flags.
        LoginPageKt.LoginPage($composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Throws ClassCastException if changed is not a Number, and NullPointerException if it is
        // null.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
