/*
 * A no-argument function object that, when invoked, passes the held category's category_id to
 * onSelect.
 */
package app.order.view2

import com.fensaren.export_db.entity.NewDishCategoryEntity

class CategorySelectAction(
    private val onSelect: (String) -> Unit,
    private val category: NewDishCategoryEntity,
) : () -> Unit {
    override fun invoke() {
        onSelect.invoke(category.category_id)
    }
}
