/*
 * Holds four composable lambdas that each emit nothing when invoked, each created once and shared.
 */
package printer.select.ui

import androidx.compose.runtime.Composable

internal object IpInputViewSingletons {
    val lambda1: @Composable () -> Unit = {}
    val lambda2: @Composable () -> Unit = {}
    val lambda3: @Composable () -> Unit = {}
    val lambda4: @Composable () -> Unit = {}
}
