/*
 * Turns an OrderDetailV4 response into the OrderDetailBodyVO that the order-detail drawer shows.
 * Each section is built on its own and left null when its source data is absent. The extension
 * function maps bills, customer, cancellation, refund and invoice data inline. It hands sub-orders
 * to classifyBySeatNumber, which groups each sub-order's dishes by seat and builds every dish
 * through createDishVO. The JvmName annotation makes Java callers see these top-level functions on
 * a class named OrderDetailBodyVOKt.
 */
@file:JvmName("OrderDetailBodyVOKt")

package com.fensaren.module_order_list.detail.ui.view.drawerView.model

import com.fensaren.data.checkout.model.SpecialDiscount
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.data.order.model.detail_v2.canTipsEnter
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.OrderDetailV4SubOrder
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.CancelInfoVO
import com.fensaren.module_order_list.common.model.DishesItemVO
import com.fensaren.module_order_list.common.model.ExtraOptionVO
import com.fensaren.module_order_list.common.model.ExtraValueVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.OrderInvoiceInfoVO
import com.fensaren.module_order_list.common.model.OrderProductInfoVO
import com.fensaren.module_order_list.common.model.OrderRefundInfoVO
import com.fensaren.module_order_list.common.model.OrderSubProductInfoVO
import com.fensaren.module_order_list.common.model.TransactionInfoItemVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel

fun OrderDetailViewModel.transformOrderDetailToVO(
    orderDetailV4: OrderDetailV4
): OrderDetailBodyVO {
    val productInfoVO: List<OrderProductInfoVO>? =
        classifyBySeatNumber(orderDetailV4.sub_order_list)

    // Each bill becomes one BillInfoVO tagged with the order id, and a null bill_list gives null
    // rather than an empty list. refundStatus is set to "REFUNDED" exactly when that bill has
    // refund info.
    val billInfoVOList: List<BillInfoVO>? = orderDetailV4.bill_list?.map { billModel ->
        BillInfoVO(
            orderId = orderDetailV4.order_id,
            checkoutRecordId = billModel.checkout_record_id,
            billNo = billModel.bill_number,
            additionalCostList = billModel.additional_cost_list,
            consumeCostList = billModel.temporary_charge_list,
            cashVoucher = billModel.cash_voucher,
            cashDiscountTotal = billModel.cash_discount_total,
            couponTotal = billModel.coupon_total,
            discountTotal = billModel.discount_total,
            dishesTotalExclTax = billModel.dishes_total_excl_tax,
            packageFee = billModel.package_fee,
            rounding = billModel.rounding,
            serviceFee = billModel.service_fee,
            gratuityFee = billModel.gratuity,
            taxList = billModel.tax_list,
            total = billModel.total,
            transactionInfo = billModel.transaction_list?.let {
                // Built only when the bill has a transaction list. hasTip is true if any of its
                // transactions passes canTipsEnter against the bill's own refund info.
                TransactionInfoVO(
                    transactionList = billModel.transaction_list?.mapIndexed { i, txItem ->
                        TransactionInfoItemVO(
                            payChannel = txItem.pay_channel,
                            payChannelSub = txItem.pay_sub_channel,
                            payAmount = txItem.amount,
                            tipAmount = txItem.tips_details?.amount,
                            payStatus = txItem.status,
                            payChannelShow = txItem.getPaymentMethodShow()
                        )
                    },
                    changeAmount = billModel.change_amount,
                    changeMethod = billModel.change_method,
                    paidBy = billModel.operator,
                    paidAt = billModel.time_at,
                    hasTip = billModel.transaction_list?.any { transactionModel ->
                        transactionModel.canTipsEnter(
                            billModel.refund_info)
                    } ?: false
                )
            },
            refundStatus = if (billModel.refund_info != null) "REFUNDED" else "",
            commissionList = billModel.commission_fee_list
        )
    }

    // The customer section carries only name and phone, and is null when the order has no
    // customer.
    val customerVO = orderDetailV4.customer?.let { it ->
        OrderCustomerVO(
            customerName = it.name,
            customerPhone = it.phone,
        )
    }

    val cancelVO =
        orderDetailV4.cancel_info?.let {
            // Runs only when cancel_info is present. The amount is the whole order's
            // receivable_total from fare, not a per-bill figure.
            CancelInfoVO(
                amount = orderDetailV4.fare.receivable_total,
                cancelReason = orderDetailV4.cancel_info?.reason_message,
                operator = orderDetailV4.cancel_info?.canceler,
                cancelTime = orderDetailV4.cancel_info?.cancelled_at
            )
        }


    // An order-level refund section appears only when there is exactly one bill and that bill
    // carries refund info. With zero or several bills this stays null, and refunds then show only
    // through each bill's refundStatus.
    val refundInfoVO = if (orderDetailV4.bill_list?.size == 1) {
        // The size check above has already shown that bill_list is non-null, so the !! cannot
        // throw here.
        val billRefundInfoModel = orderDetailV4.bill_list!![0].refund_info
        billRefundInfoModel?.let {
            OrderRefundInfoVO(
                refundOperator = it.refund_by,
                refundAmount = it.refund_amount,
                refundReason = it.refund_reason,
                refundTime = it.refunded_at
            )
        }
    } else {
        null
    }

    // Only the invoice status is carried over into the view object.
    val invoiceInfoVO = orderDetailV4.invoice_info?.let {
        OrderInvoiceInfoVO(
            status = it.status
        )
    }


    // Joins the independently built sections; any of them may be null, and the drawer is expected
    // to hide those.
    val bodyVO = OrderDetailBodyVO(
        orderId = orderDetailV4.order_id,
        productInfo = productInfoVO,
        billInfo = billInfoVOList,
        customerInfo = customerVO,
        refundInfoVO = refundInfoVO,
        invoiceInfo = invoiceInfoVO,
        cancelInfo = cancelVO
    )
    return bodyVO
}

/**
 * Returns null for a null list and an empty list for an empty one. Otherwise it gives one
 * OrderProductInfoVO per sub-order, in input order, with create_at as person and remark as notes.
 */
private fun classifyBySeatNumber(data: List<OrderDetailV4SubOrder>?): List<OrderProductInfoVO>? {
    if (data == null) return null
    val result: MutableList<OrderProductInfoVO> = mutableListOf<OrderProductInfoVO>()

    for (orderDetail in data) {
        // Sub-orders without any seat number keep all dishes in a single group
        val isAcceptSeat = orderDetail.dishes_items.any { item ->
            !item.seat_number.isNullOrEmpty()
        }
        if (!isAcceptSeat) {
            result.add(
                OrderProductInfoVO(
                    person = orderDetail.create_at,
                    notes = orderDetail.remark,
                    perSeatList = listOf(
                        OrderSubProductInfoVO(
                            dishesList = orderDetail.dishes_items.map { item -> createDishVO(item) }
                        )
                    )
                )
            )
            continue
        }
        // Seat groups keep the order in which each seat number first appears, and dishes keep
        // their order within a group. For dishes on seats A, B, A the result is A holding the
        // first and third dish, then B holding the second.
        val perSeatList = mutableListOf<OrderSubProductInfoVO>()
        for (dish in orderDetail.dishes_items) {
            // Finds an existing group by a linear scan over the seat numbers. A dish with a null
            // or empty seat, in a sub-order where other dishes have seats, lands in a group of its
            // own. Null and empty are separate keys because == tells them apart.
            val index = perSeatList.indexOfFirst() {
                it.seatNumber == dish.seat_number
            }
            if (index != -1) {
                // The list is copied, extended and assigned back rather than changed in place.
                // Groups are always created below with a non-null list, so the null-safe calls
                // never skip the add.
                val subDishesList = perSeatList[index].dishesList?.toMutableList()
                subDishesList?.add(
                    createDishVO(dish)
                )
                perSeatList[index].dishesList = subDishesList
            } else {
                // The first dish seen for a seat starts that seat's group.
                perSeatList.add(
                    OrderSubProductInfoVO(
                        seatNumber = dish.seat_number,
                        dishesList = mutableListOf(createDishVO(dish))
                    )
                )
            }
        }
        result.add(
            OrderProductInfoVO(
                person = orderDetail.create_at,
                notes = orderDetail.remark,
                perSeatList = perSeatList
            )
        )
    }
    return result
}

/**
 * 转换dish信息
 */
private fun createDishVO(item: DishesItem): DishesItemVO {
    // Copies dish fields one to one except where noted below. Fare-based amounts are null when the
    // dish has no fare, and isRefund is true for status canceled or food_back.
    return DishesItemVO(
        extraNeeding = item.extraNeedings?.map { extraNeedingItem: ExtraNeeding ->
            ExtraOptionVO(
                extraValues = extraNeedingItem.values.map { value: Values ->
                    val quantity = value.single_serving_quantity ?: 0
                    // Extra needings are priced as sale_price times single_serving_quantity. A
                    // value with sale_price 3 and quantity 2 shows 6, and a missing quantity shows
                    // number 0 and price 0. Extra options, mapped next, keep sale_price
                    // unmultiplied.
                    ExtraValueVO(
                        name = value.name,
                        number = quantity,
                        price = value.sale_price * quantity
                    )
                })
        },
        extraOptions = item.extraOptions?.map { extraOptionItem: ExtraOptions ->
            ExtraOptionVO(
                extraValues = extraOptionItem.values.map { it1 ->
                    ExtraValueVO(
                        name = it1.name,
                        number = it1.quantity,
                        price = it1.sale_price
                    )
                })
        },
        id = item.id,
        name = item.spuName,
        skuName = item.skuName,
        skuId = item.skuId,
        number = item.quantity,
        shareInfo = item.share_quantity,
        subTotalAmount = item.fare?.sub_total,
        orginSubTotalAmount = item.fare?.sale_price,
        realOrginSubTotalAmount = item.fare?.origin_sale_price,
        discountInfo = item.special_discount?.let { dishesDiscountInfo ->
            dishesDiscountInfo.name?.let {
                // A special discount is shown only when it has a name; an unnamed or missing
                // discount leaves discountInfo null.
                SpecialDiscount(it,
                    dishesDiscountInfo.amount
                )
            }
        },
        perRemark = item.remark,
        isTakeOut = item.is_takeaway,
        isPrice = item.is_open_price,
        isInclusiveTax = item.is_inclusive_tax,
        isTaxEmpt = item.is_tax_free,
        isWeightDishes = item.is_weight_dishes,
        weight = item.weight,
        weightUnit = item.weight_unit,
        isRefund = item.status == "canceled" || item.status == "food_back"
    )
}
