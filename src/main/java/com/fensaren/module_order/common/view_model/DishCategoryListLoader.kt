/*
 * Replaces the view model's category list with new categories and keeps the current selection only
 * while its category still exists.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.NewDishCategoryEntity

internal class DishCategoryListLoader(private val categories: List<NewDishCategoryEntity>, private val model: OrderBaseViewModel) {
    fun load() {
        val list = model.categoryList
        // With no categories, the list is emptied and the selection reset to the empty id.
        if (categories.isEmpty()) {
            list.clear()
            model.selectCategory("")
        } else {
            list.clear()
            list.addAll(categories)
            val currentId = model.selectedCategoryId.value
            // An empty id means nothing is selected; otherwise ids match ignoring case, so "a1"
            // keeps selection "A1".
            if (currentId.isNotEmpty()) {
                val matching = list.filter {
                    it.category_id.equals(currentId, ignoreCase = true)
                }
                if (matching.isEmpty()) {
                    model.selectCategory("")
                }
            }
        }
    }
}
