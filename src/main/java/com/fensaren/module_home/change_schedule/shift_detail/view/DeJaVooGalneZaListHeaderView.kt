/*
 * Draws a full-width, 42dp-high row on the header background color, with one equally weighted text
 * cell for each entry in the view model's tableHeaders list, in list order.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors
import theme.TextStyles

// Header row of the shift settlement list: reads the shift view model and draws
// one text cell for each table header.
@Composable
fun DeJaVooGalneZaListHeaderView() {
    // viewModel() returns the ShiftViewModel held by the nearest ViewModelStoreOwner, creating it
    // on first use, so this header reads the same instance as other composables under that owner.
    val shiftViewModel: ShiftViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(color = AppColors.headerBackground()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // With an empty tableHeaders list the loop adds no cells and only the colored row is
        // drawn.
        for (h in shiftViewModel.tableHeaders.indices) {
            val header = shiftViewModel.tableHeaders[h]
            // Each cell has weight 1f, so the row width is split equally among headers; for
            // example, three headers each take a third, and their text starts 12dp in from that
            // third's left edge.
            Text(text = header, modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(
                        1f
                    ), color = AppColors.headerTextColor(),
                textAlign = TextAlign.Start, style = TextStyles.headerTextStyle()
            )
        }
    }
}
