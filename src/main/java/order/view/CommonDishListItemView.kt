/*
 * Renders the ordering screen's dish grid from an OrderBaseViewModel and turns a tap on a dish
 * into a cart addition. CommonDishListItemView shows a loading view while the view model is busy;
 * otherwise it shows a pull-to-refresh column with an optional stock-filter banner and a
 * fixed-column grid of visibleDishes, with selected counts read from dishCountMap by dish id. A
 * tap runs in a coroutine, passes the bar-tab pre-auth and stock checks, then goes to
 * dishItemClick, which delegates to dishItemOnClick. That function reads the scale's current
 * weight and either adds the dish directly at spec index 0 or opens the price dialog and adds it
 * with a chosen spec index. For an OrderDetailViewModel it then sets the order status to
 * "ordering" and refreshes the second screen.
 */
package order.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import util.isTrue
import app.common.util.ToastUtil
import app.scale.ScaleState
import theme.AppColors
import theme.AppTypography
import app.ext.clickableNoIndication
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.shop.model.getDefaultSpecificationIndex
import com.fensaren.data.shop.model.haveDefaultSpecification
import com.fensaren.module_common.ui.view.CommonSwipeRefresh
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import kotlinx.coroutines.launch
import order.widget.DishListEffect
import app.order.view2.EmptyView

/**
 * 全部商品
 */
@Composable
fun CommonDishListItemView(viewModel: OrderBaseViewModel) {
    // Scope for the tap handlers, so the suspend click path can be launched from a plain click
    // lambda and is tied to this composable's lifetime.
    val scope = rememberCoroutineScope()
    DishListEffect(viewModel)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundColor()),
        contentAlignment = Alignment.Center
    ) {
        // While isBusy is true, only the loading view is emitted and the grid state below is not
        // remembered.
        if (viewModel.isBusy) {
            ui.common.CommonLoadingView()
        } else {
            // The same grid state goes to both CommonSwipeRefresh and the grid, so the refresh
            // gesture and the grid scroll share one state object.
            val gridState = rememberLazyGridState()
            // Pull-to-refresh calls forceUpdateDishDataFromNet on the view model.
            CommonSwipeRefresh(viewModel.pageState ,gridState,onRefresh = {
                viewModel.forceUpdateDishDataFromNet()
            },) {

                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A banner appears only for "only_in_stock" and "only_out_of_stock". Any other
                    // sale_status, and a null dishSetting, shows none. The empty click handler
                    // swallows taps on the banner.
                    when (viewModel.dishSetting?.sale_status) {
                        "only_in_stock" -> {
                            Text(
                                text = stringResource(R.string.only_show_in_stock),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 10.dp)
                                    .clickableNoIndication {},
                                textAlign = TextAlign.Center,
                                style = AppTypography.bodyStyle()
                                    .copy(color = AppColors.tipTextColor())
                            )
                        }
                        "only_out_of_stock" -> {
                            Text(
                                text = stringResource(R.string.only_show_out_of_stock),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 10.dp)
                                    .clickableNoIndication {},
                                textAlign = TextAlign.Center,
                                style = AppTypography.bodyStyle()
                                    .copy(color = AppColors.tipTextColor())
                            )
                        }
                    }

                    //商品列表
                    if (viewModel.visibleDishes.isEmpty() && viewModel.isDishLoading.value) {
                        // This view shows only when the list is empty and isDishLoading is true.
                        // An empty list with the flag false still reaches the grid, which then has
                        // no cells.
                        EmptyView(
                            paddingValues = PaddingValues(0.dp),
                            imageId = R.drawable.ic_empty_normal, text = stringResource(R.string.order_no_matching_product)
                        )
                    } else {
                        // A null dishSetting counts as the large style. Large style gives 4
                        // columns; otherwise there are 5.
                        val isBig = viewModel.dishSetting?.let {
                            isBigStyle(
                                it
                            )
                        } ?: true
                        // Top padding is 10dp only when sale_status is "all". In the two filter
                        // cases the banner's own 10dp top padding sits above the grid, and for any
                        // other value it is 0.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(if (isBig) 4 else 5 ),
                            modifier = Modifier
                                .fillMaxSize()
                                .background(AppColors.backgroundColor())
                                .clickableNoIndication {
                                    //点击空白区域不做处理
                                },
                            state = gridState,
                            contentPadding = PaddingValues(
                                start = 20.dp,
                                top = if (viewModel.dishSetting?.sale_status == "all") 10.dp else 0.dp,
                                end = 10.dp,
                                bottom = 20.dp
                            ),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Each cell reads visibleDishes by index. selectedCount falls back to
                            // 0 when dishCountMap has no entry for the dish id.
                            items(count = viewModel.visibleDishes.size) { index ->
                                val dish = viewModel.visibleDishes[index]
                                val selectedCount = viewModel.dishCountMap[dish.id] ?: 0
                                CommonDishItemContainer(
                                    viewModel = viewModel,
                                    dishRecommendModel = dish,
                                    dishThumbnail = dish.img,
                                    dishName = dish.name,
                                    dishPrice = dish.sale_price_display,
                                    selectedCount = selectedCount,
                                    stockStatus = dish.stock_status,
                                    dishSetting = viewModel.dishSetting,
                                    colorPiece = dish.color_piece,
                                    dish=dish,
                                    onRecommendTagClick = {
                                        if (index < viewModel.visibleDishes.size && index >= 0) {
                                            // The index is checked again because this lambda can
                                            // run after visibleDishes has changed, and an
                                            // out-of-range index would throw.
                                            val recommendDishId = viewModel.visibleDishes[index].id
                                            // The tapped dish's id becomes the search text.
                                            viewModel.searchText.value = recommendDishId
                                        }
                                    },
                                    onDishItemClick = {
                                        scope.launch {
                                            //有可用的支付，下面加菜则不能操作
                                            if (barTabPreAuthPaying(viewModel.orderDetail.value)) {
                                                // An active bar-tab pre-auth payment blocks adding
                                                // dishes; only the toast is shown.
                                                ToastUtil.showTextRes(R.string.bar_tab_can_not_operation)
                                                return@launch
                                            }
                                            // Dishes marked "out_of_stock_today" are ignored
                                            // silently, with no toast.
                                            if (dish.stock_status == "out_of_stock_today") return@launch
                                            dishItemClick(viewModel, index) } })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 商品item的点击事件
 */
suspend fun dishItemClick(viewModel: OrderBaseViewModel, index : Int) {
    // Thin suspend wrapper; all the logic lives in dishItemOnClick.
    dishItemOnClick(viewModel, index)
}

/**
 * 商品点击：
 * 1.称重菜品重量异常时提示，不加菜
 * 2.单规格、无加料、无必选项、非时价的菜品直接加菜（称重菜品需有非0重量）
 * 3.其他情况弹出规格选择并按默认规格或第一个有货规格加菜
 */
suspend fun dishItemOnClick(viewModel: OrderBaseViewModel, index: Int) {
    // Guards against a stale index. For example, index 5 after the list shrank to 5 items returns
    // without action.
    if(index >= viewModel.visibleDishes.size) return
    val dishRecommendModel = viewModel.visibleDishes[index]
    // Formats the scale's current reading in the dish's weight unit. The result may be null, which
    // the checks below treat as no usable weight.
    val currentWeight = ScaleState.formatWeightForDisplay(
        ScaleState.weightInfo.value,
        dishRecommendModel.weight_unit
    )
    // isFreeTip is true only for the four listed zero strings. A null weight gives false, and a
    // string such as "0.0000" would not match.
    val isFreeTip =
        currentWeight?.let {
            when (it) {
                "0", "0.0", "0.00", "0.000" -> true
                else -> {
                    false
                }
            }
        } ?: false

    //称重菜品，重量异常
    if (dishRecommendModel.is_weight_dishes.isTrue() && currentWeight?.contains("-").isTrue()) {
        // A weighed dish whose formatted weight contains "-", such as "-0.25", is rejected with a
        // failure toast.
        ToastUtil.showFailure(R.string.scale_weight_error)
        return
    }
    //单规格且无需额外选择，直接加菜
    if (dishRecommendModel.spec_type == "single"
        && (!dishRecommendModel.is_weight_dishes.isTrue()
                || dishRecommendModel.is_weight_dishes.isTrue() && currentWeight != null && !isFreeTip)
        && dishRecommendModel.extra_option_list.isNullOrEmpty()
        && dishRecommendModel.extra_needing_list.isNullOrEmpty()
        && !dishRecommendModel.is_open_price.isTrue()
    ) {
        // The add happens only when checkBarTabOrderPreAuth accepts the dish and a copy of the
        // cart, but the status update and refresh below run either way. For example, a single-spec
        // weighed dish at "0.50" with no options lands here, while the same dish at "0.00" falls
        // through to the dialog path.
        if (viewModel.checkBarTabOrderPreAuth(true, dishRecommendModel, viewModel.cartList.toMutableList()))
            viewModel.addToShopCart(dishRecommendModel, 0,true,currentWeight)
        (viewModel as? OrderDetailViewModel)?.orderStatusState?.value = "ordering"
        (viewModel as? OrderDetailViewModel)?.refreshScreen2()
        // This return keeps the dialog path below from also adding the dish.
        return
    }
    // Reached for multiple specs, extra options, required choices, open price, or a weighed dish
    // with a zero or null weight. In each case the price dialog flag is set before adding.
    viewModel.isPriceDialogShown.value = true
    // Chooses the default specification if one exists, else the first sku whose stock_status is
    // "in_stock", else 0. For example, skus [out, in, in] give 1, and all out of stock or a null
    // sku_list give 0.
    val currentSpecificationIndex = if (haveDefaultSpecification(dishRecommendModel)) getDefaultSpecificationIndex(dishRecommendModel) else {
        dishRecommendModel.sku_list?.indexOfFirst { it.stock_status == "in_stock" }?.takeIf { it >= 0 } ?: 0
    }
    // Unlike the direct add, this path passes false with no weight and skips the pre-auth check.
    viewModel.addToShopCart(dishRecommendModel, currentSpecificationIndex, false)
    (viewModel as? OrderDetailViewModel)?.orderStatusState?.value = "ordering"
    (viewModel as? OrderDetailViewModel)?.refreshScreen2()
}
