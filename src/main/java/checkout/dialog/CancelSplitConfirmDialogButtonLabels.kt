/*
 * Holds the No and Yes labels for a confirmation dialog as composable lambdas; each resolves a
 * localized string at composition and applies the button typography with the theme text color.
 */
package checkout.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import theme.AppColors2
import theme.AppTypography

internal object CancelSplitConfirmDialogButtonLabels {
    val noButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.common_no),
            style = AppTypography.buttonStyle().copy(
                color = AppColors2.textColor()
            )
        )
    }
    /**
     * Resolved through stringResource, so the label follows the current locale.
     */
    val yesButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.common_yes),
            style = AppTypography.buttonStyle().copy(
                color = AppColors2.textColor()
            )
        )
    }
}
