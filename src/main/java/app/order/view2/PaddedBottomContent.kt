/*
 * Composable function object that passes its cart model and view model to invokeCenterView,
 * applying only the bottom inset of the PaddingValues it receives as padding.
 */
package app.order.view2

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

private class PaddedBottomContent(
    private val model: ShopCartModel,
    private val viewModel: OrderBaseViewModel,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // Top, start and end values of the incoming padding are ignored; only
        // calculateBottomPadding reaches the modifier.
        invokeCenterView(
            modifier = Modifier.padding(bottom = paddingValues.calculateBottomPadding()),
            model,
            viewModel
        )
    }
}
