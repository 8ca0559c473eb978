/*
 * Composable function object whose invoke only calls invokeRemarkView with the cart model it was
 * built with.
 */
package app.order.view2

import androidx.compose.runtime.Composable
import com.fensaren.module_order.common.model.ShopCartModel

private class SelectDishAttrContent(
    private val model: ShopCartModel
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        invokeRemarkView(model)
    }
}
