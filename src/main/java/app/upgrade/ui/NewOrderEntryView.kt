/*
 * Builds the new-order screen: a titled column of large tappable tiles, one per order type the
 * shop offers, each opening the matching order flow. NewOrderEntryView reads permission and
 * bar-tab flags from NewHomeViewModel and shop capabilities from ShopUtil, then draws each
 * available type through NewOrderEntryItemView. Every tile and filler Spacer gets weight 1f, so
 * the visible slots split the content height equally. Tapping a tile passes an order-type string
 * to TableNavigator or OrderNavigator.
 */
package app.upgrade.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import util.isTrue
import com.fensaren.module_common.utils.ShopUtil
import app.ext.clickableNoIndication
import app.nav.table.TableNavigator
import app.navigation.account.AccountMenuState
import app.order.navigation.OrderNavigator
import app.settings.ShopSettingsState
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.NewHomeViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Draws one order-type tile: an icon above a label on a shaped, colored card that runs onClick
 * when tapped. The caller sizes it through modifier, which is applied first so a weight set by the
 * caller still takes effect.
 */
@Composable
fun NewOrderEntryItemView(
    modifier: Modifier,
    iconRes: Int,
    type: String,
    backgroundColor: Color = AppColors.surfaceColor(),
    onClick: () -> Unit
) {
    // clip comes before background so the color is painted only inside the card shape; spacedBy
    // with CenterVertically keeps the icon and label 12dp apart, centred as a pair in the tile.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppShapes.cardShape())
            .background(backgroundColor)
            .clickableNoIndication { onClick.invoke() },
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // contentDescription is null because the label Text below names the tile, so the icon adds
        // nothing for accessibility services.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(48.dp)
        )

        Text(
            text = type,
            modifier = Modifier.padding(horizontal = 8.dp),
            style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
        )
    }
}

/**
 * Lays out a fixed 60dp header and a weighted content column that fills the rest of the screen.
 */
@Composable
fun NewOrderEntryView() {

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same model and its flags.
    val model: NewHomeViewModel = viewModel()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        
        // Header
        Box(
            modifier = Modifier
                .height(60.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.callerid_new_order),
                style = AppTypography.titleStyle().copy(color = AppColors.textPrimary())
            )
        }
        
        // Content
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start
        ) {
            // Without both permissions no order-type tile is drawn; the spacers below keep three
            // weighted slots so the bar-tab slot still takes only a quarter of the height.
            if (!model.viewTablePermission.value && !model.placeOrderPermission.value) {
                // Keep the layout height while no order type can be shown
                Spacer(Modifier.weight(1f))
                // Example: both permissions off and bar tab closed gives four weight-1f spacers
                // separated by three 20dp gaps, each taking a quarter of what is left.
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.weight(1f))
            } else {
                //DineInTable
                if (ShopUtil.supportsDineIn()) {
                    // Dine-in shows only when ShopUtil reports support; its onClick picks the
                    // screen at tap time, not at composition.
                    NewOrderEntryItemView(
                        modifier = Modifier.weight(1f),
                        iconRes = R.drawable.ic_home_order_type_dine_in,
                        type = stringResource(R.string.print_dine_in),
                        backgroundColor = AppColors.dineInColor(),
                        onClick = {
                            if (AccountMenuState.logoutVisible.value) {
                                // While logoutVisible is true, dine-in opens the table screen for
                                // "in-store" instead of going straight to an order.
                                TableNavigator.navigateToTable("in-store")
                            } else {
                                // Otherwise an order starts directly with empty parameters and the
                                // same "in-store" type used by the table route.
                                OrderNavigator.navigateToCommonOrder(
                                    EmptyPlaceOrderParamsModel(
                                        orderType = "in-store"
                                    )
                                )
                            }
                        }
                    )
                }

                //TakeAway
                if (ShopUtil.supportsTakeAway()) {
                    // Take-away always goes straight to an order with type "take-away"; it needs
                    // no table step.
                    NewOrderEntryItemView(
                        modifier = Modifier.weight(1f),
                        iconRes = R.drawable.ic_home_order_type_takeaway,
                        type = stringResource(R.string.print_takeaway),
                        backgroundColor = AppColors.takeAwayColor(),
                        onClick = {
                            OrderNavigator.navigateToCommonOrder(
                                EmptyPlaceOrderParamsModel(
                                    orderType = "take-away"
                                )
                            )
                        }
                    )
                }

                //Delivery
                if (ShopUtil.supportsDelivery() && ShopSettingsState.userFlow.value?.permissions?.contains("view_online_order").isTrue()) {
                    // Delivery needs both shop support and the "view_online_order" entry in the
                    // current user's permissions; it starts an order with type
                    // "merchant-delivered".
                    NewOrderEntryItemView(
                        modifier = Modifier.weight(1f),
                        iconRes = R.drawable.ic_home_order_type_delivery,
                        type = stringResource(R.string.print_delivery),
                        backgroundColor = AppColors.deliveryColor(),
                        onClick = {
                            OrderNavigator.navigateToCommonOrder(
                                EmptyPlaceOrderParamsModel(
                                    orderType = "merchant-delivered"
                                )
                            )
                        }
                    )
                }
            }

            //BarTab
            if (model.barTabOpen.value) {
                // The bar-tab slot sits outside the permission check, so it always takes one
                // weighted slot: the tile when the tab is open, otherwise a Spacer. Example:
                // dine-in and take-away shown plus an open bar tab gives three tiles, each a third
                // of the height after two 20dp gaps.
                NewOrderEntryItemView(
                    modifier = Modifier.weight(1f),
                    iconRes = R.drawable.ic_home_order_type_bar_tab,
                    type = stringResource(R.string.bar_tab_bar_tab),
                    backgroundColor = AppColors.barTabColor(),
                    onClick = {
                        TableNavigator.navigateToBarTabList()
                    }
                )
            } else Spacer(Modifier.weight(1f))
        }
    }
}
