/*
 * Supplies a No label and a confirm label for a confirmation dialog as row-scoped composable
 * lambdas; both use the shared button typography recolored with the theme text color.
 */
package checkout.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import theme.AppColors2
import theme.AppTypography

internal object ExitSplitBillConfirmDialogButtonLabels {
    val noButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.common_no),
            style = AppTypography.buttonStyle().copy(
                color = AppColors2.textColor()
            )
        )
    }
    /**
     * Shows the confirm string rather than a plain Yes.
     */
    val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.pay_dialog_confirm),
            style = AppTypography.buttonStyle().copy(
                color = AppColors2.textColor()
            )
        )
    }
}
