/*
 * Holds two reusable composable lambdas that each draw a literal English label in the shared
 * button text style, with its colour replaced through copy by the theme's button text colour.
 */
package checkout.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import theme.AppColors2
import theme.AppTypography

/**
 * Contents of the dialog's "No" and "Yes" buttons.
 */
internal object SplitBillByAAConfirmButtons {
    /**
     * Stored in a val, so every caller reuses one lambda instance, and its RowScope receiver fits
     * a Material Button content slot.
     */
    val noButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "No",
            style = AppTypography.buttonTextStyle().copy(color = AppColors2.buttonTextColor())
        )
    }

    val yesButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "Yes",
            style = AppTypography.buttonTextStyle().copy(color = AppColors2.buttonTextColor())
        )
    }
}
