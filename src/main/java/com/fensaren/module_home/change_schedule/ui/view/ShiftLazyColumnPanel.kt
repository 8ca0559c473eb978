/*
 * Hosts the shift lazy column in a fixed visual frame and delegates its rows to the builder. The
 * column is capped at 440 dp tall, inset 20 dp horizontally, drawn on a white background, and
 * places its rows 12 dp apart.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftLazyColumnPanel(
    private val state: LazyListState,
    private val viewModel: ShiftViewModel,
    private val ixriToViewModel: IxriToViewModel,
) {
    @Composable
    operator fun invoke() {
        // Padding comes before background in the modifier chain, so the white fill covers only the
        // area inside the 20 dp side margins.
        LazyColumn(
            modifier = Modifier
                .heightIn(max = 440.dp)
                .padding(horizontal = 20.dp)
                .background(Color.White),
            state = state,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = {
                ShiftLazyColumnBuilder(viewModel, ixriToViewModel).apply {
                    buildLazyColumn()
                }
            },
        )
    }
}
