/*
 * The print shift types: the list of report parts (ids or keys) that the user chose to print with
 * a shift, stored as JSON under "preference_key_new_print_shift_type".
 */
package com.fensaren.module_home.change_schedule.view_model

/**
 * The stored list made usable again. Gson reads every JSON number back as a Double, so a whole
 * number becomes a Long as it was saved; nulls and blank entries are dropped, and a type listed
 * twice is kept once, at its first place.
 */
fun normalizeShiftTypes(items: List<Any?>): List<Any?> {
    val result = mutableListOf<Any?>()
    for (item in items) {
        val value: Any = when (item) {
            null -> continue
            is Double -> if (item % 1.0 == 0.0) item.toLong() else item
            is Float -> if (item % 1f == 0f) item.toLong() else item
            is Number -> item.toLong()
            is String -> if (item.isBlank()) continue else item.trim()
            else -> item
        }
        if (result.none { shiftTypeKey(it) == shiftTypeKey(value) }) {
            result.add(value)
        }
    }
    return result
}

/**
 * The chosen types [selected] matched against the types the shift offers now, [available]: a
 * chosen type that is no longer offered is dropped, the others keep their order. With nothing
 * offered (the list is not known yet) the choice stays as it is.
 */
fun mergeShiftTypes(selected: List<Any?>, available: List<Any?>): List<Any?> {
    if (available.isEmpty()) return selected
    val offered = available.map { shiftTypeKey(it) }.toSet()
    return normalizeShiftTypes(selected).filter { shiftTypeKey(it) in offered }
}

/** Numbers compare by value whatever their type (3, 3L and 3.0 are one type), text by content. */
private fun shiftTypeKey(item: Any?): String = when (item) {
    is Double -> if (item % 1.0 == 0.0) item.toLong().toString() else item.toString()
    is Float -> if (item % 1f == 0f) item.toLong().toString() else item.toString()
    is Number -> item.toLong().toString()
    else -> item.toString().trim()
}
