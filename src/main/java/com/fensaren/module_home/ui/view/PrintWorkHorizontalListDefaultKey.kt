/*
 * Key function for horizontal list items that always returns null, so it supplies no explicit key.
 */
package com.fensaren.module_home.ui.view

object PrintWorkHorizontalListDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
