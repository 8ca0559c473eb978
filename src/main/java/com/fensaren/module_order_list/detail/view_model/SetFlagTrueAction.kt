/*
 * No-argument callback that sets the shared boolean flag to true.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

internal class SetFlagTrueAction(val flag: Ref.BooleanRef): () -> Unit {
    override fun invoke() {
        flag.element = true
    }

}
