/*
 * Renders HintText's content as a composable function of composer and change flags.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page;

import functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import stdlib.Unit;

public final class HintTextContent implements Function2 {
    public static final HintTextContent INSTANCE = new HintTextContent();

    public final void render(Composer composer, int i) {
        // Drawing is skipped only when i & 3 equals 2 and the composer is skipping: i = 10 (10 & 3
        // = 2) while skipping jumps to the group end, while i = 0 renders.
        if ((i & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1076242392, i, -1, "com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page.ComposableSingletons$DalneLorAutoPrintSettingViewKt.lambda-1.<anonymous> (DalneLorAutoPrintSettingView.kt:60)");
            }
            HintText.Content(composer, 0);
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
        // Adapts the generic call to render by unboxing the flags, then returns Unit because
        // Function2 needs an object result.
        render((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
