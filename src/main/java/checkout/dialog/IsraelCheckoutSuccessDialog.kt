/*
 * Shows a full-screen white page after a checkout completes, with the bill total, the selected
 * payment's amount, the change and three buttons. All amounts are read from the BillViewModel each
 * time the screen composes, so the page shows whatever bill state that model holds. Each label and
 * amount pair is drawn by CheckoutSuccessItemView, so the rows share one layout. The buttons only
 * call the caller's onInvoice, onReceipt and onReturn lambdas, so the caller decides what happens
 * next.
 */
package checkout.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.calculator.keyboard.CalculatorInputController
import balance.getChangeAmount
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.ButtonSize
import java.math.BigDecimal
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.ColoredActionButton
import ui.common.CommonDivider

@Composable
fun IsraelCheckoutSuccessDialog(
    onInvoice: () -> Unit,
    onReceipt: () -> Unit,
    onReturn: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this page reads
    // the same bill as other screens in that scope rather than a new, empty one.
    val viewModel = viewModel<BillViewModel>()
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.White)
            .clickableNoIndication { },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_pay_success),
                contentDescription = null,
                modifier = Modifier.size(60.dp),
            )
            Text(
                stringResource(R.string.checkout_successfully),
                style = AppTypography.titleStyle().copy(AppColors2.titleColor()),
                modifier = Modifier.padding(top = 16.dp)
            )
            CommonDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
            )
            // The fixed 400dp width keeps the amounts and buttons in a narrow centred block, while
            // the divider above spans the full width.
            Column(
                modifier = Modifier.width(400.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    PriceFormatter.formatPrice(viewModel.getTotalAmount()),
                    style = AppTypography.amountStyle().copy(AppColors2.amountColor())
                )
                Spacer(Modifier.height(24.dp))
                // The payment row appears only when a payment is selected; if the value is null,
                // the divider and change row follow straight after the total. Its amount is the
                // controller's amount plus diffMoney, so 5000 and 200 show as 5200.
                viewModel.getSelectedPayment().value?.let { selectModel ->
                    CheckoutSuccessItemView(
                        CalculatorInputController.getAmount(selectModel.calculatorOutputModel.value) +
                                selectModel.calculatorOutputModel.value.diffMoney,
                        selectModel.getPaymentName()
                    )
                }
                CommonDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    color = AppColors2.itemColor()
                )
                // Only the size of the change is shown: abs() drops the sign, so -350 and 350 both
                // display as 350, and the row cannot tell the two apart.
                val changeAmount = getChangeAmount(viewModel)
                CheckoutSuccessItemView(
                    BigDecimal.valueOf(changeAmount).abs().toLong(),
                    stringResource(R.string.print_change)
                )
                Spacer(Modifier.height(40.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons have weight 1f, so they split the row's width equally after the
                    // 12dp gap between them.
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.israel_invoice),
                        size = ButtonSize.Large,
                    ) {
                        onInvoice()
                    }
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.israel_receipt),
                        size = ButtonSize.Large,
                    ) {
                        onReceipt()
                    }
                }
                Spacer(Modifier.height(12.dp))
                // fillMaxWidth spans the 400dp column, so this button is as wide as the two
                // buttons above together.
                ColoredActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.israel_back),
                    size = ButtonSize.Large,
                ) {
                    onReturn()
                }
            }
        }
    }
}

/**
 * Draws one line: the label on the left and the formatted amount on the right. Both use the same
 * style and colour, so every row looks alike.
 */
@Composable
fun CheckoutSuccessItemView(
    money: Long,
    name: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = name,
            style = AppTypography.bodyStyle().copy(color = AppColors2.itemColor())
        )
        // The weighted box takes all the width left after the label, and CenterEnd pushes the
        // amount to its right edge. Amounts therefore line up on the right, however long each
        // label is.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            Text(
                text = PriceFormatter.formatPrice(money),
                style = AppTypography.bodyStyle().copy(AppColors2.itemColor())
            )
        }
    }
}
