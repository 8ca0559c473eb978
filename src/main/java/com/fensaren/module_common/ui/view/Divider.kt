package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * A thin line: full width and [thickness] high, unless the caller's [modifier] fixes the size
 * first (e.g. `width(1.dp).height(12.dp)` gives a short vertical bar).
 */
@Composable
fun Divider(
    modifier: Modifier = Modifier,
    color: Color = AppColors.divider,
    thickness: Dp = 1.dp,
) {
    Box(
        modifier
            .fillMaxWidth()
            .height(thickness)
            .background(color)
    )
}
