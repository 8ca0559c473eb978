package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * Stateless no-op for a required () -> Unit that should do nothing.
 * Invoking does nothing; one shared instance serves every use.
 */
object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
