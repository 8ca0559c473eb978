package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

/**
 * Same effect as NoPrinterFlagAction: only ever sets the shared flag true.
 */
internal class ConnectFailedFlagAction(
    private val flag: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
