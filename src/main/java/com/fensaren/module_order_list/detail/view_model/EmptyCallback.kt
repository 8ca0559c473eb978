/*
 * Stateless () -> Unit singleton whose invoke does nothing when called.
 */
package com.fensaren.module_order_list.detail.view_model

object EmptyCallback : () -> Unit {
    override fun invoke() { }
}
