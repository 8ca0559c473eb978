/*
 * Keeps a single composable lambda instance wrapping EmptyViewContent under a fixed key. It is
 * built once when the class loads and shared by every caller of the getter.
 */
package com.fensaren.module_common.ui.view;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class CommonEmptyViewSingletons {
    public static final CommonEmptyViewSingletons INSTANCE = new CommonEmptyViewSingletons();
    public static Function2 emptyViewContent = ComposableLambdaKt.composableLambdaInstance(567985510, false, EmptyViewContent.INSTANCE);

    public final Function2 getEmptyViewContent() {
        return emptyViewContent;
    }
}
