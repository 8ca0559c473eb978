/*
 * Draws one row of a lazy category list. It fetches the category at the given index and marks it
 * selected when its category_id equals selectedDishCategoryId. A divider is drawn below the row.
 * The click action is remembered against the callback and the category, so recomposition keeps the
 * same instance until either one changes.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_common.ui.view.Divider
import kotlin.jvm.internal.Lambda
import theme.AppColors

/** Renders one category row followed by a divider. */
class DishCategoryItemContent(
    private val items: List<NewDishCategoryEntity>,
    private val selectedDishCategoryId: String?,
    private val onItemClick: (NewDishCategoryEntity) -> Unit,
) : Lambda<Unit>(4), @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items.
        val category = items[index]
        DishCategoryItemUi(
            name = category.name,
            selected = category.category_id == selectedDishCategoryId,
            onClick = remember(onItemClick, category) { CategoryClickAction(onItemClick, category) },
        )
        Divider(color = AppColors.dividerColor())
    }
}
