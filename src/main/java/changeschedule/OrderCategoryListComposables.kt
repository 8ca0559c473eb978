package changeschedule

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import theme.AppColors

object OrderCategoryListComposables {
    /**
     * Replaceable divider drawn in the shared divider colour.
     */
    var dividerContent: @Composable () -> Unit = {
        Divider(
            color = AppColors.dividerColor,
        )
    }

    /**
     * Replaceable item renderer. It gets the row index and model inside the enclosing Box's scope.
     */
    var categoryItemContent: @Composable BoxScope.(Int, ProductCategoryModel) -> Unit = { i, item ->
        OrderCategoryListItem(i, item)
    }
}
