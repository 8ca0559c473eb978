package app.ext

import com.blankj.utilcode.util.s_2

/**
 * Splitting is on single spaces, so "a  b" becomes "A  B", keeping the empty word.
 */
fun String.capitalizeWords(): String = split(" ").joinToString(" ", transform = WordCapitalizer())

fun Any.logLifecycle(name: String) {
    s_2.i("lifecycle：${javaClass.simpleName}.$name")
}
