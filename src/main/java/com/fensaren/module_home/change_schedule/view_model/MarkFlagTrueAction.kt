/*
 * A no-argument callback that sets the shared BooleanRef to true.
 */
package com.fensaren.module_home.change_schedule.view_model

import kotlin.jvm.internal.Ref

class MarkFlagTrueAction(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
