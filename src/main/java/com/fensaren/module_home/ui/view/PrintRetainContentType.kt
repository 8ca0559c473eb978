/*
 * Content-type lookup for retention options that reads items[index] and always returns null, so
 * every entry has the same type.
 */
package com.fensaren.module_home.ui.view

class PrintRetainContentType(
    val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
