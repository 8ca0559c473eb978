/*
 * Lays out one dropdown filter button per label in a row, 16dp apart. Tab 0 shows only the
 * order-type label, and other tabs show the type and payment-method labels. Each label's position
 * is the index that ties its button, its open flag in loadingStates and its menu together.
 */
package unpaid.ui.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.orderlist.filter.FilterLabelButton
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun UnpaidFilterView(viewModel: UnpaidListViewModel) {
    val tips = if (viewModel.tabIndex.value == 0) {
        arrayOf(viewModel.orderTypeLabelRes)
    } else {
        arrayOf(viewModel.typeLabelRes, viewModel.paymentMethodLabelRes)
    }
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tips.forEachIndexed { index, res ->
            ExposedDropdownMenuBox(
                expanded = viewModel.loadingStates[index].value,
                onExpandedChange = {
                    viewModel.loadingStates[index].value = !viewModel.loadingStates[index].value
                }
            ) {
                // res.value is read as a string resource id, and the button shows as selected
                // while its menu is open.
                FilterLabelButton(text = stringResource(res.value), selected = viewModel.loadingStates[index].value)
                UnpaidFilterMenuView(viewModel, index = index)
            }
        }
    }
}
