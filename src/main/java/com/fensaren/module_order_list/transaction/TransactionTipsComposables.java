/*
 * Holds one composable lambda, built once when the class loads. It wraps
 * TransactionTipsActivityContent.INSTANCE under the same number that lambda passes to traceEventStart, and
 * getComposable returns it.
 */
package com.fensaren.module_order_list.transaction;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class TransactionTipsComposables {
    public static final TransactionTipsComposables INSTANCE = new TransactionTipsComposables();
    public static Function2 composable = ComposableLambdaKt.composableLambdaInstance(
            -483779710, false,
            TransactionTipsActivityContent.INSTANCE
    );

    public final Function2 getComposable() {
        return composable;
    }
}
