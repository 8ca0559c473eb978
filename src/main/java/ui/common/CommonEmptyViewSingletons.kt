/*
 * Provides a shared composable lambda that renders nothing, usable as an empty placeholder.
 */
package ui.common

import androidx.compose.runtime.Composable

object CommonEmptyViewSingletons {

  val emptyViewLambda: @Composable () -> Unit = {
  }
}
