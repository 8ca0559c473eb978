/*
 * Zero-argument callback that sets the shared boolean box to true every call.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

private class MarkFirstFlagAction(private val flag: Ref.BooleanRef): Function0<Unit> {
        override fun invoke() {
            flag.element = true
        }
    }
