package com.fensaren.module_home.change_schedule.view_model

import kotlin.jvm.internal.Ref

/**
 * An Action object that sets a given boolean flag to `true`.
 */
class MarkFlagTrueAction(
    private val flag: Ref.BooleanRef
) : () -> Unit {
    override operator fun invoke() {
        // Writes to the shared reference, so whoever holds the same BooleanRef sees true.
        flag.element = true
    }
}
