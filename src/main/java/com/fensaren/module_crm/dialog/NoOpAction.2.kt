package com.fensaren.module_crm.dialog

/**
 * "无操作"动作占位实现。
 */
internal object NoOpAction : () -> Unit {
    /**
     * Does nothing, so repeated calls have no effect.
     */
    override fun invoke() {
    }
}
