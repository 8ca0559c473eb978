/*
 * Callback that, when invoked, sets the shared boolean ref to true.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

class SetFlagTrue(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
