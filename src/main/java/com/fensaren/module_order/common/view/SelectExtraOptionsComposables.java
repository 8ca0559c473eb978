/*
 * Keeps one composable lambda as a static singleton, built when the class loads under a fixed key
 * and exposed through INSTANCE's getter.
 */
package com.fensaren.module_order.common.view;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class SelectExtraOptionsComposables {

    public static final SelectExtraOptionsComposables INSTANCE = new SelectExtraOptionsComposables();

    /**
     * The key matches the one SelectExtraOptionsTabDivider passes to traceEventStart.
     */
    public static Function2 tabDivider = ComposableLambdaKt.composableLambdaInstance(34332428, false, SelectExtraOptionsTabDivider.INSTANCE);

    public final Function2 getTabDivider() {
        return tabDivider;
    }
}
