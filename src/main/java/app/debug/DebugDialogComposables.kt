/*
 * Renders a debug dialog that lists each LogBuffer entry as titled rows for path, header, body and
 * response. dialogContent sets up a padded box holding a LazyColumn, whose item count comes from
 * LogBuffer.entries. itemContent receives each index and reads the entry at that index. Both read
 * the same list, so the count and the indexed reads must agree.
 */
package app.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object DebugDialogComposables {
    /**
     * Padding comes before background in the chain, so the white fill is inset 30 dp from the
     * sides and 10 dp from the top and bottom.
     */
    val dialogContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 30.dp, vertical = 10.dp)
                .background(Color.White),
            contentAlignment = Alignment.TopStart,
        ) {
            LazyColumn {
                // Rows are built lazily by index. The count is read from LogBuffer.entries during
                // composition.
                items(
                    count = LogBuffer.entries.size,
                    itemContent = itemContent,
                )
            }
        }
    }

    /**
     * The lambda's Int is the row index from items, within 0 until LogBuffer.entries.size.
     */
    val itemContent: @Composable LazyItemScope.(Int) -> Unit = {
        val target = LogBuffer.entries[it]
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DebugRow(title = "Path", content = target.path)
            DebugRow(title = "Header", content = target.header)
            DebugRow(title = "Body", content = target.body)
            DebugRow(title = "Response", content = target.response)
            // Keeps consecutive entries 10 dp apart.
            Spacer(Modifier.height(10.dp))
        }
    }
}
