/*
 * Private no-op zero-argument callback: invoking it returns Unit and changes nothing.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

private object EmptyCallback : () -> Unit {
    override fun invoke() = Unit
}
