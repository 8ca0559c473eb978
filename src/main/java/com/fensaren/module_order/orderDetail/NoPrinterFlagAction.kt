/*
 * Sets the shared boolean flag to true each time it is invoked.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

internal class NoPrinterFlagAction(
    private val flag: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
