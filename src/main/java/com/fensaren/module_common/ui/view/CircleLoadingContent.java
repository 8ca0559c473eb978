/*
 * Draws the loading dialog's body, a circular progress indicator in the app's progress colour. It
 * is the lambda that the singleton holder wraps and the dialog calls.
 */
package com.fensaren.module_common.ui.view;

import androidx.compose.material.ProgressIndicatorKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import theme.AppColors;

public final class CircleLoadingContent implements Function2 {
    public static final CircleLoadingContent INSTANCE = new CircleLoadingContent();

    @Override
    public Object invoke(Object composer, Object changed) {
        // Bridges the untyped Function2 call to the typed overload; the changed flags arrive boxed
        // as a Number.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // Drawing is skipped only when the low two bits equal 2, meaning the inputs are unchanged,
        // and the composer allows skipping. Example: changed 6 has low bits 2 and may skip, while
        // changed 1 always draws.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2034445846, changed, -1, "com.fensaren.module_common.ui.view.ComposableSingletons$CommonCircleLoadingKt.lambda-1.<anonymous> (CommonCircleLoading.kt:13)");
            }
            // Only the colour is supplied here; the remaining arguments are left to the
            // indicator's own defaults.
            ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(null, AppColors.progressColor(), 0.0f, 0L, 0, composer, 0, 29);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
