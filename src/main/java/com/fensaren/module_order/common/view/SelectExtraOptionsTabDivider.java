/*
 * Composable body that either skips when nothing changed or, while tracing is on, opens and closes
 * a trace event; it emits no content between those calls. The Object overload unboxes its
 * arguments for generic callers and returns Unit.
 */
package com.fensaren.module_order.common.view;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

public final class SelectExtraOptionsTabDivider implements Function2 {

    public static final SelectExtraOptionsTabDivider INSTANCE = new SelectExtraOptionsTabDivider();

    public final void invoke(Composer $composer, int $changed) {
        // Nothing changed since the last composition: skip it.
        if (($changed & 0b0011) == 0b0010 && $composer.getSkipping()) {
            // For example, $changed = 2 masks to 2, so a skipping composer ends the group here; 0
            // or 3 goes on to the trace calls.
            $composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // Uses the same key that SelectExtraOptionsComposables registers this lambda under.
            ComposerKt.traceEventStart(34332428, $changed, -1, "com.fensaren.module_order.common.view.ComposableSingletons$SelectExtraOptionsDialogKt.lambda-1.<anonymous> (SelectExtraOptionsDialog.kt:421)");
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // A non-Number changed value throws ClassCastException.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
