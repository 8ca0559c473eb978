/*
 * Holds two composable lambdas as object fields, so the same instances are shared: a themed
 * divider and a list-row renderer.
 */
package app.cashdrawer.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import theme.AppColors2

internal object MoneyOperateListDialogSingletons {

    val dividerContent: @Composable () -> Unit = {
        Divider(
            color = AppColors2.dividerColor()
        )
    }

    /**
     * The BoxScope receiver means callers must invoke this inside a Box; index and record pass to
     * RecordListItem unchanged.
     */
    val itemContent: @Composable BoxScope.(Int, CashDrawerOperateRecodeModel) -> Unit =
        { index, item ->
            RecordListItem(index, item)
        }

}
