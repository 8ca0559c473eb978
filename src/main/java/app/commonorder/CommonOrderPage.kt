/*
 * Builds the ordering screen from a shared CommonOrderViewModel, plus an OrderDetailViewModel used
 * only by the card-number dialog. The view model's flags choose what is drawn. isPriceDialogShown
 * swaps the whole dish area for an attribute panel, and gotoSearch swaps the header for a search
 * bar. Other flags gate each overlay dialog. Dialog callbacks write their result back into the
 * view model and then clear the flag that opened them, which closes the dialog. Everything after
 * the main Column is declared later inside the Box, so it is placed above the page content.
 */
package app.commonorder

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.common_order.view.CommonDishCategoryView
import com.fensaren.module_order.common_order.view.shop_cart.CommonOrderShopCartView
import com.fensaren.module_order.manual_order.view.ChooseTableDialog
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.order.view2.OpenPriceInputDialog
import app.order.view2.SelectDishSingleAttrDialog
import app.order.view2.SelectDishAttrView
import app.fenvetix.ui.FenveTixDialog
import order.view.CommonOrderNavigationView
import order.view.CommonDishListItemView
import order.view.CommonDishSearchView
import order.view.CommonOrderHeaderView
import dining.EditSelroRexNumberDialog
import order.dialog.DishDisplaySettingDialog
import order.dialog.DishesSoldOutDialog
import order.dialog.EditRemarkDialog
import order.dialog.DishRemarkDialog
import ui.common.LoadingWithText
import dialog2.chooseSeatDialog
import dialog2.ToAcceptStatusView
import openprice.dialog2.showOpenPriceConfirmDialog
import milaNix.MilaNixView
import theme.AppColors

@Composable
fun CommonOrderPage(hideNavigation: Boolean = false, activity: Activity? = null) {

    // viewModel() returns the instance held by the current ViewModelStoreOwner, so these objects
    // outlive recomposition and are the same ones children get when they request the same type
    // from that owner.
    val commonOrderViewModel = viewModel<CommonOrderViewModel>()
    val orderDetailViewModel = viewModel<OrderDetailViewModel>()
    Box(contentAlignment = Alignment.TopStart) {
        //最底层背景
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.backgroundColor()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The navigation bar is told whether the cart has at least one item.
            if (!hideNavigation) {
                CommonOrderNavigationView(!commonOrderViewModel.cartList.isEmpty())
            }
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // 使用 weight 让内容区域占据剩余空间
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // If the flag is set but selectedCartModel is null, the left area stays empty
                    // rather than falling back to the dish list.
                    if (commonOrderViewModel.isPriceDialogShown.value) {
                        commonOrderViewModel.selectedCartModel?.let {
                            SelectDishAttrView(it, commonOrderViewModel,commonOrderViewModel.orderType=="take-away")
                        }
                    } else {
                        // Only the top padding from the Scaffold is applied, so the category and
                        // dish columns start below whichever top bar is shown.
                        Scaffold(
                            modifier = Modifier.fillMaxSize().background(AppColors.backgroundColor()),
                            topBar = {
                                if (commonOrderViewModel.gotoSearch.value) {
                                    CommonDishSearchView(commonOrderViewModel)
                                } else {
                                    CommonOrderHeaderView(
                                        viewModel = commonOrderViewModel,
                                        seatNo = commonOrderViewModel.selectedSeatNumber()
                                    )
                                }
                            }
                        ) { paddingValues ->
                            Row(
                                modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The category view only reports a tap, and selectCategory in the
                                // view model updates selectedCategoryId, which is read back here.
                                CommonDishCategoryView(
                                    commonOrderViewModel.categoryList,
                                    commonOrderViewModel.selectedCategoryId.value,
                                    { item -> commonOrderViewModel.selectCategory(item) },
                                )
                                CommonDishListItemView(commonOrderViewModel)
                            }
                        }

                    }

                }
                // The weighted Column beside this view takes whatever width the cart view leaves.
                CommonOrderShopCartView(activity)
            }
        }
        OpenPriceInputDialog(commonOrderViewModel)
        SelectDishSingleAttrDialog(commonOrderViewModel, commonOrderViewModel.orderType == "take-away")
        DishDisplaySettingDialog(isShow = commonOrderViewModel.isPricing, viewModel = commonOrderViewModel)
        // Both confirm and dismiss clear isSeatPicking, which closes the dialog. Confirm stores
        // the chosen seat first.
        if (commonOrderViewModel.isSeatPicking.value){
            // A null maxSeat still offers one seat.
            chooseSeatDialog(
                seatCount = commonOrderViewModel.maxSeat.value ?: 1,
                onConfirm = {
                    commonOrderViewModel.currentSeat.value =it
                    commonOrderViewModel.isSeatPicking.value = false
                },
                onAdd = {
                    if (commonOrderViewModel.maxSeat.value != null) {
                        // Adding a seat only works once maxSeat is known. For example, 4 becomes
                        // 5, and then rebuildSeatCartMap runs so it sees the new count.
                        commonOrderViewModel.maxSeat.value = commonOrderViewModel.maxSeat.value!! + 1
                        // 重新构建座位购物车映射
                        commonOrderViewModel.rebuildSeatCartMap()
                    }
                },
                onDismissRequest = {
                    commonOrderViewModel.isSeatPicking.value = false
                }
            )
        }


        if (commonOrderViewModel.swipeCardPending.value){
            // This dialog gets maxSeat (1 when null) and tableNum. Its confirm value goes to the
            // order-detail view model's changeQuantity, not to commonOrderViewModel.
            EditSelroRexNumberDialog(
                commonOrderViewModel.maxSeat.value?:1,
                commonOrderViewModel.tableNum,
                onConfirm = {
                    orderDetailViewModel.changeQuantity(it)
                    commonOrderViewModel.swipeCardPending.value = false
                },
                onDismissRequest = {
                    commonOrderViewModel.swipeCardPending.value = false
                }
            )
        }


        // The dialog receives the flag holder itself, along with the live cart and failed-dish
        // lists, so it can read and change them directly.
        DishesSoldOutDialog(commonOrderViewModel.showFailedDishesDialog,commonOrderViewModel.cartList,commonOrderViewModel.failedDishes,commonOrderViewModel)



        FenveTixDialog()


        // On confirm, surrounding spaces are trimmed before the remark is stored (for example "
        // no ice " becomes "no ice"). The dialog then closes, and refreshScreen2 runs after the
        // new remark is already in place.
        EditRemarkDialog(commonOrderViewModel.isSelectingExtra,commonOrderViewModel.orderRemark().value,{
            commonOrderViewModel.orderRemark().value = it.trim()
            commonOrderViewModel.isSelectingExtra.value = false
            commonOrderViewModel.refreshScreen2()
        })
        DishRemarkDialog(commonOrderViewModel)
        // The loading overlay stays up while loadingText is non-blank and uses that value as its
        // message.
        if (!commonOrderViewModel.loadingText.value.isBlank()){
            LoadingWithText(text = commonOrderViewModel.loadingText.value)
        }
        if (commonOrderViewModel.showTableDialog.value) {
            // groupBy keeps keys and items in first-seen order. For example, tables A(g1), B(g2),
            // C(g1) become [[A, C], [B]], so each inner list is one group.
            val grouped =
                commonOrderViewModel.tableList.groupBy({ it.group_id }, { it })

            ChooseTableDialog(
                tableList = grouped.values.toList(),
                initSelectedTableNum = commonOrderViewModel.selectedTableNum.value,
                onDismissRequest = {
                    commonOrderViewModel.showTableDialog.value = false
                },
                onConfirm = {
                    commonOrderViewModel.showTableDialog.value = false
                    val isSeatLoading = commonOrderViewModel.isSeatDataLoading
                    if (isSeatLoading) {
                        // While seat data is loading, the picked number goes into
                        // selectedTableNum; otherwise it goes into tableNum. A null pick stores ""
                        // in either field. tableId is set on both paths.
                        commonOrderViewModel.selectedTableNum.value = it?.table_num ?: ""
                    } else {
                        commonOrderViewModel.tableNum = it?.table_num ?: ""
                    }
                    commonOrderViewModel.tableId = it?.table_id ?: ""
                }
            )
        }

        ToAcceptStatusView(commonOrderViewModel.hasPrintedBill)
        // On confirm, the stored callback is called with true if one is set. Checkout is then
        // started, and the callback is cleared afterwards so a later confirm cannot fire it again.
        showOpenPriceConfirmDialog(
            isShowOpenPriceConfirm = commonOrderViewModel.openPriceVisibleState,
            openPriceList = commonOrderViewModel.openPriceList,

            onClickEvent = {
                commonOrderViewModel.onPriceCallback?.invoke(true)
                commonOrderViewModel.toCheckoutPage()
                commonOrderViewModel.setOnPriceCallback(null)
            }
        )
        // activity is passed through unchanged, so it is null when the caller relies on the
        // default.
        MilaNixView(
            viewModel = commonOrderViewModel,
            activity = activity
        )
    }
}
