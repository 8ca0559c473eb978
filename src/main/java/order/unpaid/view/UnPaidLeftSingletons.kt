/*
 * Holds shared composable lambdas for the unpaid-order list: a themed divider and an item
 * renderer.
 */
package order.unpaid.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.OrderItemModel
import theme.AppColors2

object UnPaidLeftSingletons {

    val divider: @Composable () -> Unit = {
        Divider(
            color = AppColors2.dividerColor()
        )
    }

    /**
     * The item renderer forwards the index and model to listItemView, and the same instance is
     * returned on every access.
     */
    val listItem: @Composable BoxScope.(Int, OrderItemModel) -> Unit = { idx, model ->
        listItemView(idx, model)
    }
}
