/*
 * Holds one shared composable lambda that shows a circular progress indicator in the app's loading
 * colour.
 */
package ui.common

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import theme.AppColors2

object CommonCircleLoadingSingletons {

  val circleLoadingLambda: @Composable () -> Unit = {
    CircularProgressIndicator(color = AppColors2.loadingIndicatorColor())
  }
}
