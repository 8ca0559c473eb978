/*
 * Ignores the string it receives and sets the shared flag true.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

class StringFlagCallback(
    private val flag: Ref.BooleanRef
) : (String) -> Unit {
    override fun invoke(it: String) {
        flag.element = true
    }
}
