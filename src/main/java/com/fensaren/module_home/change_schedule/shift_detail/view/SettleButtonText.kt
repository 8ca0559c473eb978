/*
 * Caption for the settle button: the localized settle label, whose color depends on the view
 * model's amount.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors
import theme.AppTypography

internal class SettleButtonText(
    private val model: ShiftViewModel
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // White text when the amount is above zero, for example 1; zero or negative amounts use
        // the theme's regular text color.
        Text(
            text = stringResource(R.string.payment_settle),
            style = AppTypography.body().copy(color = if (model.amount > 0L) Color.White else AppColors.textColor())
        )
    }
}
