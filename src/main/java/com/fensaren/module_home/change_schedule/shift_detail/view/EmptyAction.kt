package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * Stateless no-op for a required () -> Unit that should do nothing.
 */
private object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
