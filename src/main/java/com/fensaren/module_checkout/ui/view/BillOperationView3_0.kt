package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.view_model.BillViewModel
import app.calculator.keyboard.CalculatorInputController
import app.format.AppConfig
import app.ext.clickableNoIndication
import theme.backButtonColor
import theme.baseTextStyle
import theme.buttonShape
import theme.primaryButtonColor
import theme.primaryButtonDisabledColor
import theme.smallTextStyle
import app.common.util.PriceFormatter
import app.tabs.CommonButton

@Composable
fun BillCheckOutAreaView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this screen
    // shares its bill and payment state with the other views that use the same owner.
    val viewModel: BillViewModel = viewModel()
    Box(modifier = Modifier.fillMaxSize()) {
        // Back button to the bill page, shown when there is more than one bill
        if (viewModel.getBillList().size > 1) {
            Row(
                modifier = Modifier
                    .widthIn(min = 100.dp)
                    .height(40.dp)
                    .background(backButtonColor(), RoundedCornerShape(8.dp))
                    .clickableNoIndication {
                        viewModel.switchPage(BillOperationPage.bill)
                    }
                    .align(Alignment.TopEnd),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_back_small),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.bill_back),
                        color = Color.White,
                        style = smallTextStyle()
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 140.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BillCheckoutAreaTitleView()

            val splitOrderPayableListItemModel = viewModel.getSplitOrder()
            // The payment area appears only for a split order that exists and is still unpaid. Any
            // other case falls through to the else branch.
            if (splitOrderPayableListItemModel != null && !splitOrderPayableListItemModel.isPaid) {
                Spacer(modifier = Modifier.height(24.dp))
                BillToPayPriceView()

                // weight(1f) gives the method list all leftover height, which keeps the checkout
                // button pinned to the bottom of the column.
                BillPaymentMethodListView(modifier = Modifier.weight(1f))

                Spacer(modifier = Modifier.height(24.dp))

                // The button amount defaults to 0 and stays 0 while the calculator has no input.
                var toncalculation = 0L
                val calculatorResult =
                    viewModel.getPaymentSelectState().value?.calculatorOutputModel?.value
                // If the calculator value is non-empty, calculatorResult cannot be null, so the !!
                // below cannot throw.
                if (!calculatorResult?.calculatorValue?.value.isNullOrEmpty()) {
                    // The shown total is the calculator's computed value plus diffMoney.
                    toncalculation += CalculatorInputController.computeValueId(calculatorResult!!) + calculatorResult.diffMoney
                }

                val amount = PriceFormatter.formatWithCurrency(toncalculation)
                CommonButton(
                    backgroundColor = primaryButtonColor(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(buttonShape()),
                    textModifier = Modifier.padding(horizontal = 12.dp),
                    text = stringResource(R.string.bill_checkout) + ":  " + amount,
                    textStyle = baseTextStyle().copy(color = Color.White),
                    disabledColor = primaryButtonDisabledColor(),
                    contentPadding = PaddingValues(horizontal = 8.dp)
                ) {
                    // submitPayment runs before the state is read again, so the confirm model is
                    // built from the selection as it stands after submitting.
                    viewModel.submitPayment(AppConfig.getRegionCode())
                    val calculatorOutput =
                        viewModel.getPaymentSelectState().value?.calculatorOutputModel?.value
                    // The confirm step opens only when a calculator output exists. Otherwise the
                    // tap only submits.
                    if (calculatorOutput != null) {
                        viewModel.openConfirm(
                            CheckoutConfirmModel(
                                calculatorOutputModel = calculatorOutput,
                                paymentName = viewModel.getPaymentSelectState().value?.getPaymentName()
                                    .orEmpty(),
                                totalAmount = viewModel.totalAmount(),
                                commissionFee = viewModel.getFeeState().commissionFeeModel.value.amount,
                                surchargeName = viewModel.getPaymentSelectState().value?.sub_charge_name.orEmpty()
                                    .ifEmpty { "Credit card fee" }
                            )
                        )
                    }
                }
            } else {
                Spacer(modifier = Modifier.height(40.dp))
                // With no split order at all, only the title and this spacer are shown.
                if (viewModel.getSplitOrder() != null) {
                    billPaidPageView()
                }
            }
        }
    }
}
