/*
 * Index callback that ignores its argument, for places that need an (Int) -> Unit without an
 * action.
 */
package com.fensaren.module_crm.dialog

/**
 * "无操作"的 Int 回调动作占位实现。
 */
internal object NoOpIntAction : (Int) -> Unit {
    override fun invoke(selectedIndex: Int) {
    }
}
