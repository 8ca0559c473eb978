package com.fensaren.module_order.common_order.view.shop_cart

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import theme.AppColors2
import theme.AppTypography
import ui.PrimaryButton
import ui.SecondaryButton
import ui.common.CommonDivider

/**
 * The cart's bottom bar: the cart's total, then sending the order (to the server and the kitchen)
 * or sending it and going on to its bill. Checkout first confirms the order's open prices (the
 * page's confirm dialog) and then opens the bill; the page then finishes as the shop's setting
 * says. Both wait while an order is being sent. [orderDetailViewModel] is the screen's detail model,
 * which the cart's bar tab menu shares.
 */
@Composable
fun newDishComboView(
    activity: Activity?,
    orderDetailViewModel: OrderDetailViewModel,
) {
    val viewModel: CommonOrderViewModel = viewModel()
    val busy = viewModel.isSubmitting.value
    val hasDishes = viewModel.cartItems().isNotEmpty()
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.White)
    ) {
        CommonDivider()
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.order_total),
                style = AppTypography.body().copy(color = AppColors2.textSecondary())
            )
            Spacer(Modifier.weight(1f))
            Text(
                text = PriceFormatter.formatWithCurrency(viewModel.getTotalPrice()),
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SecondaryButton(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.place_order),
                enabled = hasDishes && !busy,
                onClick = { viewModel.placeOrder(false) }
            )
            PrimaryButton(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.order_checkout),
                enabled = hasDishes && !busy,
                onClick = {
                    viewModel.placeOrder(true) { placed ->
                        if (placed) viewModel.checkOpenPriceBeforeCheckout(activity)
                    }
                }
            )
        }
    }
}

/** The cart's notice banner ([text]); tapping it shows the notice in full. */
@Composable
fun noticeView(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors2.tipBackground())
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .clickableNoIndication(onClick = onClick),
        style = AppTypography.infoTextStyle().copy(color = AppColors2.textPrimary()),
        maxLines = 1
    )
}
