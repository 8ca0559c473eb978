/*
 * Provides one composable lambda, made once when the class loads from
 * HintTextContent's instance, using the key that lambda traces under.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page;

import functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class DalneLorAutoPrintSettingSingletons {
    public static final DalneLorAutoPrintSettingSingletons INSTANCE = new DalneLorAutoPrintSettingSingletons();
    public static Function2 lambda = ComposableLambdaKt.composableLambdaInstance(-1076242392, false, HintTextContent.INSTANCE);

    public final Function2 getLambda() {
        return lambda;
    }
}
