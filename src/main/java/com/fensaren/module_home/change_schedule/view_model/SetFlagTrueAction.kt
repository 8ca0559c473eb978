package com.fensaren.module_home.change_schedule.view_model

import kotlin.jvm.internal.Ref

/**
 * Writes through the shared ref, so the holder sees the change.
 */
class SetFlagTrueAction(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        // Set the flag to true
        flag.element = true
    }
}
