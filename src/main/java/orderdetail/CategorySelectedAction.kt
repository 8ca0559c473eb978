/*
 * A callable that takes a category id and passes it straight to the view model's selectCategory.
 */
package orderdetail

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class CategorySelectedAction(private val model: OrderDetailViewModel) : (String) -> Unit {
    override fun invoke(categoryId: String) {
        model.selectCategory(categoryId)
    }
}
