package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppTypography

/** A bottom sheet of choices: the options, a divider, then a Cancel row that calls [onCancel]. */
@Composable
fun ChooserSheet(onCancel: () -> Unit, options: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().background(AppColors.surface())) {
        options()
        CommonDivider(modifier = Modifier.fillMaxWidth().height(8.dp), color = AppColors.dividerColor())
        ChooserOption(50.dp, stringResource(R.string.common_cancel), selected = false, onClick = onCancel)
    }
}

/** One row of a [ChooserSheet]: centred text, in the brand colour when [selected]. */
@Composable
fun ChooserOption(height: Dp, text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth().height(height).clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = AppTypography.body().copy(
                color = if (selected) AppColors.selectedTextColor() else AppColors.textPrimary()
            ),
        )
    }
}
