/*
 * Holds a reusable composable that renders the order_operate string with label typography and
 * label color.
 */
package app.delivery.orderstatus

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_delivery.R
import theme.AppColors2
import theme.AppTypography

/**
 * Singleton composable lambda showing the order operate label.
 */
object ComposeSingletons {
    /**
     * Declared var, so it can be reassigned; callers get whichever lambda it holds when they read
     * it.
     */
    var `lambda-1`: @Composable () -> Unit =
        @Composable {
            Text(
                text = stringResource(R.string.order_operate),
                style = AppTypography.labelStyle().copy(color = AppColors2.labelColor()),
            )
        }
}
