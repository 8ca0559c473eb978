/*
 * Renders one content block. renderContent calls AppTheme, then TransactionTipsContent.content, then
 * the loading, toast and common dialog views from CompForMainEventKt, in that order, with trace
 * start and end around them when tracing is on. invoke adapts the two arguments of Function2 to
 * renderContent.
 */
package com.fensaren.module_order_list.transaction;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.fensaren.module_common.ui.view.CompForMainEventKt;

import kotlin.Unit;

import theme.AppThemeKt;

public final class TransactionTipsActivityContent implements Function2 {
    public static final TransactionTipsActivityContent INSTANCE = new TransactionTipsActivityContent();

    public final void renderContent(Composer $composer, int $changed) {
        // Skips only when the low two bits of $changed equal 2 and the composer is skipping. For
        // example, 6 & 3 is 2, so it may skip, while 7 & 3 is 3, so it always draws.
        if (($changed & 3) != 2 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-483779710, $changed, -1, "com.fensaren.module_order_list.transaction.ComposableSingletons$TransactionTipsActivityKt.lambda-1.<anonymous> (TransactionTipsActivity.kt:27)");
            }

            AppThemeKt.AppTheme(null, $composer, 0, 1);
            TransactionTipsContent.content($composer, 0);
            CompForMainEventKt.showLoadingView($composer, 0);
            CompForMainEventKt.showToast($composer, 0);
            CompForMainEventKt.showCommonDialog($composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        } else {
            $composer.skipToGroupEnd();
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        this.renderContent((Composer) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
