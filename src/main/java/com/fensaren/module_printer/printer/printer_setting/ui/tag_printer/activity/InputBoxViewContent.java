/*
 * Renders InputBoxView's content as a composable function of composer and change flags.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity;

import functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page.InputBoxView;

import stdlib.Unit;

public final class InputBoxViewContent implements Function2 {
    public static final InputBoxViewContent INSTANCE = new InputBoxViewContent();

    public final void render(Composer composer, int i) {
        // Renders unless the low two bits of i equal 2 and the composer is skipping; for example,
        // i = 2 with skipping jumps to the group end, while i = 0 renders.
        if ((i & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1304985438, i, -1, "com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.ComposableSingletons$DalneLorDetailActivityKt.lambda-1.<anonymous> (DalneLorDetailActivity.kt:45)");
            }
            InputBoxView.Content(composer, 0);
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
        // The boxed flags are unboxed to an int, and Unit is returned because Function2 must
        // return an object.
        render((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
