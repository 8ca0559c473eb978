/*
 * Callback that ignores its string argument and sets the shared flag to true.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

internal class MarkFlagOnStringAction(val flag: Ref.BooleanRef): (String) -> Unit {
    override fun invoke(it: String) {
        flag.element = true
    }

}
