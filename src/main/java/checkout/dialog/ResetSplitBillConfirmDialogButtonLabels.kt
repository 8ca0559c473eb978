/*
 * Defines No and Yes button labels for a confirmation dialog as composable lambdas styled with the
 * shared button typography and theme text color.
 */
package checkout.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import theme.AppColors2
import theme.AppTypography

internal object ResetSplitBillConfirmDialogButtonLabels {
    /**
     * Literal English text, not a string resource, so these labels stay the same under every
     * locale.
     */
    val noButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "No",
            style = AppTypography.buttonStyle().copy(
                color = AppColors2.textColor()
            )
        )
    }
    val yesButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "Yes",
            style = AppTypography.buttonStyle().copy(
                color = AppColors2.textColor()
            )
        )
    }
}
