/*
 * Another shared zero-argument callback object, for places that need a handler with no effect.
 */
package com.fensaren.module_home.ui.view

object NoOpAction2 : () -> Unit {
    override fun invoke() {} // 什么都不做
}
