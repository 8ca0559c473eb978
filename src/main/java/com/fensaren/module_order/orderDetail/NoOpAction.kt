/*
 * Singleton zero-argument callback that returns at once, doing nothing when invoked.
 */
package com.fensaren.module_order.orderDetail

private object NoOpAction : Function0<Unit> {
        override fun invoke() { }
    }
