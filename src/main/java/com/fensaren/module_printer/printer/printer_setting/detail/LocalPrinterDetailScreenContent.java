/*
 * Renders LocalPrinterDetailScreen's content as a composable function of composer and change
 * flags.
 */
package com.fensaren.module_printer.printer.printer_setting.detail;

import functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import widget.LocalPrinterDetailScreen;

import stdlib.Unit;

public final class LocalPrinterDetailScreenContent implements Function2 {
    public static final LocalPrinterDetailScreenContent INSTANCE = new LocalPrinterDetailScreenContent();

    public final void render(Composer composer, int i) {
        // Skips only when the low two bits of the flags equal 2 and the composer is skipping: i =
        // 6 (6 & 3 = 2) while skipping jumps to the group end, while i = 1 always renders.
        if ((i & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(342524567, i, -1, "com.fensaren.module_printer.printer.printer_setting.detail.ComposableSingletons$LocalPrinterDetailActivityKt.lambda-1.<anonymous> (LocalPrinterDetailActivity.kt:91)");
            }
            LocalPrinterDetailScreen.Content(composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Unboxes the flags from the generic argument and returns Unit, since Function2 must
        // return an object.
        render((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
