/*
 * Shows the delivery merchant accounts as a pull-to-refresh list, with one row per merchant taken
 * from the account view model's merchants. A pull calls getDeliverySetting on that same view
 * model. For each merchant, the platform string picks one of three platform view models. That view
 * model fetches the shop status for the merchant's id, and the row reads the result from its map
 * under that id. Each platform also uses its own validity check for the row.
 */
package accountlist

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.ui.view.CommonSwipeRefresh
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel
import com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel
import com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel
import app.validity.ValidityStatus
import delivery.token2.DeliveryTokenStore
import theme.AppColors2
import ui.common.CommonDivider
import validity.ValidityState

@Composable
fun PlatformStoresListView(paddingValue: PaddingValues) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recomposition
    // reuses the same view models and their status maps.
    val veltaLiaVM: VeltaLiaStatusViewModel = viewModel()
    val shopeeFoodVM: ShopeeStatusViewModel = viewModel()
    val dralarelVM: DralaRelStatusViewModel = viewModel()
    val deliveryAccountVM: DeliveryAccountViewModel = viewModel()
    // The swipe-refresh wrapper and the column share one list state, so both track the same scroll
    // position.
    val lazyState = rememberLazyListState()
    CommonSwipeRefresh(
        swipeState = deliveryAccountVM.swipeRefreshState,
        scrollableState = lazyState,
        onRefresh = { deliveryAccountVM.getDeliverySetting() },
        content = {
            LazyColumn(
                state = lazyState,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .padding(
                        top = paddingValue.calculateTopPadding(),
                        bottom = paddingValue.calculateBottomPadding()
                    )
            ) {
                item {
                }
                val merchantList = deliveryAccountVM.merchants
                items(merchantList.size) { index ->
                    val model = merchantList[index]
                    when (model.platform) {
                        "dralarel" -> {
                            // This fetch runs in the composable body, so it repeats whenever the
                            // row composes again, such as after scrolling back into view. The map
                            // lookup below can be absent until a result is stored.
                            dralarelVM.dralaRelShopStatus(model.merchantId)
                            PlatformStoresListItemView(
                                model,
                                dralarelVM.shopStatusMap[model.merchantId],
                                DeliveryTokenStore.isValid(Platform.dralarel),
                                model.platform_service_status
                            )
                        }

                        "shopeefood" -> {
                            // The validity value passed here comes from ValidityStatus, while the
                            // other two platforms use DeliveryTokenStore and ValidityState.
                            shopeeFoodVM.shopeeFoodShopStatus(model.merchantId)
                            PlatformStoresListItemView(
                                model,
                                shopeeFoodVM.shopStatuses[model.merchantId],
                                ValidityStatus.isValid(),
                                model.platform_service_status
                            )
                        }

                        "veltalia" -> {
                            veltaLiaVM.veltaLiaShopStatus(model.merchantId)
                            PlatformStoresListItemView(
                                model,
                                veltaLiaVM.shopStatusMap[model.merchantId],
                                ValidityState.isValid(),
                                model.platform_service_status
                            )
                        }

                        else -> {}
                    }
                    // The divider is drawn for every index, so a merchant with an unmatched
                    // platform still adds a divider but no row content.
                    CommonDivider(modifier = Modifier.padding(vertical = 16.dp), color = AppColors2.dividerColor())
                }
            }
        }
    )

}
