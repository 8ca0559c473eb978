/*
 * Singleton callback that takes one Boolean, ignores it and does nothing.
 */
package com.fensaren.module_order.orderDetail

private object NoOpBooleanAction : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) { }
    }
