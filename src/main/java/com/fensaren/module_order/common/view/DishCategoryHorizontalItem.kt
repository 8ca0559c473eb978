/*
 * Draws one dish category row of a lazy list by index: it casts the item, marks it selected when
 * its category_id equals selectedDishCategoryId, wires the click to onItemClick, and adds a
 * divider below.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.export_db.entity.NewDishCategoryEntity

import app.order.view2.CategorySelectAction
import app.order.view2.DishCategoryItem

import theme.AppColors2

import ui.common.CommonDivider

class DishCategoryHorizontalItem(
    @JvmField val items:List<*>,
    @JvmField val selectedDishCategoryId: String?,
    @JvmField val onItemClick: Function1<NewDishCategoryEntity, Unit>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Any element that is not a NewDishCategoryEntity throws ClassCastException here.
        val item = items[index] as NewDishCategoryEntity

        DishCategoryItem(
            text = item.name,
            selected = item.category_id == selectedDishCategoryId,
            onClick = CategorySelectAction(onItemClick, item)
        )

        // Every row gets a divider, the last one included.
        CommonDivider(
            color = AppColors2.divider()
        )
    }
}
