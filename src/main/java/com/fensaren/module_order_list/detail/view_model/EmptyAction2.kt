/*
 * A singleton no-argument function whose invocation does nothing at all.
 */
package com.fensaren.module_order_list.detail.view_model

object EmptyAction2 : () -> Unit {
    override fun invoke() {

    }
}
