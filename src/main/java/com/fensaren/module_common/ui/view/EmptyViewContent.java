/*
 * Composable body that emits no UI. When it runs, it only opens and closes a trace section, so
 * anything that shows it draws nothing from this lambda.
 */
package com.fensaren.module_common.ui.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class EmptyViewContent implements Function2 {
    public static final EmptyViewContent INSTANCE = new EmptyViewContent();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // This uses the usual skip rule: unchanged inputs (low bits equal to 2) on a composer that
        // can skip jump straight to the group end.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(567985510, changed, -1, "com.fensaren.module_common.ui.view.ComposableSingletons$CommonEmptyViewKt.lambda-1.<anonymous> (CommonEmptyView.kt:30)");
            }
            // The trace section is ended only while tracing is active, matching the conditional
            // start above.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
