/*
 * Draws a fixed-width, full-height tile with a dashed border, an icon and the "add to new bill"
 * label, and tapping it calls model.addNewBill() through AddToNewBillClick. The border colour, the
 * icon and the text colour all read model.isAddNewBillActive(). When it is true they use
 * AppColors2.primary() and ic_common_symbol_increase. When it is false they use
 * AppColors.neutral() and ic_add_bill. invoke only forwards to the private render function.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

import app.ext.clickableNoIndication
import modifiers.dashedBorder

import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/**
 * Keeps the view model so each render reads its current active state and the click handler can
 * reach it.
 */
class AddToNewBillItem(
  private val model: BillViewModel
) : Function3<LazyItemScope, Composer, Int, Unit> {
  @Composable
  private fun RenderAddToNewBillItem(
    itemScope: LazyItemScope,
    composer: Composer
  ) {
    // Uses the same condition as the icon and the text colour below, so in one render border, icon
    // and label switch together.
    val borderColor: Color = if (model.isAddNewBillActive()) AppColors2.primary() else AppColors.neutral()
    // The click handler sits on the whole box, so the empty space around the row is also tappable.
    Box(
      modifier = Modifier.width(320.dp).fillMaxHeight().dashedBorder(borderColor, 2.dp, 6.dp, 6.dp).clickableNoIndication(onClick = AddToNewBillClick(model)),
      contentAlignment = Alignment.Center
    ) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
      ) {
        var iconRes: Int = if (model.isAddNewBillActive()) R.drawable.ic_common_symbol_increase else R.drawable.ic_add_bill
        Image(
          painter = painterResource(iconRes),
          contentDescription = null,
          modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        var text: String = stringResource(R.string.bill_add_to_new_bill)
        val textColor: Color = if (model.isAddNewBillActive()) AppColors2.primary() else AppColors.neutral()
        Text(
          text = text,
          color = textColor,
          style = AppTypography.body()
        )
      }
    }
  }

  /**
   * changed is not passed on; only the item scope and composer are forwarded.
   */
  override operator fun invoke(
    itemScope: LazyItemScope,
    composer: Composer,
    changed: Int
  ) {
    RenderAddToNewBillItem(itemScope, composer)
  }
}
