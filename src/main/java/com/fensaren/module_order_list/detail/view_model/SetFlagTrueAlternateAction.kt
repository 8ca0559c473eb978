/*
 * No-argument callback with the same effect as SetFlagTrueAction: it sets the flag.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

internal class SetFlagTrueAlternateAction(val flag: Ref.BooleanRef): () -> Unit {
    override fun invoke() {
        flag.element = true
    }

}
