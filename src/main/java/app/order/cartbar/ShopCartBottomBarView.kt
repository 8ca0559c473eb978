/*
 * Draws the order screen's bottom bar in Compose. The bar has a summary panel (an optional
 * pre-auth row, then either a cash/card dual price bar or a single total row) and a row of order
 * buttons. bottomBar gets the CommonOrderViewModel, and a LaunchedEffect writes the recomputed
 * total into totalPrice, which totalPriceBar reads. All buttons share one remembered BooleanRef. A
 * tap sets it and calls placeOrder with a finish callback, which either closes the activity or
 * clears the flag. While the flag is set, further taps do nothing. The buttons are left out
 * entirely while isPriceDialogShown is true.
 */
package app.order.cartbar

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.hasDualPrice
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common_order.CommonOrderViewModel
import kotlin.jvm.internal.Ref
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.PriceFormatter
import app.tabs.CommonButton

/**
 * 购物车底部栏的双价格栏（现金总计 / 刷卡总计）
 */
@Composable
fun dualPriceBar(viewModel: OrderBaseViewModel) {
    // Two blocks of equal weight share the row. In each block the label takes the leftover width
    // and may wrap to two lines, while the price keeps its natural width on one line.
    Row(
        modifier = Modifier.height(40.dp).fillMaxWidth().padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 现金总计
        Row(
            modifier = Modifier.weight(1f).fillMaxHeight()
                .background(AppColors.priceBlockBackground(), AppShapes.priceBlockShape()).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.cash_total),
                maxLines = 2,
                style = AppTypography.priceLabelStyle().copy(color = Color.White)
            )
            // The false argument pairs with the cash label; the card block below passes true for
            // the same view model call.
            Text(
                text = PriceFormatter.format(viewModel.getTotalPrice(false)),
                maxLines = 1,
                style = AppTypography.priceValueStyle().copy(color = Color.White)
            )
        }
        // 刷卡总计
        Row(
            modifier = Modifier.weight(1f).fillMaxHeight()
                .background(AppColors.priceBlockBackground(), AppShapes.priceBlockShape()).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.card_total),
                maxLines = 2,
                style = AppTypography.priceLabelStyle().copy(color = Color.White)
            )
            Text(
                text = PriceFormatter.format(viewModel.getTotalPrice(true)),
                maxLines = 1,
                style = AppTypography.priceValueStyle().copy(color = Color.White)
            )
        }
    }
}

@Composable
fun totalPriceBar(viewModel: OrderBaseViewModel) {
    // Sums per-line quantities rather than counting lines: lines with saleNum 2 and 3 give 5, and
    // an empty cart gives 0.
    val totalSaleNum = viewModel.cartItems().map { it.saleNum.value.toInt() }.sum()
    // Built as total text, space, "(", count, space, items text, ")". With the count from above,
    // that is the total string followed by "(5 …)" using the items string.
    val label = stringResource(R.string.common_total) + " (" + totalSaleNum + " " + stringResource(R.string.items) + ")"
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = label,
            style = AppTypography.totalRowStyle().copy(color = Color.White)
        )
        // This shows the cart total that the LaunchedEffect in bottomBar keeps updated.
        Text(
            text = PriceFormatter.format(viewModel.totalPrice.value),
            style = AppTypography.totalRowStyle().copy(color = Color.White)
        )
    }
}

@Composable
fun bottomBar(activity: Activity?) {
    // The viewModel() call resolves the instance from the current ViewModelStoreOwner, so
    // recompositions keep using the same view model.
    val viewModel = viewModel<CommonOrderViewModel>()

    // 响应 tempCartModel 变化
    LaunchedEffect(viewModel.editingCartModel, viewModel.cartItems().size) {
        viewModel.totalPrice.value = viewModel.getTotalPrice()
    }
    Column {
        Column(
            modifier = Modifier.fillMaxWidth().background(AppColors.bottomBarBackground()).padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The bar tab's pre-auth row appears only for a positive pre-auth amount. Zero or a
            // negative value hides it.
            if (viewModel.preAuthAmount().value > 0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.bar_tab_pre_auth_amount),
                        style = AppTypography.totalRowStyle().copy(color = Color.White)
                    )
                    Text(
                        text = PriceFormatter.format(viewModel.preAuthAmount().value),
                        style = AppTypography.totalRowStyle().copy(color = Color.White)
                    )
                }
            }
            // 双价格栏
            if (viewModel.cartItems().hasDualPrice() && viewModel.isDualPriceEnabled()) {
                dualPriceBar(viewModel)
            }
            // 单价格栏
            else {
                totalPriceBar(viewModel)
            }
        }
        // Because the remember below sits inside this branch, hiding the buttons and showing them
        // again creates a fresh BooleanRef with the guard back at false.
        if (!viewModel.isPriceDialogShown.value) {
            // The plain mutable holder is not Compose state, so changing it never triggers
            // recomposition. It only gates taps, and it is shared by every button so one pending
            // order blocks the rest.
            val isClicking = remember { Ref.BooleanRef() }

            Row(
                modifier = Modifier.fillMaxWidth().height(60.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // If no platform is selected, the safe call yields null, which differs from
                // "self_delivery". A merchant-delivered order then also gets only the confirm
                // button.
                if (viewModel.orderType == "merchant-delivered" && viewModel.selectedPlatform().value?.platform != "self_delivery") {
                    CommonButton(
                        modifier = Modifier.height(60.dp).fillMaxWidth(),
                        icon = painterResource(id = R.drawable.ic_common_order),
                        text = stringResource(R.string.common_confirm),
                        enabled = viewModel.cartItems().isNotEmpty(),
                        backgroundColor = AppColors.confirmButtonColor(),
                        onClick = {
                            if (viewModel.cartItems().isNotEmpty()) {
                                // The check and the set run together in one click handler. A
                                // second tap arriving before the callback reports back sees true
                                // and is ignored.
                                if (!isClicking.element) {
                                    isClicking.element = true
                                    viewModel.placeOrder(onClick = CommonConfirmFinishCallback(activity, isClicking))
                                }
                            }
                        }
                    )
                    // Returning from the Row lambda skips the place-order and checkout buttons, so
                    // the confirm button is the only one in this case.
                    return@Row
                }

                // With weight 1f here and on the checkout button, the two split the row width
                // equally.
                CommonButton(
                    modifier = Modifier.weight(1f).height(60.dp).fillMaxWidth(),
                    icon = painterResource(id = R.drawable.ic_common_order),
                    text = stringResource(R.string.place_order),
                    enabled = viewModel.cartItems().isNotEmpty(),
                    backgroundColor = AppColors.placeOrderButtonColor(),
                    onClick = {
                        if (viewModel.cartItems().isNotEmpty()) {
                            if (!isClicking.element) {
                                isClicking.element = true
                                // This is the same call as checkout but without isCheckout. On
                                // success the order is placed and this screen closes.
                                viewModel.placeOrder(onClick = PlaceOrderFinishCallback(activity, isClicking))
                            }
                        }
                    }
                )

                CommonButton(
                    modifier = Modifier.weight(1f).height(60.dp).fillMaxWidth(),
                    icon = painterResource(id = R.drawable.ic_common_checkout),
                    text = stringResource(R.string.bill_check_out),
                    enabled = viewModel.cartItems().isNotEmpty(),
                    backgroundColor = AppColors.confirmButtonColor(),
                    onClick = {
                        if (viewModel.cartItems().isNotEmpty()) {
                            if (!isClicking.element) {
                                isClicking.element = true
                                // isCheckout = true is the only argument that sets this call apart
                                // from place order. The callback again either finishes the
                                // activity or releases the guard.
                                viewModel.placeOrder(
                                    isCheckout = true,
                                    onClick = CheckoutFinishCallback(activity, isClicking)
                                )
                            }
                        }
                    }
                )
            }
        }
    }
}
