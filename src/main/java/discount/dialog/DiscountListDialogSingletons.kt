/*
 * Holds composable lambdas as object fields, so each is created once and the same instance is
 * passed on every composition.
 */
package discount.dialog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import theme.AppColors2

// Composable lambdas shared by the discount list.
object DiscountListDialogSingletons {
    val divider: @Composable () -> Unit = {
        Divider(
            color = AppColors2.dividerColor()
        )
    }
    /**
     * Ignores the BoxScope receiver and forwards the column index and entry to DiscountListItem.
     */
    val listItem: @Composable BoxScope.(Int, ShiftOrderDiscountStatistics) -> Unit = { index, item ->
        DiscountListItem(index, item)
    }
}
