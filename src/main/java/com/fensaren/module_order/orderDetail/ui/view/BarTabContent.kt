/*
 * Builds the order-detail action bar and the customer list dialog. It decides which buttons show
 * from the current order detail and wires each button either to the view model or to one of two
 * flags the caller owns. flagA and flagB are only ever set to true here, so the caller has to
 * reset them. The Bar Tab button starts a pre-auth flow whose confirm and complete callbacks both
 * reload the order.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.module_crm.dialog.DialogShowCustomerList
import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import analytics.EventTracker

class BarTabContent(
    private val model: OrderDetailViewModel,
    private val flagA: MutableState<Boolean>,
    private val flagB: MutableState<Boolean>,
) {

    @Composable
    fun RenderShopCartContent() {
        // 获取订单详情（用于操作栏内容）
        val orderDetailModel = model.getOrderDetailState().value
        // Bar Tab 按鈕显示条件：
        // - 如果不是 Bar Tab 订单，或者
        //   是 Bar Tab 订单且 Bar Tab 订单不处于预授权支付状态
        val showBarTab = !orderDetailModel.isBarTabOrder()
                || !orderDetailModel.barTabPreAuthPaying()

        // Payment 按鈕显示条件（非礼品卡订单）
        val showPayment = !orderDetailModel.isGiftCardOrder()

        // Bar Tab Auth 按钮显示：
        // - 如果是 Bar Tab 订单，则显示 Pre Auth 按钮
        val showBarTabAuth = orderDetailModel.isBarTabOrder()

        // 当前订单 Bar Tab 状态
        val barTabStatus = model.getOrderDetailState().value?.bar_tab_info?.status


        // 操作栏组件
        OrderDetailActionBar(
            model,
            // 是否显示 Bar Tab 按钮
            barTabShow = showBarTab,
            // 是否显示 Payment 按钮
            paymentShow = showPayment,
            // 是否显示 Pre Auth 按钮
            preAuthShow = showBarTabAuth,
            // 当前 Bar Tab 状态
            barTabStatus = barTabStatus,
            // 点击 Bar Tab 按钮回调
            onBarTabClick = { showBarTabPreAuth(model) },
            // 点击 Open Bill 按鈕回调（条件不满足时不提供）
            onOpenBillClick = if (model.cancelOrderState()) {
                { setFirstFlagTrue(flagA) }
            } else {
                null
            },
            // 点击 Table Code 按钮回调
            onTableCodeClick = {
                setSecondFlagTrue(flagB)
            },
            // 点击 Auto Issue 按钮回调
            onAutoIssueClick = { refreshOrderDetail(model) },
        )

        // 客户列表弹窗
        val customerListState = model.getCustomerStateHolder().customerState()
        // Choosing a customer in this dialog only logs an analytics event here. The dialog's state
        // comes from the view model's customer state holder.
        DialogShowCustomerList(
            customerState = customerListState,
            onClick = {
                EventTracker.logEvent(
                    "crm_event_choose_customer",
                )
            }
        )
    }

    /**
     * Marks cancelReasonsLazy as true before the pre-auth starts, and clears the table code state
     * after it starts.
     */
    private fun showBarTabPreAuth(model: OrderDetailViewModel) {
        model.cancelReasonsLazy().value = true

        // Bar Tab 预授权操作完成后的回调配置
        val barTabConfig = BarTabAfterIncreasePreAuthOperationModel(
            confirmCallback = { id ->
                onBarTabPreAuthSuccess(model, id)
            },
            completeCallback = { id ->
                onBarTabPreAuthComplete(model, id)
            },
            "",
        )
        model.startBarTabPreAuth(barTabConfig)

        // 重置 table code 状态
        model.getTableCodeState().value = false
    }

    private fun onBarTabPreAuthSuccess(model: OrderDetailViewModel, id: Long?) {
        model.loadOrder()
    }

    private fun onBarTabPreAuthComplete(model: OrderDetailViewModel, id: Long?) {
        model.loadOrder()
    }

    /**
     * 将 Open Bill 标志设为 true
     * @param flagA 第一个布尔状态标志
     */
    private fun setFirstFlagTrue(flagA: MutableState<Boolean>) {
        flagA.value = true
    }

    /**
     * 将 Table Code 标志设为 true
     * @param flagB 第二个布尔状态标志
     */
    private fun setSecondFlagTrue(flagB: MutableState<Boolean>) {
        flagB.value = true
    }

    /**
     * 处理 Auto Issue 订单
     *
     * @param model   视图模型
     */
    private fun refreshOrderDetail(model: OrderDetailViewModel) {
        // Auto Issue only calls assignCourier; this method does not reload the order.
        model.assignCourier()
    }
}
