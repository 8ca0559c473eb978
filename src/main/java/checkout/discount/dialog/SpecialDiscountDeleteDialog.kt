/*
 * Shows a modal dialog for removing the special discount applied to the unpaid dish list.
 * DeleteDialogHost reads the dishes from SpecialDiscountViewModel and the card-price and tax flags
 * from BillViewModel, derives the discount name and total, and passes a removal callback into
 * DeleteDialog. DeleteDialog shows the name and the negated amount, runs the callback from its
 * delete box and calls cancelDishSelection from its close icon. Both composables obtain their view
 * models through viewModel(), so under the same owner they work on the same instances.
 */
package checkout.discount.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.calcTotalSpecialDiscount
import com.fensaren.module_checkout.model.getSpecialDiscount
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun DeleteDialogHost() {
    val billVM = viewModel<BillViewModel>()
    val specialDiscountVM = viewModel<SpecialDiscountViewModel>()
    // Requires dishList to be set and non-empty: the !! throws on null and first() throws on an
    // empty list.
    val unpaidList = specialDiscountVM.dishList!!
    // The name comes from the first dish's discount only, looked up by card or regular price, and
    // becomes an empty string when no model is found.
    val specialDiscountModel =
        unpaidList.first().getSpecialDiscount(billVM.isCardPriceSelected()).value
    // The total covers every unpaid dish, and a null isDishesInclusiveTax counts as false through
    // the == true check.
    DeleteDialog(specialDiscountModel?.name ?: "", unpaidList.calcTotalSpecialDiscount(billVM.currentBill().isDishesInclusiveTax == true, billVM.isCardPriceSelected())) {
        // The removal runs in a fixed order: drop the selected discount, mark the bill changed,
        // clear the view model's discounts, regroup from the bill's current dishes, and only then
        // refresh the bill.
        billVM.selectedSpecialDiscount().value = null
        billVM.setBillChanged(true)
        specialDiscountVM.clearAllSpecialDiscounts()
        specialDiscountVM.regroupDishes(billVM.currentBill().dishList, true)
        billVM.refreshBill()
    }
}

@Composable
fun DeleteDialog(name: String, amount: Long, onUpdate: () -> Unit) {
    val specialDiscountVM = viewModel<SpecialDiscountViewModel>()
    // Back presses and outside taps are disabled and onDismissRequest does nothing, so the dialog
    // can only be left through the delete box or the close icon.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The fixed 398dp width only takes effect because usePlatformDefaultWidth is false.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .width(398.dp)
                .defaultMinSize(minHeight = 164.dp)
                .clip(AppShapes.dialogShape())
                .background(Color.White)
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .padding(40.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.pay_discount_name, name),
                    style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                    textAlign = TextAlign.Center
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .clip(AppShapes.itemShape())
                        .background(AppColors2.fieldBackground())
                ) {
                    // The amount is formatted as money and shown with a leading minus, so 500
                    // appears as "-" followed by formatCurrency(500); weight(1f) pushes the delete
                    // box to the end of the row.
                    Text(
                        text = "-${MoneyFormatter.formatCurrency(amount)}",
                        style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                        modifier = Modifier
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                            .weight(1f)
                    )
                    // This 40dp box is the only control that calls onUpdate, which is what removes
                    // the discount.
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier
                            .size(40.dp)
                            .clip(AppShapes.itemShape())
                            .background(AppColors2.deleteBackground())
                            .clickableNoIndication { onUpdate() }
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_special_discount_delete),
                            modifier = Modifier
                                .size(16.dp)
                                .align(Alignment.Center),
                            contentDescription = null,
                        )
                    }
                }
            }
            // Placed last in the Box, the close icon draws over the column at the top end; it only
            // cancels the dish selection and leaves the discounts in place.
            Image(painter = painterResource(R.drawable.ic_special_discount_close),
                modifier = Modifier
                    .padding(top = 24.dp, end = 24.dp)
                    .size(22.dp)
                    .align(Alignment.TopEnd)
                    .clickableNoIndication { specialDiscountVM.cancelDishSelection() },
                contentDescription = null,
            )
        }
    }
}
