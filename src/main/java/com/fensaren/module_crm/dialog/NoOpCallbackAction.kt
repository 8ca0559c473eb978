/*
 * Callback that does nothing, for places that need a () -> Unit without an action.
 */
package com.fensaren.module_crm.dialog

/**
 * "无操作"的回调动作占位实现。
 */
internal object NoOpCallbackAction : () -> Unit {
    override fun invoke() {
    }
}
