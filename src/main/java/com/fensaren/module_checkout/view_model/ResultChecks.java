/*
 * Tells whether either of two boxed kotlin Result values holds a failure; the answer is true if at
 * least one does.
 */
package com.fensaren.module_checkout.view_model;

import kotlin.Result;

public abstract class ResultChecks {
    /**
     * The second value is not checked once the first is already a failure.
     */
    public static final boolean anyFailure(Object first, Object second) {
        return Result.isFailure_impl(first) || Result.isFailure_impl(second);
    }
}
