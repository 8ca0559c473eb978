/*
 * Draws a dropdown list of filter labels under an exposed dropdown box. The selected row's label
 * is colored differently, and a tap reports the row's position to the caller. The caller owns the
 * open state and the selection: it passes in `expanded` and `selectedIndex`, and it must update
 * them from `onClick` and `onDismissRequest`.
 */
package app.settings.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import androidx.compose.material.DropdownMenu

/**
 * This is an extension on ExposedDropdownMenuBoxScope so that items can call exposedDropdownSize()
 * to match the width of the anchor field.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.SettingsFilterDropDownMenuView(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    filterArray: List<String>,
    onClick: (Int) -> Unit,
    selectedIndex: Int
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.heightIn(max = 133.dp)
    ) {
        // An empty list produces an open but empty menu.
        filterArray.forEachIndexed { index, _text ->
            DropdownMenuItem(
                onClick = { onClick(index) },
                modifier = Modifier
                    .exposedDropdownSize()
                    .height(38.dp)
                    .background(Color.White),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Every row starts with a 1.dp divider, including the first.
                    CommonDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                        color = AppColors2.dividerColor()
                    )
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = _text,
                            style = AppTypography.menuItemTextStyle()
                                .copy(color = if (selectedIndex == index) AppColors2.selectedTextColor() else AppColors2.unselectedTextColor()),
                            textAlign = TextAlign.Start
                        )
                    }
                }
            }
        }
    }
}
