/*
 * Composable body that renders LoginComposables' loginPageComposable, which draws LoginPage, inside
 * ProvideWindowInsets. Like LoginPageContent, it skips when unchanged and emits trace events only
 * while tracing is on. The Object overload unboxes its arguments and returns Unit.
 */
package com.fensaren.module_login.ui;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.google.accompanist.insets.WindowInsetsKt;

import kotlin.Unit;

public final class LoginInsetsContent implements Function2 {

    public static final LoginInsetsContent INSTANCE = new LoginInsetsContent();

    public final void invoke(Composer $composer, int $changed) {
        // Nothing changed since the last composition: skip it.
        if (($changed & 0b0011) == 0b0010 && $composer.getSkipping()) {
            // For example, $changed = 2 with a skipping composer ends the group here without
            // emitting anything; 0 or 3 falls through and composes.
            $composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1629681412, $changed, -1, "com.fensaren.module_login.ui.ComposableSingletons$LoginActivityKt.lambda-2.<anonymous> (LoginActivity.kt:59)");
        }
        // Reads loginPageComposable through INSTANCE at call time, not while the class is being
        // initialized.
        WindowInsetsKt.ProvideWindowInsets(false, true, LoginComposables.INSTANCE.getLoginPageComposable(), $composer, 432, 1);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // The Number cast fails with ClassCastException for any other argument type.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
