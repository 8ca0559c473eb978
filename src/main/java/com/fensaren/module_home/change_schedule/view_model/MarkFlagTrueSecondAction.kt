package com.fensaren.module_home.change_schedule.view_model

import kotlin.jvm.internal.Ref

/**
 * A second Action object that sets a given boolean flag to `true`.
 */
class MarkFlagTrueSecondAction(
    private val flag: Ref.BooleanRef
) : () -> Unit {
    override operator fun invoke() {
        // Same effect as MarkFlagTrueAction, and repeating the call changes nothing.
        flag.element = true
    }
}
