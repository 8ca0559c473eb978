/*
 * Keeps a single composable lambda for lazy list items that draws HistoryIndexView from each
 * item's index and ShiftInfoItemModel, shaped to fit an itemsIndexed content block.
 */
package app.schedule.filter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

object ShiftHistorySingletons {

    @Suppress("MemberVisibilityCanBePrivate")
    val historyItem: @Composable (LazyItemScope.(Int, ShiftInfoItemModel) -> Unit) =
        { index, shiftInfoItemModel ->
            HistoryIndexView(index = index, model = shiftInfoItemModel)
        }
}
