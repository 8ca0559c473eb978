/*
 * Holds one shared composable lambda, built once at class load from
 * LocalPrinterDetailScreenContent's instance under the key it traces with.
 */
package com.fensaren.module_printer.printer.printer_setting.detail;

import functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class LocalPrinterDetailSingletons {
    public static final LocalPrinterDetailSingletons INSTANCE = new LocalPrinterDetailSingletons();
    public static Function2 lambda = ComposableLambdaKt.composableLambdaInstance(342524567, false, LocalPrinterDetailScreenContent.INSTANCE);

    public final Function2 getLambda() {
        return lambda;
    }
}
