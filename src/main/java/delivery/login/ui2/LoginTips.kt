/*
 * Shows a title and two body tips, separated by fixed spacers, as a block of text in the login UI.
 * All strings come from resources and all colours from the shared theme.
 */
package delivery.login.ui2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_delivery.R

/**
 * It emits its children without a layout of its own, so they stack only if the caller places it
 * inside a Column or similar. In a Row or Box they would not stack.
 */
@Composable
fun LoginTipsView() {
    Spacer(modifier = Modifier.height(24.dp))

    Text(
        text = stringResource(R.string.login_tip_title),
        style = AppTypography.titleStyle().copy(
            color = AppColors2.primaryText,
        ),
    )

    Spacer(modifier = Modifier.height(12.dp))

    // Both tips override the body style's line height with 16sp so the lines stay evenly spaced.
    Text(
        text = stringResource(R.string.login_tips1),
        style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryText),
        lineHeight = TextUnit(16f, TextUnitType.Sp)
    )

    Spacer(modifier = Modifier.height(8.dp))

    Text(
        text = stringResource(R.string.login_tips2),
        style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryText),
        lineHeight = TextUnit(16f, TextUnitType.Sp)
    )
}
