/*
 * Holds the tips list dialog's shared composable lambdas: a divider drawn in the theme divider
 * color, and an item renderer that passes index and model to TipsListItem.
 */
package app.tips.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import theme.AppColors2

object TipsListDialogSingletons {
  val dividerLambda: @Composable () -> Unit = {
    Divider(
      color = AppColors2.dividerColor(),
    )
  }
  /**
   * As a val inside an object, this is created once, so every caller gets the same lambda
   * instance.
   */
  val itemLambda: @Composable BoxScope.(Int, ShiftTipsModel) -> Unit = { index, item ->
    TipsListItem(index, item)
  }
}
