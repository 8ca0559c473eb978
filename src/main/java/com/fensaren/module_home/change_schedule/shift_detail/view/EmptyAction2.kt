/*
 * A shared no-op callback for any slot that needs a () -> Unit.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

object EmptyAction2 : () -> Unit {
    override fun invoke() = Unit
}
