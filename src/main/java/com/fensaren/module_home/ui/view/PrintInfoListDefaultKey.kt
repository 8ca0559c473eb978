package com.fensaren.module_home.ui.view

/**
 * Ignores its argument and returns null for every item.
 */
object PrintInfoListDefaultKey : (Any) -> Any? {
    override fun invoke(p1: Any): Any? {
        return null
    }
}
