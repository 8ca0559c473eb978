/*
 * Holds three composable lambdas with a RowScope receiver, so they can only be invoked inside a
 * row's content; each one renders a single centered, localized label in the body style with the
 * theme text color. They share no state, and each resolves its string whenever it composes.
 */
package order.unpaid.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppTypography

/**
 * 未付款訂單詳情TabBar的按鈕內容。
 */
object TabBarSingletons {

    /**
     * The string is looked up with stringResource during composition, so it follows the current
     * configuration; copy changes only the color of the body style.
     */
    val printButton : @Composable RowScope.() -> Unit = {
        val printStr = stringResource(R.string.common_print)
        Text(
            text = printStr,
            style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()),
            textAlign = TextAlign.Center
        )
    }

    /**
     * Same layout as printButton, showing the cancel string.
     */
    val cancelButton : @Composable RowScope.() -> Unit = {
        val cancelStr = stringResource(R.string.common_cancel)
        Text(
            text = cancelStr,
            style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()),
            textAlign = TextAlign.Center
        )
    }

    /**
     * Same layout again, but with the urge string rather than a common_ one.
     */
    val urgeButton : @Composable RowScope.() -> Unit = {
        val urgeStr = stringResource(R.string.urge)
        Text(
            text = urgeStr,
            style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()),
            textAlign = TextAlign.Center
        )
    }
}
