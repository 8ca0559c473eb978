/*
 * Keeps a single composable lambda wrapping InputBoxViewContent's instance, created when the
 * class loads, with the same key its tracing uses.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity;

import functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class DalneLorDetailSingletons {
    public static final DalneLorDetailSingletons INSTANCE = new DalneLorDetailSingletons();
    public static Function2 lambda = ComposableLambdaKt.composableLambdaInstance(-1304985438, false, InputBoxViewContent.INSTANCE);

    public final Function2 getLambda() {
        return lambda;
    }
}
