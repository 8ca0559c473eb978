/*
 * Shows a modal dialog holding a circular progress indicator as a Compose function. The dismiss
 * callback is remembered once and does nothing, so dismiss requests leave the dialog open. The
 * dialog body comes from the shared singleton holder. After composing, the function registers a
 * restart lambda so the runtime can recompose it alone, re-entering through rerenderLoading with
 * the caller's flags.
 */
package com.fensaren.module_common.ui.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.window.AndroidDialog_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public abstract class CommonCircleLoadingKt {
    public static final void CommonCircleLoading(Composer composer, final int changed) {
        Composer startRestartGroup = composer.startRestartGroup(-451263789);
        // Composes when the caller passed any change flags or the composer cannot skip; otherwise
        // skipToGroupEnd keeps the previous output.
        if (changed != 0 || !startRestartGroup.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-451263789, changed, -1, "com.fensaren.module_common.ui.view.CommonCircleLoading (CommonCircleLoading.kt:11)");
            }
            startRestartGroup.startReplaceGroup(-1775140056);
            Object objRememberedValue = startRestartGroup.rememberedValue();
            // The lambda is created only on the first composition and stored, so later passes give
            // Dialog the same instance.
            if (objRememberedValue == Composer.Companion.getEmpty()) {
                objRememberedValue = new Function0() {
                    @Override
                    public final Object invoke() {
                        return CommonCircleLoadingKt.onDismiss();
                    }
                };
                startRestartGroup.updateRememberedValue(objRememberedValue);
            }
            startRestartGroup.endReplaceGroup();
            Function0 noArgAction = (Function0) objRememberedValue;
            AndroidDialog_androidKt.Dialog(noArgAction, null, CommonCircleLoadingSingletons.INSTANCE.getCircleLoadingContent(), startRestartGroup, 390, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        // endRestartGroup returns null when no restart scope is needed, and then no restart lambda
        // is registered.
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new Function2() {
                @Override
                public final Object invoke(Object scopeComposer, Object force) {
                    return CommonCircleLoadingKt.rerenderLoading(changed, (Composer) scopeComposer, ((Integer) force).intValue());
                }
            });
        }
    }

    /**
     * Dismiss handler that ignores the request and only returns Unit.
     */
    public static final Unit onDismiss() {
        return Unit.INSTANCE;
    }

    public static final Unit rerenderLoading(int changed, Composer composer, int force) {
        // OR-ing 1 makes changed nonzero, so the re-entered call always composes instead of
        // skipping. Example: changed 0 becomes 1.
        CommonCircleLoading(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
