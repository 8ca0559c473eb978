package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_printer.R
import theme.AppColors2
import theme.AppTypography

/** The tag printer grid's cell when the shop has no tag printer. */
@Composable
internal fun EmptyView() {
    Text(
        text = stringResource(R.string.common_no_data_yet),
        modifier = Modifier.padding(16.dp),
        style = AppTypography.bodySmall.copy(color = AppColors2.secondaryText)
    )
}
