/*
 * Which products a kitchen printer prints: all of them, or only the listed dishes (spu ids) and
 * categories.
 */
package com.fensaren.export_db.entity

data class PrintProductScope(
    // The accessors take other JVM names so that is_print_all() and set_print_all() below can stand.
    @get:JvmName("getIsPrintAll") @set:JvmName("setIsPrintAll")
    var is_print_all: Boolean = true,
    var spu_scope_values: List<String> = emptyList(),
    var category_scope_values: List<String> = emptyList(),
) {
    fun is_print_all(): Boolean = is_print_all

    fun set_print_all(printAll: Boolean) {
        is_print_all = printAll
    }
}
