/*
 * Callback with no arguments that sets the shared flag to true.
 */
package com.fensaren.module_delivery.order_detail

import kotlin.jvm.internal.Ref

class MarkFlagLambdaA(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }

}
