/*
 * Singleton no-op function object that satisfies any () -> Unit parameter.
 */
package com.fensaren.module_order_list.detail.view_model

object EmptyAction : () -> Unit {
    override fun invoke() { }
}
