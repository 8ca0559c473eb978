package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_order.R
import theme.AppColors2
import theme.AppTypography

/**
 * The title of one seat's section in the cart ([label] is the seat's number); the seat that takes
 * the next dishes is highlighted, and tapping a title makes its seat that one.
 */
@Composable
fun sectionTitle(label: String, isSelected: Boolean, onClick: () -> Unit) {
    Text(
        text = stringResource(R.string.seat_order_seat) + " " + label,
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) AppColors2.tipBackground() else AppColors2.cardBackground())
            .clickableNoIndication(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        style = AppTypography.body().copy(
            color = if (isSelected) AppColors2.textPrimary() else AppColors2.textSecondary()
        )
    )
}
