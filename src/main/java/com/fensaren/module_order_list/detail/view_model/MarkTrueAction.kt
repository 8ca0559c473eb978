/*
 * Each invocation sets the element of the captured shared BooleanRef to true.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

class MarkTrueAction(private val `$refundSuccess`: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        `$refundSuccess`.element = true
    }
}
