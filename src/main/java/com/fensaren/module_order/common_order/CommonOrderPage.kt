/*
 * Builds the whole order-taking screen from one CommonOrderViewModel, whose state holders drive
 * almost every branch, plus an OrderDetailViewModel that is used only to save the diner count. A
 * column holds the optional navigation bar and then a row. On the left of that row is the menu
 * area: either the dish attribute editor, or a Scaffold with a top bar or order list above the
 * category rail. On the right is the cart, with a pizza spec panel laid over it while attributes
 * are being chosen. Headers, dialogs, search, bottom sheet and loading indicator are stacked over
 * that column afterwards. Each dialog is shown by reading a boolean state's value and closed by
 * writing false back to it.
 */
package com.fensaren.module_order.common_order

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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import screenhost.ComposeScreenHost
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.ActionDialog
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.LoadingIndicator2
import com.fensaren.module_common.ui.view.dialog.MessageDialogHost
import com.fensaren.module_common.ui.view.dialog.SeatDialogComposables
import com.fensaren.module_order.R as OrderR
import com.fensaren.module_order.common.view.CommonOrderFooter
import com.fensaren.module_order.common.view.CommonOrderHeader
import com.fensaren.module_order.common.view.DefaultSoundChannels
import com.fensaren.module_order.common.view.PizzaSpecComposables
import app.order.view2.SelectDishAttrView
import com.fensaren.module_order.common_order.view.CommonDishCategoryView
import com.fensaren.module_order.common_order.view.CommonOrderNavigationView
import com.fensaren.module_order.common_order.view.CommonOrderTopBar
import com.fensaren.module_order.common_order.view.CommonOrderList
import com.fensaren.module_order.common_order.view.CommonOrderSideBar
import com.fensaren.module_order.common_order.view.shop_cart.CommonOrderShopCartView
import com.fensaren.module_order.manual_order.view.ChooseTableDialog
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.orderDetail.ui.view.OrderDetailActions
import app.table.dialog.EditSelroRexNumberDialog
import orderwidgets.OrderBottomSheet
import orderwidgets.OrderCartState
import orderwidgets.OrderHeaderBar
import orderwidgets.OrderSearchBar
import theme.AppColorSet

/**
 * hideNavigation drops the top navigation bar. activity is handed to the cart view and detail
 * actions, and is finished after the kitchen-print-failed dialog is confirmed; when it is null,
 * confirming only hides the dialog.
 */
@Composable
fun CommonOrderPage(hideNavigation:Boolean = false,activity:Activity? = null){
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // keeps reusing the same view models instead of creating new ones.
    val viewModel_manual_order_shopping_cart = viewModel<CommonOrderViewModel>()
    val viewModel_orderDetail = viewModel<OrderDetailViewModel>()
    // Box draws its children in declaration order, so everything after the Column overlays it, and
    // later overlays sit on top of earlier ones.
    Box(contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier
            .fillMaxSize()
            .background(color = AppColorSet.pageBackground()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start){
            if (!hideNavigation){
                // The navigation view only receives whether the cart has at least one item.
                CommonOrderNavigationView(viewModel_manual_order_shopping_cart.shopCartItems().isNotEmpty())
            }
            // The menu column takes all width left over through weight(1f), while the cart Box to
            // its right is sized by its own content.
            Row(modifier = Modifier,horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){

                Column(modifier = Modifier.weight(1f),verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.Start){

                    // In attribute mode the whole menu area is replaced by the attribute editor;
                    // if no cart entry is selected, the area stays empty rather than falling back
                    // to the menu.
                    if (viewModel_manual_order_shopping_cart.showDishAttr().value){
                        val shopcart = viewModel_manual_order_shopping_cart.selectedShopCart()
                        if (shopcart != null){
                            // Take-away is an exact match on "take-away"; any other receive
                            // method, including null, counts as not take-away.
                            val is_take_away = viewModel_manual_order_shopping_cart.receiveMethod() == "take-away"
                            SelectDishAttrView(
                                shopCartModel = shopcart,
                                viewModel=viewModel_manual_order_shopping_cart,
                                is_take_away = is_take_away,
                                modifier = Modifier.fillMaxSize())
                        }
                    }else{
                        // The Scaffold top bar slot holds either the top bar or the order list,
                        // switched by showTopBar, and the content row is padded by the slot's
                        // measured height.
                        Scaffold(topBar = {
                            if (viewModel_manual_order_shopping_cart.showTopBar().value){
                                CommonOrderTopBar(viewModel_manual_order_shopping_cart)
                            }else{
                                CommonOrderList(viewModel_manual_order_shopping_cart, viewModel_manual_order_shopping_cart.orderListData(),viewModel_manual_order_shopping_cart.orderListOptions())
                            }

                        }, modifier = Modifier
                            .fillMaxSize()
                            .background(color = AppColorSet.pageBackground()),
                            content = {paddings->
                                Row(modifier = Modifier.padding(top = paddings.calculateTopPadding()),horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
                                    // When categories are hidden a placeholder takes the rail's
                                    // place, so the side bar is not shown either.
                                    if (!viewModel_manual_order_shopping_cart.hideCategories()){
                                        val dishCategories = viewModel_manual_order_shopping_cart.dishCategories()
                                        val selectedCategoryId = viewModel_manual_order_shopping_cart.selectedCategoryId().value
                                        // The selected id is read from state, so selecting a
                                        // category recomposes the rail with the new highlight.
                                        CommonDishCategoryView(dishCategories = dishCategories, selectedCategoryId = selectedCategoryId, onSelect = {cid->
                                            viewModel_manual_order_shopping_cart.selectCategory(cid)
                                        })
                                        CommonOrderSideBar(viewModel_manual_order_shopping_cart)
                                    }else{
                                        CategoryPlaceholder(viewModel_manual_order_shopping_cart)
                                    }
                                }
                            })

                    }


                }
                //购物车(无论是否选择了属性，都需要显示购物车列表)
                Box(modifier = Modifier, contentAlignment = Alignment.TopStart ){
                    // The cart is always drawn, even in attribute mode, so the spec panel below
                    // appears on top of it.
                    CommonOrderShopCartView(activity)
                    // The panel is inset 12dp at the sides, 70dp from the top and 65dp from the
                    // bottom inside the cart box.
                    if (viewModel_manual_order_shopping_cart.showDishAttr().value){
                        //显示属性选择
                        val shopcart = viewModel_manual_order_shopping_cart.editingShopCart()
                        // A cart entry being edited takes precedence; the selected entry is used
                        // only when there is no editing entry and its dish is a pizza builder,
                        // otherwise no panel is drawn.
                        if (shopcart != null){
                            PizzaSpecComposables(
                                shopCartModel = shopcart,
                                modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(start = 12.dp, top = 70.dp, end = 12.dp, bottom = 65.dp)
                            )
                        }else{

                            val shopcart = viewModel_manual_order_shopping_cart.selectedShopCart()
                            if (shopcart != null && isPizzaBuilder(shopcart.dishModel)){
                                PizzaSpecComposables(
                                    shopCartModel = shopcart,
                                    modifier = Modifier
                                        .align(Alignment.TopStart)
                                        .padding(start = 12.dp, top = 70.dp, end = 12.dp, bottom = 65.dp)
                                )
                            }

                        }


                    }
                }
            }
        }
        // Header and footer come after the Column, so they are laid over the page content.
        CommonOrderHeader(viewModel_manual_order_shopping_cart)
        CommonOrderFooter(viewModel_manual_order_shopping_cart)


        DefaultSoundChannels(viewModel_manual_order_shopping_cart)
        OrderHeaderBar(viewModel_manual_order_shopping_cart.headerState(), viewModel_manual_order_shopping_cart)
        // The seat count falls back to 1 when null. onAdd only acts on a non-null count, for
        // example 3 becomes 4 and refreshSeats runs; with null, nothing changes. Confirming a
        // count stores it in selectedSeatCount, not seatCount, and closes the dialog.
        if (viewModel_manual_order_shopping_cart.showSeatDialog().value) SeatDialogComposables.chooseSeatDialog(
            count = viewModel_manual_order_shopping_cart.seatCount().value ?: 1,
            list = viewModel_manual_order_shopping_cart.allSeats(),
            selectedList = viewModel_manual_order_shopping_cart.selectedSeats(),
            onNumCountCB = { count ->
                viewModel_manual_order_shopping_cart.selectedSeatCount().value = count
                viewModel_manual_order_shopping_cart.showSeatDialog().value = false
            },
            onAdd = { viewModel_manual_order_shopping_cart.seatCount().value?.let { viewModel_manual_order_shopping_cart.seatCount().value = it + 1; viewModel_manual_order_shopping_cart.refreshSeats() } },
            onUpdateList = { clist -> viewModel_manual_order_shopping_cart.changeSeats(clist) },
            onDismiss = { viewModel_manual_order_shopping_cart.showSeatDialog().value = false }
        )
        if (viewModel_manual_order_shopping_cart.showEditPeopleDialog().value) {
            // The dialog starts from the same seatCount default of 1, but confirming saves through
            // the order detail view model and then closes.
            EditSelroRexNumberDialog(
                count = viewModel_manual_order_shopping_cart.seatCount().value ?: 1,
                amountStr = viewModel_manual_order_shopping_cart.amountText(),
                onNumCountCB = { count ->
                    viewModel_orderDetail.updateSelroRexNumber(count)
                    viewModel_manual_order_shopping_cart.showEditPeopleDialog().value = false
                },
                onDismiss = {
                    viewModel_manual_order_shopping_cart.showEditPeopleDialog().value = false
                }
            )
        }
        // The cart state overlay gets the cart items, the queue and the view model as its
        // controller.
        OrderCartState(viewModel_manual_order_shopping_cart.cartState(), viewModel_manual_order_shopping_cart.shopCartItems(), queue=viewModel_manual_order_shopping_cart.cartQueue(), controller=viewModel_manual_order_shopping_cart)
        ComposeScreenHost()
        // Search
        OrderSearchBar(
            visible = viewModel_manual_order_shopping_cart.showSearch(),
            searchKeyword = viewModel_manual_order_shopping_cart.searchKeyword().value,
            onFinish = {
                viewModel_manual_order_shopping_cart.searchKeyword().value = it.trim()
                viewModel_manual_order_shopping_cart.showSearch().value = false
                viewModel_manual_order_shopping_cart.search()
            },
        )
        OrderBottomSheet(viewModel_manual_order_shopping_cart)
        // The loading indicator shows whenever loadingText holds non-blank text; an empty or
        // whitespace-only value hides it.
        if (viewModel_manual_order_shopping_cart.loadingText().value.isNotBlank()) {
            LoadingIndicator2(viewModel_manual_order_shopping_cart.loadingText().value)
        }
        if (viewModel_manual_order_shopping_cart.showChooseTable().value) {
            // groupBy keeps groups in the order their group_id first appears and keeps tables in
            // list order, for example group ids A, B, A give [[t1, t3], [t2]].
            val listOfListOfTable = viewModel_manual_order_shopping_cart.tables()
                .groupBy { it.group_id }
                .values
                .toList()
            val selectedTable = viewModel_manual_order_shopping_cart.selectedTable().value
            // Choosing a table closes the dialog and then sets number and id; a null table sets
            // both to empty strings.
            ChooseTableDialog(
                listOfListOfTable = listOfListOfTable,
                selectedTable = selectedTable,
                onDismiss = {
                    viewModel_manual_order_shopping_cart.showChooseTable().value = false
                },
                onSelectTable = { table ->
                    viewModel_manual_order_shopping_cart.showChooseTable().value = false
                    viewModel_manual_order_shopping_cart.setTableNum(table?.table_num ?: "")
                    viewModel_manual_order_shopping_cart.setTableId(table?.table_id ?: "")
                },
            )
        }
        MessageDialogHost(viewModel_manual_order_shopping_cart.messageDialogState())
        // DialogProperties(false, false) turns off dismissal by back press and by outside click,
        // so the confirm button is the only way out, and onCancel does nothing.
        ActionDialog(
            isVisible = viewModel_manual_order_shopping_cart.showKitchenPrintFailedDialog().value,
            message = stringResource(OrderR.string.order_success_but_kitchen_print_failed),
            btnContentsArrangement = ButtonArrangement.Single,
            confirmText = stringResource(R.string.common_ok),
            properties = DialogProperties(false,false),
            onConfirm = {
                viewModel_manual_order_shopping_cart.showKitchenPrintFailedDialog().value = false
                activity?.finish()
            },
            onCancel = {},
        )
        // Detail actions get the order view model and the activity, the same pair the cart view
        // receives.
        OrderDetailActions(viewModel_manual_order_shopping_cart,activity)

    }
}
