/*
 * Shows a modal discount dialog over the checkout screen while the bill view model is in discount
 * mode, where a discount is entered as an amount or a percentage on a calculator.
 * DiscountDialogView draws the mask and card and hands the body to DiscountContentView. Both call
 * viewModel() with no key, so they get the same CalculatorViewModel and BillViewModel from the
 * enclosing ViewModelStoreOwner and share their state. The body turns the calculator output into a
 * formatted discount and writes it back into billViewModel during composition. Closing the dialog
 * from the mask or from the cancel icon goes through dismissDiscountDialog, which resets the
 * calculator and the selection.
 */
package checkout.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billinfo.DiscountDialogTypeSwitcher
import app.billinfo.DiscountReasonView
import app.billinfo.calculatorView
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.data.checkout.fee.model.getDiscount
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDashDivider

@Composable
fun DiscountDialogView() {
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    val billViewModel = viewModel<BillViewModel>()
    // When isDiscountMode() returns false nothing is composed, so this check alone decides whether
    // the dialog is shown on each recomposition.
    if (billViewModel.isDiscountMode()) {
        // Full-screen mask; a tap anywhere outside the card closes the dialog through the shared
        // dismiss path.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.dialogMask())
                .clickableNoIndication(onClick = {
                    dismissDiscountDialog(calculatorViewModel, billViewModel)
                }),
            contentAlignment = Alignment.Center,
        ) {
            // Fixed-size card. Contents aligned TopEnd put the cancel icon in the top-right
            // corner, and a Box stacks its children in order, so the content is drawn over the
            // icon.
            Box(
                modifier = Modifier
                    .width(812.dp)
                    .height(525.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    // Swallows clicks so they don't reach the dismissing background.
                    .clickableNoIndication {},
                contentAlignment = Alignment.TopEnd,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_bill_dialog_cancel),
                    modifier = Modifier
                        .padding(top = 24.dp, end = 24.dp)
                        .clickableNoIndication {
                            // Uses the same reset sequence as a tap on the mask, so both ways of
                            // closing leave identical state.
                            dismissDiscountDialog(calculatorViewModel, billViewModel)
                        },
                    contentDescription = null,
                )
                DiscountContentView()
            }
        }
    }
}

/**
 * Dialog body: a centred title, a dashed divider, then two equal-width halves. The left half holds
 * the discount type and reason, and the right half holds the value display, summary labels and
 * calculator keypad.
 */
@Composable
fun DiscountContentView() {
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    val billViewModel = viewModel<BillViewModel>()
    Column(
        modifier = Modifier
            .padding(top = 40.dp),
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.bill_discount),
                style = AppTypography.dialogTitle(),
            )
        }
        CommonDashDivider(modifier = Modifier.padding(top = 24.dp))

        Row(
            modifier = Modifier
                .padding(start = 40.dp, end = 40.dp)
                .fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier.weight(1f),
            ) {
                Column(
                    modifier = Modifier.padding(end = 40.dp),
                ) {
                    DiscountDialogTypeSwitcher()
                    DiscountReasonView()
                }
                // Vertical dashed line filling the row height, separating the left half from the
                // calculator half.
                CommonDashDivider(modifier = Modifier.fillMaxHeight().width(1.dp))
            }
            Column(
                modifier = Modifier
                    .padding(start = 40.dp, bottom = 40.dp)
                    .weight(1f)
                    .fillMaxHeight(),
            ) {
                // inputMode 0 selects amount entry. Any other value is treated as percentage
                // entry, both here and in every branch below.
                Text(
                    modifier = Modifier.padding(top = 24.dp, bottom = 16.dp),
                    text = stringResource(
                        if (calculatorViewModel.inputMode == 0) {
                            R.string.bill_amount
                        } else {
                            R.string.bill_percentage
                        },
                    ),
                    style = AppTypography.sectionTitle(),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .border(1.dp, AppColors2.inputBorder(), AppShapes.inputShape()),
                    contentAlignment = Alignment.Center,
                ) {
                    // Each mode reads its own output model, defaultOutput for amounts and
                    // discountOutput for percentages, so the value shown follows the current mode.
                    Text(
                        text = if (calculatorViewModel.inputMode == 0) {
                            calculatorViewModel.defaultOutput.showText.value
                        } else {
                            calculatorViewModel.discountOutput.showText.value
                        },
                        color = AppColors2.inputText(),
                        style = AppTypography.inputValue(),
                    )
                }
                Row(
                    modifier = Modifier
                        .padding(top = 8.dp, bottom = 24.dp)
                        .fillMaxWidth(),
                ) {
                    // An empty calculator value yields the literal "0" without currency
                    // formatting. Otherwise calcDiscountAmount is given the mode's type string and
                    // output model, and getDiscount reduces that result using the pay amount, the
                    // bill total and the discount flag before it is formatted with currency.
                    val discountAmount =
                        if (calculatorViewModel.inputMode == 0) {
                            if (calculatorViewModel.defaultOutput.calculatorValue.value.isNotEmpty()) {
                                PriceFormatter.formatWithCurrency(
                                    billViewModel.calcDiscountAmount(
                                        type = "amount",
                                        valueModel = calculatorViewModel.defaultOutput,
                                    ).getDiscount(
                                        billViewModel.payAmount.value,
                                        billViewModel.totalAmount(),
                                        billViewModel.discountFlagState().value,
                                    ),
                                )
                            } else {
                                "0"
                            }
                        } else {
                            if (calculatorViewModel.discountOutput.calculatorValue.value.isNotEmpty()) {
                                PriceFormatter.formatWithCurrency(
                                    billViewModel.calcDiscountAmount(
                                        type = "percent",
                                        valueModel = calculatorViewModel.discountOutput,
                                    ).getDiscount(
                                        billViewModel.payAmount.value,
                                        billViewModel.totalAmount(),
                                        billViewModel.discountFlagState().value,
                                    ),
                                )
                            } else {
                                "0"
                            }
                        }
                    // Runs during composition, so each recomposition of this row overwrites
                    // discountAmountText with the value currently shown. Any other reader of that
                    // state sees the amount last displayed here.
                    billViewModel.discountAmountText().value = discountAmount
                    Text(
                        modifier = Modifier.weight(1f),
                        text = stringResource(
                            R.string.bill_discount_dialog_discount_amount,
                            discountAmount,
                        ),
                        textAlign = TextAlign.Start,
                        style = AppTypography.caption().copy(color = AppColors2.secondaryText()),
                    )
                    // The maximum label comes only from maxDiscountAmount() and does not depend on
                    // the current input or mode.
                    Text(
                        text = stringResource(
                            R.string.bill_discount_dialog_discount_max,
                            PriceFormatter.formatWithCurrency(billViewModel.maxDiscountAmount()),
                        ),
                        textAlign = TextAlign.End,
                        style = AppTypography.caption().copy(color = AppColors2.secondaryText()),
                    )
                }
                // The keypad gets both view models, so key presses can update the calculator
                // outputs read above and the bill state.
                calculatorView(
                    billViewModel = billViewModel,
                    calculatorViewModel = calculatorViewModel,
                )
            }
        }
    }
}

/**
 * Resets the dialog to its starting state. inputMode is forced back to 0, so the dialog reopens in
 * amount mode whatever mode was active when it closed.
 */
private fun dismissDiscountDialog(
    calculatorViewModel: CalculatorViewModel,
    billViewModel: BillViewModel,
) {
    // Runs first, while inputMode still holds the mode that was active at dismissal.
    calculatorViewModel.resetDiscountState(billViewModel)
    calculatorViewModel.inputMode = 0
    billViewModel.setSelectedDiscount(null)
    // Runs last, after the selected discount has been cleared to null, and passes an empty string.
    calculatorViewModel.onRecommendClick(billViewModel, "")
}
