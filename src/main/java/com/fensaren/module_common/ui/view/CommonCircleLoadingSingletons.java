/*
 * Holds one shared composable lambda that wraps CircleLoadingContent under a fixed key. It is
 * created once when the class loads, so every loading dialog reuses it instead of building a new
 * lambda on each composition.
 */
package com.fensaren.module_common.ui.view;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class CommonCircleLoadingSingletons {
    public static final CommonCircleLoadingSingletons INSTANCE = new CommonCircleLoadingSingletons();
    public static Function2 circleLoadingContent = ComposableLambdaKt.composableLambdaInstance(-2034445846, false, CircleLoadingContent.INSTANCE);

    public final Function2 getCircleLoadingContent() {
        return circleLoadingContent;
    }
}
