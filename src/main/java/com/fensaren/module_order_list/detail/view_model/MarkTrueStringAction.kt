/*
 * Takes a String argument, ignores it, and sets the captured BooleanRef's element to true.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

class MarkTrueStringAction(private val `$refundSuccess`: Ref.BooleanRef) : (String) -> Unit {
    override fun invoke(it: String) {
        `$refundSuccess`.element = true
    }
}
