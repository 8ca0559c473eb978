/*
 * Does nothing when invoked; fits wherever a Function0<Unit> callback is needed.
 */
package com.fensaren.module_order.orderDetail

object NoOpActionA : Function0<Unit> {
    override fun invoke() {
    }
}
