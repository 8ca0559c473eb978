/*
 * Holds two reusable composable lambdas that each draw a label taken from string resources in the
 * shared button text style, with its colour replaced through copy by the theme's button text
 * colour.
 */
package checkout.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import theme.AppColors2
import theme.AppTypography

/**
 * Contents of the dialog's "No" and "Yes" buttons.
 */
internal object SplitBillConfirmButtons {
    /**
     * stringResource runs during composition, so the text follows the current locale, and the
     * lambda can only be invoked inside a composable.
     */
    val noButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.common_no),
            style = AppTypography.buttonTextStyle().copy(color = AppColors2.buttonTextColor())
        )
    }

    /**
     * The same lambda instance is reused by every caller, and only the resource id differs from
     * the other button.
     */
    val yesButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.common_yes),
            style = AppTypography.buttonTextStyle().copy(color = AppColors2.buttonTextColor())
        )
    }
}
