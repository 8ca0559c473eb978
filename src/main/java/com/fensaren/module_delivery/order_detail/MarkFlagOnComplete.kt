/*
 * Completion callback that sets the shared flag to true and ignores its string argument.
 */
package com.fensaren.module_delivery.order_detail

import kotlin.jvm.internal.Ref

class MarkFlagOnComplete(private val flag: Ref.BooleanRef) : (String) -> Unit {
    override fun invoke(p1: String) {
        flag.element = true
    }

}
