/*
 * Builds an index-based key from a function that takes both the position and the option string.
 */
package com.fensaren.module_home.ui.view

class PrintRetainKey(
    val key: (index: Int, item: Any) -> Any,
    val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
