/*
 * Capitalizes space-separated words and logs a lifecycle label built from the receiver's class
 * name.
 */
package com.fensaren.module_common.ext

import com.blankj.utilcode.util.LogUtils

fun String.capitalizeWords(): String {
    return split(" ").joinToString(" ") { capitalizeFirst(it) }
}

fun capitalizeFirst(word: String): CharSequence {
    // Empty pieces, which split returns for repeated spaces, come back unchanged, so "a  b"
    // becomes "A  B".
    return if (word.isNotEmpty())
        word.replaceFirstChar { it.uppercase() }
    else word
}

fun Any.logLifecycle(
    name: String
) {
    LogUtils.d("lifecycle：${this::class.java.simpleName}.$name")
}
