/*
 * Keeps composable lambdas as single shared values, so callers pass the same instance each time.
 */
package changeschedule

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import theme.AppColors2

// Composable lambdas shared by the top-up list dialog.
internal object ComposableSingletons {
    val dividerContent: @Composable () -> Unit = {
        Divider(color = AppColors2.divider())
    }

    /**
     * Runs with BoxScope as receiver and hands the column index and top-up row straight to
     * TopUpListItem.
     */
    val topUpListItemContent: @Composable BoxScope.(Int, ShiftTopUpModel) -> Unit = { index, item ->
        TopUpListItem(index, item)
    }
}
