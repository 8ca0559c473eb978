package order.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * Loads the dishes of the order screen that shows the dish list, once per view model: the order
 * fragment starts its page in initViews, the order activity and the table order detail leave it to
 * the list.
 */
@Composable
fun DishListEffect(viewModel: OrderBaseViewModel) {
    LaunchedEffect(viewModel) {
        if (!viewModel.pageStarted) {
            viewModel.initPage()
        }
    }
}
