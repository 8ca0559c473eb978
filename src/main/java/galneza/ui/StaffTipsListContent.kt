/*
 * Adds one lazy list item per entry in the view model's staff tips list and hands each entry's
 * rendering to StaffTipsItemContent.
 */
package galneza.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel

class StaffTipsListContent(
    private val viewModel: ShiftTipsListViewModel
) {
    fun LazyListScope.buildList() {
        viewModel.staffEnterTipsList.forEachIndexed { index, model ->
            item {
                // run puts the instance in scope, so its LazyItemScope extension content()
                // resolves against this item.
                StaffTipsItemContent(index, model).run {
                    content()
                }
            }
        }
    }
}
