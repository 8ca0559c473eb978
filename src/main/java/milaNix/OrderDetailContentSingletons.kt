/*
 * Keeps two composable lambdas, each built once, that draw the swipe-refresh indicator at the
 * trigger distance they are given, in the shared refresh colour.
 */
package milaNix

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

// Swipe-refresh indicators used by OrderDetailContentView
internal object OrderDetailContentSingletons {
  /**
   * JvmField exposes the lambda as a plain static field. The second lambda draws exactly the same
   * indicator.
   */
  @JvmField
  val lambda1: @Composable (SwipeRefreshState, Dp) -> Unit = { state, threshold ->
    SwipeRefreshIndicator(
      state = state,
      refreshTriggerDistance = threshold,
      contentColor = AppColors2.refreshIndicator()
    )
    Unit
  }

  @JvmField
  val lambda2: @Composable (SwipeRefreshState, Dp) -> Unit = { state, threshold ->
    SwipeRefreshIndicator(
      state = state,
      refreshTriggerDistance = threshold,
      contentColor = AppColors2.refreshIndicator()
    )
    Unit
  }
}
