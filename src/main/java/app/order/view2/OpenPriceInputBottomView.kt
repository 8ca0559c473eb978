package app.order.view2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order.common.model.updateOpenPriceDualPrice
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel

@Composable
fun OpenPriceInputBottomView(
    viewModel: OrderBaseViewModel
) {
    // Resolved from the nearest ViewModelStoreOwner, so recompositions reuse the same instance.
    val calculatorVm: OrderCalculatorViewModel = viewModel()
    Column(modifier = Modifier.fillMaxWidth()) {
        OrderCalculatorContent(
            viewModel,
            calculatorVm,
            { price ->
                if (!price.isNullOrEmpty()) {
                    // An empty price leaves the cart and pin state untouched. The price becomes
                    // the line's open price (its cash price, as the order sends it); with no
                    // current cart, only the unpin happens.
                    viewModel.getCurrentCart()?.openPrice?.value = price
                    viewModel.getCurrentCart()?.updateOpenPriceDualPrice(price.toLong())
                    viewModel.setPinned(false)
                }
            }
        )
    }
}
