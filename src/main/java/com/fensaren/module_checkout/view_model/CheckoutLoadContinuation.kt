/*
 * Loads everything the checkout screen needs for one order and writes it into a BillViewModel.
 * Order detail, payment configuration and checkout detail are fetched in parallel. The results set
 * the rounding, tax, dual-price and kitchen flags and split dishes into unpaid and paid lists.
 * Then the CRM member of each bill is loaded, with the selected bill's member first so its coupons
 * can be picked. A payment attempt that succeeded is finished only when this load is still the
 * latest request and it is the only pending attempt.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.simplified
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.isDimeCredit
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.payment.WanPaymentAttemptGuard
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import event.AppEventHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import member.MemberStateExt
import com.fensaren.module_common.ext.emitLogged

/**
 * One load pass for the view model, tied to the request id it was started with and to whether it
 * is a refresh.
 */
class CheckoutLoadContinuation(
    private val viewModel: BillViewModel,
    private val requestId: Int,
    private val isRefresh: Boolean
) {

    suspend fun run(coroutineScope: CoroutineScope) {
        // With no order id nothing is loaded and the loading flag is left as it was.
        if (viewModel.orderId.isBlank()) {
            return
        }
        viewModel.loading.value = true
        // The attempt is read before any loading starts, so the success checks later compare
        // against the attempt that was current when this load began.
        val attempt = viewModel.currentPaymentAttempt()
        // Order detail, payment configuration and checkout detail are loaded in parallel.
        val orderDetailDeferred = coroutineScope.async {
            viewModel.loadOrderDetail()
        }
        val paymentConfigurationDeferred = coroutineScope.async {
            viewModel.loadPaymentConfiguration()
        }
        val checkoutDetailDeferred = coroutineScope.async {
            viewModel.loadCheckoutDetail()
        }
        val orderResult = orderDetailDeferred.await()
        val paymentConfiguration = paymentConfigurationDeferred.await()
        val checkoutResult = checkoutDetailDeferred.await()
        // If either the order or the checkout request failed, the state is reset on the main
        // thread and the whole load stops before any settings are applied.
        if (ResultChecks.anyFailure(orderResult, checkoutResult)) {
            withContext(Dispatchers.Main) {
                viewModel.resetState()
            }
            return
        }
        viewModel.getRoundingSettingState().value = paymentConfiguration?.roundingSetting
        val roundingSetting = viewModel.getRoundingSettingState().value
        // Auto rounding is on only when the rounding mode is exactly "auto"; a missing
        // configuration turns it off.
        viewModel.setAutoRounding(roundingSetting?.mode == "auto")
        // When the configuration or its tax setting is missing, tax is treated as discounted.
        val taxDiscounted = paymentConfiguration?.tax_setting?.is_tax_discounted ?: true
        viewModel.setTaxDiscounted(taxDiscounted)
        checkoutResult.onSuccess { checkoutDetail ->
            viewModel.setCheckoutDetail(checkoutDetail)
            viewModel.getCheckoutDetailState().value = checkoutDetail
            orderResult.onSuccess { orderDetail ->
                BillViewModelExt.bindOrderDetail(viewModel, checkoutDetail, orderDetail)
                viewModel.setOrderDetail(orderDetail)
                viewModel.getOrderDetailState().value = orderDetail
                viewModel.onOrderDetailLoaded(orderDetail)
                viewModel.setPaxEcrPaying(PaxEcrPayingModel())
                val customerName = orderDetail.bar_tab_info?.customer_name
                if (!customerName.isNullOrEmpty()) {
                    viewModel.setCustomerName(orderDetail.bar_tab_info?.customer_name!!)
                }
                // An order that is no longer UNPAID, loaded outside a refresh, ends the whole load
                // here. Because onSuccess is inlined, this return leaves run itself, so nothing
                // after this block runs, including the final state updates.
                if (orderDetail.status != "UNPAID" && !isRefresh) {
                    // The attempt is marked consumed only if it succeeded, it is the single
                    // pending attempt, and no newer load has replaced this request id.
                    if (attempt?.phase == WanPaymentAttemptGuard.Phase.SUCCEEDED && viewModel.getPendingAttempts().get() == 1 && requestId == viewModel.getLoadRequestId().get()) {
                        viewModel.getPaymentAttemptGuard().markConsumed(attempt)
                    }
                    AppEventHub.eventFlow.emitLogged(EventModel("event_current_order_checkout_success", ""))
                    return
                }
                val excludedOrigins = listOf("applet", "online_ordering")
                // Dual price needs both the configuration switch and an origin other than applet
                // or online_ordering; a null origin is not excluded.
                val dualPriceEnabled = !excludedOrigins.contains(viewModel.orderDetail?.origin) && (paymentConfiguration?.dual_price?.enable ?: false)
                viewModel.setDualPriceEnabled(dualPriceEnabled)
                val firstBill = viewModel.getCheckoutDetail()?.billList?.firstOrNull()
                val isSaleInclusiveTax = firstBill?.fare?.is_sale_price_inclusive_tax
                viewModel.setSalePriceInclusiveTax(isSaleInclusiveTax ?: false)
                // A missing kitchen status counts as open, so the kitchen is reported closed only
                // when the status is explicitly false.
                val kitchenStatus = viewModel.getCheckoutDetail()?.kitchenStatus ?: true
                viewModel.setKitchenClosed(!kitchenStatus)
                val billList = checkoutDetail.billList
                // An operation page is chosen only while it is still none, so a page the user
                // already picked survives reloads. Two or more bills open the bill page and one
                // bill opens checkout.
                if (!billList.isNullOrEmpty() && viewModel.getOperationPage() == BillOperationPage.none) {
                    viewModel.setOperationPage(if (billList.size > 1) BillOperationPage.bill else BillOperationPage.checkout)
                }
                val unpaidDishes = ArrayList<UnpaidDishesModel>()
                val paidDishes = ArrayList<DishesItem>()
                checkoutDetail.billList?.forEach { bill ->
                    val dishes = bill.dishes_item_list
                    // Bills in created, ongoing or paying status supply selectable unpaid dishes;
                    // dishes of bills in any other status go to the paid list.
                    if (bill.status == "created" || bill.status == "ongoing" || bill.status == "paying") {
                        dishes?.forEach { dish ->
                            if (dish.share_quantity == null) {
                                // A dish with no share gets numerator = quantity and denominator
                                // 1, the same as owning the whole quantity.
                                dish.share_quantity = ShareQuantity(dish.quantity, 1)
                            } else {
                                dish.share_quantity = dish.share_quantity!!.simplified()
                                val numerator = dish.share_quantity?.numerator!!
                                val denominator = dish.share_quantity?.denominator!!
                                // Round the shared quantity up to whole items.
                                dish.quantity = (numerator + denominator - 1) / dish.share_quantity?.denominator!!
                            }
                            unpaidDishes.add(
                                UnpaidDishesModel(
                                    dish,
                                    dish.sub_order_id,
                                    mode = viewModel.getUnpaidDishMode(),
                                    selectable = true,
                                    billId = bill.id
                                )
                            )
                        }
                    } else {
                        dishes?.forEach { dish ->
                            paidDishes.add(dish)
                        }
                    }
                }
                // The dish lists are applied on the main thread.
                withContext(Dispatchers.Main) {
                    viewModel.applyDishes(unpaidDishes, paidDishes)
                }
                viewModel.setTableNumber(orderDetail.table?.table_num ?: "")
                viewModel.applyTipsSetting(paymentConfiguration?.tips)
                // A gift card that is already entered is queried again so its data matches the
                // reloaded bills; an empty card number is skipped.
                viewModel.getGiftCardState().value?.card_number?.let { cardNumber ->
                    if (cardNumber.length > 0) {
                        BillViewModelExt.queryGiftCard(viewModel, cardNumber, viewModel.getGiftCardState().value)
                    }
                }
                BillViewModelExt.applyCheckoutDetail(viewModel, checkoutDetail)
                withContext(Dispatchers.Main) {
                    viewModel.refreshBillPages()
                }
                viewModel.updatePaymentSummary()
                BillViewModelExt.afterDetailsLoaded(viewModel)
            }.onFailure {
                viewModel.getLoadState().value = LoadState.Error
            }
        }.onFailure {
            viewModel.getLoadState().value = LoadState.Error
        }

        // Load the CRM member of every bill that has one.
        val memberBills = viewModel.getBillOrders().filter { billOrder ->
            billOrder.bill?.crm_user?.user_id?.isNotEmpty() ?: false
        }
        // Each member bill's customer loads in parallel, keyed by bill id. If two bills share an
        // id, the later bill's job replaces the earlier one in the map.
        val customerJobs = memberBills.associate { billOrder ->
            billOrder.billId to coroutineScope.async {
                viewModel.loadBillCustomer(billOrder)
            }
        }
        // The selected bill's customer is awaited first, so its member info and coupons are ready
        // before the other bills are filled in.
        val selectedResult = customerJobs[viewModel.getSelectedBillOrder()?.billId]?.await()
        selectedResult?.second?.onSuccess { customer ->
            MemberStateExt.updateCustomer(viewModel.getCrmMember(), customer)
            viewModel.getSelectedBillOrder()?.bill?.crm_user = customer
            viewModel.refreshMemberInfo()
            val userId = viewModel.getCrmMember().getCustomerFlow().value.user_id
            // A missing user id is passed as an empty string.
            viewModel.loadUserCoupons(userId ?: "", {
                val hasOrderCoupons = viewModel.getCheckoutDetail()?.fare?.coupon_list?.isNotEmpty()
                if (hasOrderCoupons ?: false) {
                    // If the order already carries a coupon, the matching user coupon is selected.
                    // If no user coupon matches, null is passed.
                    val orderCoupon = viewModel.getUserCoupons().firstOrNull { coupon ->
                        coupon.id == viewModel.getCheckoutDetail()?.fare?.coupon_list?.firstOrNull()?.coupon_id
                    }
                    viewModel.selectCoupon(coupon = orderCoupon, fromOrder = true)
                } else {
                    // Without an order coupon, each bill's saved coupons are selected again when
                    // they are still usable or owned by the user. This also moves the selection to
                    // that bill, and the coupon is cleared before it is reapplied.
                    for (billOrder in viewModel.getBillOrders()) {
                        billOrder.bill?.feeSaveInfo?.couponList?.forEach { coupon ->
                            val candidates = viewModel.getUsableCoupons() + viewModel.getUserCoupons()
                            if (candidates.any { it.id == coupon.id }) {
                                viewModel.setSelectedBillOrder(billOrder)
                                viewModel.selectCoupon(billOrder, null)
                                viewModel.selectCoupon(billOrder, coupon)
                            }
                        }
                    }
                }
                Unit
            })
        }
        // The other bills' customers are awaited afterwards and each is attached to the bill found
        // by its id; failed loads leave the bill unchanged.
        for ((billId, deferred) in customerJobs) {
            if (billId != viewModel.getSelectedBillOrder()?.billId) {
                deferred.await().second.onSuccess { customer ->
                    viewModel.getBillOrders().firstOrNull { it.billId == billId }?.bill?.crm_user = customer
                }
            }
        }
        // An open dime credit pay channel hides the member credit option.
        viewModel.getPaymentConfigurationState().value?.payChannelList
            ?.firstOrNull { channel -> channel.isDimeCredit() && channel.is_open }
            ?.let {
                viewModel.getCrmMember().getConfig().getPayment().setCreditVisible(false)
            }
        val crmRepository = viewModel.crmRepository
        val shopId = ShopUtil.fetchShopId(viewModel.shopRepository)
        // A failed points activity request is ignored.
        crmRepository.getPointsActivity(shopId).onSuccess { pointsActivity ->
            viewModel.setPointsActivity(pointsActivity)
        }
        if (viewModel.orderDetail.isBarTabOrder()) {
            viewModel.orderDetail?.let { orderDetail ->
                viewModel.loadBarTab(orderDetail)
            }
        }
        // Bills are recalculated only in the callback, after the payment configuration is applied.
        viewModel.applyPaymentConfiguration(paymentConfiguration) {
            viewModel.recalculateBills()
        }
        // The newest bill update time is used, with a missing update_at counted as 0. If there are
        // no bills, a time offset from now is used.
        val updateTime = viewModel.getCheckoutDetail()?.billList?.maxOfOrNull { it.update_at ?: 0L }
            ?: (System.currentTimeMillis() + 20000)
        viewModel.setBillUpdateTime(updateTime)
        viewModel.setPendingRefresh(false)
        // The same three conditions as above must hold before the attempt's success handling runs
        // on the main thread.
        if (attempt?.phase == WanPaymentAttemptGuard.Phase.SUCCEEDED && viewModel.getPendingAttempts().get() == 1 && requestId == viewModel.getLoadRequestId().get()) {
            withContext(Dispatchers.Main) {
                viewModel.onPaymentAttemptSucceeded(attempt)
            }
        }
        // The load is marked complete and the loading indicator and message are cleared before the
        // bill summary is updated.
        viewModel.getLoadState().value = LoadState.Completed
        viewModel.loading.value = false
        viewModel.getLoadingMessage().value = ""
        viewModel.updateBillSummary()
    }
}
