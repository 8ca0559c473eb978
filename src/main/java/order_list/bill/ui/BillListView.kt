/*
 * Shows an order's bills as a row of fixed-width cards that scrolls both ways, one card per
 * OrderBillModel. BillListView lays out the cards and gives each one a position counted from the
 * end of the list. BillItem turns the model's dishes, fare, customer and transactions into view
 * objects. It builds each of these inside a remember block keyed on the model field it comes from,
 * so a mapping runs again only when that field changes. It then draws, in order, BillItemHeader,
 * the dish list, an optional refund block, customer info and the transaction list, with dividers
 * between them.
 */
package order_list.bill.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tags.StatusTag

import com.fensaren.data.checkout.model.quantity
import com.fensaren.data.checkout.model.SpecialDiscount
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.data.order.model.detail_v2.quantity
import com.fensaren.module_delivery.common.model.DishComboGroupVO
import com.fensaren.module_delivery.common.model.DishComboProductVO
import com.fensaren.module_delivery.common.model.DishesItemVO
import com.fensaren.module_delivery.common.model.ExtraOptionVO
import com.fensaren.module_delivery.common.model.ExtraValueVO
import com.fensaren.module_delivery.common.model.OrderRefundInfoVO
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.TransactionInfoItemVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO
import com.fensaren.module_common.utils.PriceFormatter

import theme.AppColorSet
import theme.AppColors
import theme.AppShapes

import util.BooleanUtils

import dishes.DishListView

import components.CustomerInfoView
import components.DividerView
import components.RefundInfoView
import components.TransactionListView

/**
 * Draws one bill card. The zero-based index becomes the 1-based number in the header title, so
 * index 0 shows as bill 1.
 */
@Composable
fun BillItem(
    index: Int,
    model: OrderBillModel
) {
    // Keyed on dishes_list alone, so this mapping runs again only when that list changes. A null
    // dishes_list gives null dishes, which is passed to DishListView as it is.
    val dishes = remember(model.dishes_list) {
        // Each dish becomes exactly one DishesItemVO. Only the first entry of spec_list is used,
        // so a dish with several specs shows the first one's name and id, and an empty spec_list
        // leaves both null.
        model.dishes_list?.map { item ->
            val specItem = item.spec_list.firstOrNull()
            // Extra needings, extra options and toppings are copied group by group. Only toppings
            // also carry id, default-level flag, level name and portion. Combo groups repeat the
            // same three copies for each product and add its pizza building info.
            DishesItemVO(
                extra_needing_list = item.extra_needing_list?.map { res ->
                    ExtraOptionVO(
                        values = res.values.map { res1 ->
                            ExtraValueVO(
                                name = res1.name,
                                quantity = res1.quantity,
                                price = res1.price,
                            )
                        }
                    )
                },
                extra_option_list = item.extra_option_list?.map { res ->
                    ExtraOptionVO(
                        values = res.values.map { res1 ->
                            ExtraValueVO(
                                name = res1.name,
                                quantity = res1.quantity,
                                price = res1.price,
                            )
                        }
                    )
                },
                toppingList = item.toppingList?.map { res ->
                    ExtraOptionVO(
                        values = res.values.map { res1 ->
                            ExtraValueVO(
                                id = res1.id,
                                name = res1.name,
                                quantity = res1.quantity,
                                price = res1.price,
                                is_default_level = res1.is_default_level,
                                level_name = res1.level_name,
                                portion = res1.portion
                            )
                        }
                    )
                },
                product_id = item.id,
                name = item.name,
                spec_name = specItem?.name,
                spec_id = specItem?.id,
                quantity = item.quantity,
                share_quantity = item.share_quantity,
                pre_tax_price = item.fare?.sub_total,
                sub_total = item.fare?.sub_total,
                origin_total = item.fare?.origin_total,
                special_discount = item.special_discount?.let { discount ->
                    val name = discount.name
                    // A special discount is kept only when it has a name. A discount whose name is
                    // null becomes null here even if its amount is set, so it is never shown.
                    if (name != null) {
                        SpecialDiscount(
                            name = name,
                            amount = discount.amount
                        )
                    } else null
                },
                remark = item.remark,
                is_takeaway = item.is_takeaway,
                is_open_price = item.is_open_price,
                is_inclusive_tax = item.is_inclusive_tax,
                is_tax_free = item.is_tax_free,
                is_weight_dishes = item.is_weight_dishes,
                weight_val = item.weight,
                weight_unit = item.weight_unit,
                gift_card_info = item.gift_card_info,
                combo_groups = item.comboGroups?.map { group ->
                    DishComboGroupVO(
                        id = group.id,
                        products = group.products?.map { product ->
                            DishComboProductVO(
                                name = product.name,
                                quantity = product.quantity,
                                extra_needing_list = product.extraNeedings?.map { res ->
                                    ExtraOptionVO(
                                        values = res.values.map { res1 ->
                                            ExtraValueVO(
                                                name = res1.name,
                                                quantity = res1.quantity,
                                                price = res1.price,
                                            )
                                        }
                                    )
                                },
                                extra_option_list = product.extraOptions?.map { res ->
                                    ExtraOptionVO(
                                        values = res.values.map { res1 ->
                                            ExtraValueVO(
                                                name = res1.name,
                                                quantity = res1.quantity,
                                                price = res1.price,
                                            )
                                        }
                                    )
                                },
                                toppingList = product.toppingList?.map { res ->
                                    ExtraOptionVO(
                                        values = res.values.map { res1 ->
                                            ExtraValueVO(
                                                id = res1.id,
                                                name = res1.name,
                                                quantity = res1.quantity,
                                                price = res1.price,
                                                is_default_level = res1.is_default_level,
                                                level_name = res1.level_name,
                                                portion = res1.portion
                                            )
                                        }
                                    )
                                },
                                pizza_building_info = product.pizzaBuildingInfo
                            )
                        }
                    )
                },
                pizza_building_info = item.pizza_building_info
            )
        }
    }
    // Keyed on fare and customer. A null fare gives a null billInfo, and then CustomerInfoView is
    // skipped even when a customer exists. The customer is reduced to name and phone.
    val billInfo = remember(model.fare, model.customer) {
        model.fare?.let { res ->
            BillInfoVO(
                bill_num = model.bill_number,
                additional_cost_list = res.additional_cost_list,
                cash_voucher = res.cash_voucher,
                coupon_total = res.coupon_total,
                discount_total = res.discount_total,
                dishes_total_excl_tax = res.dishes_total_excl_tax,
                package_fee = res.package_fee,
                delivery_fee = res.delivery_fee,
                rounding = res.rounding,
                service_fee = res.service_fee,
                gratuity = res.gratuity,
                tax_list = res.tax_list,
                tax_exempt_list = res.tax_exempt_list,
                cash_discount_total = res.cash_discount_total,
                total = res.total,
                temporary_charge_list = res.temporary_charge_list,
                commission_fee_list = res.commission_fee_list,
                customer = model.customer?.let { customer ->
                    OrderCustomerVO(
                        name = customer.name,
                        phone = customer.phone
                    )
                }
            )
        }
    }
    // A null transaction_list hides the transaction view. An empty list still builds a
    // TransactionInfoVO with no items. Change amount, change method, operator and time come from
    // the bill, not from any single transaction.
    val transactionInfo = remember(model.transaction_list) {
        // additional_tip is the amount from tips_details, or null when a transaction has no tips
        // details. The payment method label comes from getPaymentMethodShow on each transaction.
        model.transaction_list?.let { res ->
            TransactionInfoVO(
                transaction_list = res.map { transaction ->
                    TransactionInfoItemVO(
                        pay_channel = transaction.pay_channel,
                        pay_sub_channel = transaction.pay_sub_channel,
                        amount = transaction.amount,
                        additional_tip = transaction.tips_details?.amount,
                        status = transaction.status,
                        payment_method_show = transaction.getPaymentMethodShow(),
                        is_settled = transaction.is_settled,
                        is_tips_adjustment_disabled = transaction.is_tips_adjustment_disabled
                    )
                },
                change_amount = model.change_amount,
                change_method = model.change_method,
                operator = model.operator,
                time = model.time_at
            )
        }
    }
    // The card is 350dp wide and uses the shared card shape for its border and its clip. Several
    // cards side by side therefore need the horizontal scroll that BillListView provides.
    Column(
        modifier = Modifier
            .background(AppColorSet.surface)
            .width(350.dp)
            .border(1.dp, AppColors.border, AppShapes.card)
            .clip(AppShapes.card),
        content = {
            BillItemHeader(
                title = stringResource(id = R.string.seat_order_bill) + " ${index + 1}",
                amount = model.amount,
                checkout_method = model.checkout_method,
                order_amount = model.order_amount,
                is_refunded = model.is_refunded
            )
            Column(
                modifier = Modifier.padding(16.dp),
                content = {
                    // dishes list
                    DishListView(list = dishes)

                    DividerView()

                    // refund info
                    if (BooleanUtils.isTrue(model.is_refunded) && model.refund_info?.let {
                            // The whole if condition draws RefundInfoView and returns true, so the
                            // divider below appears only when a refund block was shown. Because of
                            // &&, this runs only when is_refunded is true, and refund_info must
                            // also be non-null. refund_amount adds the tips to the amount,
                            // counting missing tips as 0: for example, 1500 plus 200 tips gives
                            // 1700. When the amount is null, the tips alone are used, and they may
                            // also be null. is_settled is worked out only if some transaction uses
                            // the "payments_hub" or "pax_store" channel. It is then true when any
                            // transaction, from any channel, is settled. Otherwise it stays null.
                            OrderRefundInfoVO(
                                refunded_by = it.refund_by,
                                refund_amount = it.refund_amount?.plus(
                                    it.refund_tips_amount ?: 0L
                                ) ?: it.refund_tips_amount,
                                refund_reason = it.refund_reason,
                                refunded_at = it.refunded_at,
                                is_settled = if (BooleanUtils.isTrue(it.transaction_list?.any { transaction ->
                                        transaction.pay_channel == "payments_hub" || transaction.pay_channel == "pax_store"
                                    })
                                ) it.transaction_list?.any { transaction ->
                                    BooleanUtils.isTrue(
                                        transaction.is_settled
                                    )
                                } else null
                            )
                        }?.let { RefundInfoView(info = it); true } ?: false
                    ) {
                        // Separates the refund block from the customer info. It is skipped
                        // together with that block.
                        DividerView()
                    }

                    // customer && transaction info
                    billInfo?.also { CustomerInfoView(info = it) }
                    DividerView()
                    transactionInfo?.also { TransactionListView(info = it) }
                }
            )
        }
    )
}

/**
 * Draws the colored title bar of a card. The title sits on the left, followed by a REFUNDED tag
 * when is_refunded is true, and the amount is on the right. An empty Text with weight 1 fills the
 * space between them so the amount is pushed to the right edge.
 */
@Composable
fun BillItemHeader(
    title: String,
    amount: Long?,
    checkout_method: String?,
    order_amount: Long?,
    is_refunded: Boolean?
) {
    // A null amount shows an empty string. order_amount is not shown in that case even for split
    // checkouts.
    val amountText = amount?.let {
        // The bill's own amount is formatted as currency through PriceFormatter.
        var text = PriceFormatter.formatCurrency(it)
        // For split_by_aa checkouts that have an order_amount, it is appended after " / ",
        // formatted the same way. With any other method, or with a null order_amount, only the
        // bill amount is shown.
        if (checkout_method == "split_by_aa" && order_amount != null) {
            text += " / ${PriceFormatter.formatCurrency(order_amount)}"
        }
        // The block returns the built text, so amountText is never null.
        text
    } ?: ""
    // The bar is 48dp high with its children centred vertically. Both texts use the surface color
    // on the header background.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColorSet.header),
        verticalAlignment = Alignment.CenterVertically,
        content = {
            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = title,
                color = AppColorSet.surface,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600
            )
            if (BooleanUtils.isTrue(is_refunded)) StatusTag("REFUNDED", padding = 8.dp)
            Text(modifier = Modifier.weight(1F), text = "")
            Text(
                modifier = Modifier.padding(end = 16.dp),
                text = amountText,
                color = AppColorSet.surface,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600
            )
        }
    )
}

/**
 * Lists every bill of an order side by side. An empty list draws only the padded, scrollable
 * container.
 */
@Composable
fun BillListView(
    billList: List<OrderBillModel>,
) {
    // The outer Column scrolls vertically and the inner Row scrolls horizontally. Cards taller
    // than the screen and rows wider than it are both reachable. Each scroll state is remembered
    // across recompositions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        content = {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
                content = {
                    billList.forEachIndexed { index, model ->
                        val pos = billList.size - index - 1
                        // Passes pos = size - index - 1, so the numbering runs backwards against
                        // the list order. With three bills, the cards left to right get positions
                        // 2, 1, 0 and read as bills 3, 2 and 1. The first model in billList
                        // therefore carries the highest number.
                        BillItem(pos, model)
                    }
                }
            )
        }
    )
}
