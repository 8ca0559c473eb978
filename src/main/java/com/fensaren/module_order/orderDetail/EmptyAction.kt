/*
 * Singleton zero-argument callback whose invocation does nothing and returns Unit.
 */
package com.fensaren.module_order.orderDetail

private object EmptyAction : Function0<Unit> {
        override fun invoke() { }
    }
