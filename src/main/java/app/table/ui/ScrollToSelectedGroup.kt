/*
 * Jumps the list, without animation, to the group index currently selected in the view model; must
 * be called from a coroutine.
 */
package app.table.ui

import androidx.compose.foundation.lazy.LazyListState
import com.fensaren.module_table.view_model.TableViewModel

suspend fun scrollToSelectedGroup(listState: LazyListState, viewModel: TableViewModel) {
    listState.scrollToItem(viewModel.selectedGroupIndex.value)
}
