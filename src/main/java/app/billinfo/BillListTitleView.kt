/*
 * Draws the 40 dp header row of a bill list, with the summed payable of every bill in the view
 * model's billOrders, shown as a localized label and a currency-formatted amount. When more than
 * one bill has status "created", a cancel button appears on the right and an empty block of the
 * same minimum width on the left, so the total stays centered. State comes from BillViewModel, and
 * the button only sets that view model's cancel-split visibility flag.
 */
package app.billinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun BillListTitleView() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so other
    // composables under the same owner read and change the same billOrders.
    val viewModel: BillViewModel = viewModel()
    Row(
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
    ) {
        // The 113 dp spacer matches the button's minimum width and keeps the total centered; this
        // condition must stay identical to the one guarding the button. For example, two "created"
        // bills show both, one shows neither.
        if (viewModel.billOrders.filter { it.status == "created" }.size > 1) {
            Spacer(modifier = Modifier.width(113.dp))
        }
        // weight(1f) gives this row whatever width the spacer and button leave, so the total is
        // centered within that remainder.
        Row(
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxSize()
                .weight(weight = 1f)
        ) {

            // Adds each bill's payable value at the price (cash or card) of the payment being
            // entered. For example, payables of 10 and 5.5 give 15.5 before currency formatting.
            val totalPrice = viewModel.billOrders.sumOf { it.getPayable(viewModel.isCardPriceSelected()).value }
            val totalPriceDefault = stringResource(R.string.new_print_tips_total)
            val priceValue = PriceFormatter.formatWithCurrency(totalPrice)
            // The total sums all bills, not only "created" ones; the text is the label, one space,
            // then the formatted amount.
            var fullPrice: String = "$totalPriceDefault $priceValue"
            Text(
                text = fullPrice,
                style = AppTypography.totalTextStyle(),
                color = Color.White
            )
        }

        if (viewModel.billOrders.filter { it.status == "created" }.size > 1) {
            Row(
                horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .widthIn(min = 113.dp)
                    .height(40.dp)
                    .background(AppColors.buttonBackgroundColor(), shape = RoundedCornerShape(8.dp))
                    .clickableNoIndication {
                        // Tapping asks to cancel the split (its confirmation dialog decides).
                        viewModel.setCancelSplitVisible(true)
                    }
            ) {
                // A null contentDescription leaves the "Cancel" text as the button's only
                // accessible label.
                Image(
                    painter = painterResource(R.drawable.ic_bill_list_cancel),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "Cancel",
                    style = AppTypography.buttonTextStyle(),
                    color = Color.White
                )

            }
        }
    }
}
