/*
 * Holds the UITestView composable in a lambda so it can be passed as content.
 */
package app.ui.test

import androidx.compose.runtime.Composable

object UiTestSingletons {
    val uiTestLambda: @Composable () -> Unit = { UITestView() }
}
