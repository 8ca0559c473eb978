/*
 * Callback that sets the shared boolean reference to true; repeated calls leave it true.
 */
package com.fensaren.module_table.view_model

import kotlin.jvm.internal.Ref

internal class SetPaidFlagActionB(
    private val paidFlag: Ref.BooleanRef,
) : () -> Unit {
    override fun invoke() {
        paidFlag.element = true
    }
}
