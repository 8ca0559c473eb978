/*
 * Converts objects, singly or in a list, into name-to-value maps of their properties read by
 * reflection.
 */
package app.print2

import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.isAccessible

/**
 * Uses the runtime class, and sets isAccessible so private properties can be read too.
 */
fun Any.toPropertyMap(excludeProperties: Set<String> = emptySet()): Map<String, Any?> {
    return this::class.members
        .filterIsInstance<KProperty1<Any, *>>()
        .filterNot { it.name in excludeProperties }
        .associate { it.isAccessible = true; it.name to it.get(this) }
}

fun List<Any>.toPropertyMaps(excludeProperties: Set<String>): List<Map<String, Any?>> =
    map { it.toPropertyMap(excludeProperties) }
