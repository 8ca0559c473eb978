/*
 * Holds two composable lambdas as static singletons, each built once when the class loads and
 * keyed by a fixed integer. loginInsetsComposable renders loginPageComposable inside it, and both are reached
 * through INSTANCE's getters.
 */
package com.fensaren.module_login.ui;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class LoginComposables {

    public static final LoginComposables INSTANCE = new LoginComposables();

    /**
     * Uses the same key that LoginPageContent passes to traceEventStart.
     */
    public static Function2 loginPageComposable = ComposableLambdaKt.composableLambdaInstance(132311778, false, LoginPageContent.INSTANCE);

    /**
     * Uses the same key that LoginInsetsContent passes to traceEventStart.
     */
    public static Function2 loginInsetsComposable = ComposableLambdaKt.composableLambdaInstance(-1629681412, false, LoginInsetsContent.INSTANCE);

    public final Function2 getLoginPageComposable() {
        return loginPageComposable;
    }

    public final Function2 getLoginInsetsComposable() {
        return loginInsetsComposable;
    }
}
