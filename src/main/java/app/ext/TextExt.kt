/*
 * Holds string and logging helpers; logLifecycle logs a debug line tagged with the receiver's
 * class simple name.
 */
package app.ext

import com.blankj.utilcode.util.LogUtils

/**
 * Splitting on single spaces keeps empty words, so "ab  cd" becomes "Ab  Cd" with its double space
 * preserved.
 */
fun String.capitalizeWords(): String = split(" ").joinToString(" ", transform = WordCapitalizer())

fun Any.logLifecycle(name: String) {
    LogUtils.d("lifecycle：${javaClass.simpleName}.$name")
}
