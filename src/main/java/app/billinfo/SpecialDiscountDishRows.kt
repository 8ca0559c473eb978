/*
 * Adds one row per key of the special-discount model's count map to a lazy list. Each row shows
 * the key, its count and the bill's selected special discount name. The class is a function on
 * LazyListScope, so the rows are emitted wherever it is invoked inside a lazy column.
 */
package app.billinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel

internal class SpecialDiscountDishRows(
    private val specialDiscountViewModel: SpecialDiscountViewModel,
    private val billViewModel: BillViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Each item looks up its key by position with elementAt, so rows follow the map's key
        // iteration order; for example, keys [A, B] put A in row 0 and B in row 1.
        lazyColumn.items(specialDiscountViewModel.dishCountBySpuName.keys.size) { index ->
            val itemName = specialDiscountViewModel.dishCountBySpuName.keys.elementAt(index)
            // Each row is 42 dp tall, spans the full width and centers its three texts vertically.
            Row(
                modifier =
                    Modifier
                        .height(height = 42.dp)
                        .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // All three texts take weight 1f, so they split the row's width equally, each with
                // 16 dp of start padding inside its share.
                Text(
                    text = itemName,
                    modifier =
                        Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                    style =
                        AppTypography.body.copy(
                            color = AppColors2.primaryText,
                        ),
                )
                // The count is read by name from the same map that supplied the key.
                Text(
                    text = specialDiscountViewModel.dishCountBySpuName[itemName].toString(),
                    modifier =
                        Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                    style =
                        AppTypography.body.copy(
                            color = AppColors2.primaryText,
                        ),
                )
                // Every row shows the same discount name, or an empty string when none is
                // selected.
                Text(
                    text = billViewModel.selectedSpecialDiscount().value?.name ?: "",
                    modifier =
                        Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                    style =
                        AppTypography.body.copy(
                            color = AppColors2.primaryText,
                        ),
                )
            }
        }
    }
}
