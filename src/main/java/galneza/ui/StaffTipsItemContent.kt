/*
 * Renders one staff tips entry as a title, a header and a detail row, in that order, inside a lazy
 * list item.
 */
package galneza.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.StaffEnterTipsModel

class StaffTipsItemContent(
    private val index: Int,
    private val model: StaffEnterTipsModel
) {
    /**
     * Declared on LazyItemScope, so it can only be called from within an item block.
     */
    @Composable
    fun LazyItemScope.content() {
        UnEnterTipsListTitleView(index, model.staffName)
        UnEnterTipsListHeaderView()
        UnEnterTipsListItemView(index, model)
    }
}
