/*
 * Renders an order's bills as a sideways-scrolling row of cards, one card per OrderBillModel.
 * BillListView hands each bill and its position to BillItem. BillItem draws a header through
 * BillItemHeader, then maps the model's dishes, fare, transactions and refund record into the view
 * objects taken by BillProductInfoView, BillInfoView, show and BillRefundInfoView. The two private
 * extensions at the end turn fee items into charge rows and pick a fee's share rate. No state is
 * kept; each card is rebuilt from its model on recomposition.
 */
package bill.ui

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bill.BillInfoView
import bill.BillRefundInfoView
import bill.CommonBillDetailDivider
import bill.show
import app.orderlist.cancelinfo.OrderRefundTag
import com.fensaren.data.checkout.model.SpecialDiscount
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.OrderFeeItemModel
import com.fensaren.module_order_list.common.model.BillChargeVO
import com.fensaren.module_order_list.common.model.BillFeeVO
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.DishesItemVO
import com.fensaren.module_order_list.common.model.ExtraOptionVO
import com.fensaren.module_order_list.common.model.ExtraValueVO
import com.fensaren.module_order_list.common.model.OrderRefundInfoVO
import com.fensaren.module_order_list.common.model.TransactionInfoItemVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO
import app.common.util.PriceFormatter
import app.order.view.BillProductInfoView
import fee.FeeType
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import util.BooleanUtils

/**
 * Draws one bill as a fixed 350dp card: a header strip, then a padded body in a set order of
 * products, fare, payments and refund, with dividers between them. index is the bill's zero-based
 * position and only feeds the header label.
 */
@Composable
private fun BillItem(
    index: Int,
    model:OrderBillModel
) {
    // The border and the clip share one card shape, so children such as the header's filled strip
    // stay inside the card's outline.
    Column(
        modifier = Modifier
            .background(AppColors.background())
            .width(350.dp)
            .border(1.dp,AppColors2.borderColor(), AppShapes.cardShape())
            .clip(AppShapes.cardShape()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The label adds one to the zero-based index, so the first bill reads as bill 1. The
        // header uses order_amount and is_refunded only for the split suffix and the refunded tag.
        BillItemHeader("${stringResource(com.fensaren.module_order_list.R.string.seat_order_bill)} ${index + 1}",model.amount,model.checkout_method,model.order_amount,model.is_refunded)

        // Sections run top to bottom inside 16dp padding; the fare, payment and refund sections
        // each drop out when their source data is null.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null dishes_list gives null rather than an empty list to BillProductInfoView.
            val dishesItems = model.dishes_list?.map {el ->
                val spec=if(el.spec_list.isNotEmpty())el.spec_list[0] else null
                // Only the first entry of spec_list supplies the SKU name and id, and an empty
                // spec_list leaves both null. dishesTotal and salePrice both take fare.sub_total,
                // and a special discount is built only when it has a name.
                DishesItemVO(
                    extraNeeding = el.extra_needing_list?.map {needing->
                        ExtraOptionVO(values =needing.values?.map {
                            // A required extra's price is its unit price times its single-serving
                            // quantity, and a missing quantity counts as 0. For example, price 150
                            // with quantity 2 gives 300, while a null quantity gives quantity 0
                            // and price 0.
                            ExtraValueVO(name = it.name, quantity = it.single_serving_quantity?:0, price = it.price*(it.single_serving_quantity?:0))
                        })
                    },
                    extraOptions = el.extra_option_list?.map {option->
                        ExtraOptionVO(values =option.values?.map {
                            // Optional extras pass price and quantity through unchanged, with no
                            // multiplication as in the required extras above.
                            ExtraValueVO(name = it.name, quantity = it.quantity, price = it.price)
                        })
                    },
                    id = el.id,
                    name = el.name,
                    skuName=spec?.name,
                    skuId = spec?.id,
                    quantity = el.quantity,
                    shareQuantity = el.share_quantity,
                    dishesTotal = el.fare?.sub_total,
                    salePrice = el.fare?.sub_total,
                    originSalePrice = el.fare?.origin_sale_price,
                    specialDiscount = el.special_discount?.let {list -> list.name?.let { discountName -> SpecialDiscount(discountName,list.amount) } },
                    remark = el.remark,
                    isTakeaway = el.is_takeaway,
                    isOpenPrice = el.is_open_price,
                    isInclusiveTax = el.is_inclusive_tax,
                    isTaxFree = el.is_tax_free,
                    isWeightDishes = el.is_weight_dishes,
                    weight = el.weight,
                    weightUnit= el.weight_unit
                )
            }
            // Receives the mapped list, or null when the bill has no dishes list.
            BillProductInfoView(dishesItems)

            CommonBillDetailDivider()

            // With no fare the summary block is skipped, but the dividers on both sides still
            // draw. Charges with no calculation method get a default CalculateMethod, and
            // additional costs with no name get an empty string. Service fee and gratuity carry a
            // rate only when they are not charged as a fixed amount.
            model.fare?.let {fare->
                BillInfoView(BillInfoVO(
                    billNo = model.bill_number,
                    additionalCostList = fare.additional_costs?.map { BillChargeVO(it.name.orEmpty(), it.amount, it.cal_method ?: CalculateMethod()) },
                    temporaryChargeList = fare.temporary_charge_list?.toChargeList(),
                    cashVoucher = fare.cash_voucher,
                    cashDiscountTotal = fare.cash_discount_total,
                    couponTotal = fare.coupon_total,
                    discountTotal = fare.discount_total,
                    dishesTotalExclTax = fare.dishes_total_excl_tax,
                    packageFee = fare.package_fee,
                    rounding = fare.round_down_total,
                    serviceFee = fare.service_fee?.let { BillFeeVO(it.amount, it.cal_method.shareRate()) },
                    gratuity = fare.gratuity?.let { BillFeeVO(it.amount, it.cal_method.shareRate()) },
                    taxList = fare.taxes,
                    total = fare.receivable_total,
                    commissionFeeList = fare.commission_fee_list?.toChargeList()
                ))
            }

            CommonBillDetailDivider()

            // Payment rows appear only when transaction_list is non-null; an empty list still
            // reaches show, with no rows.
            if(model.transaction_list!=null){
                val transactionList= model.transaction_list?.map {
                    // The tip comes from tips_details and is null when that is absent. The display
                    // label is resolved by getPaymentMethodShow from the whole transaction.
                    TransactionInfoItemVO(
                        payChannel=it.pay_channel,
                        paySubChannel=it.pay_sub_channel,
                        amount =it.amount,
                        tipsAmount = it.tips_details?.amount,
                        status= it.status,
                        paymentMethodShow = getPaymentMethodShow(it))
                }

                // Change amount, change method, operator and checkout time belong to the bill
                // rather than to a transaction, so they are passed once next to the list.
                show(
                    TransactionInfoVO(
                        transactionList = transactionList,
                        changeAmount = model.change_amount,
                        changeMethod = model.change_method,
                        operator = model.operator,
                        checkoutTime = model.time_at
                    )
                )
            }

            // Both conditions must hold: a refunded flag without refund_info, or refund_info on a
            // bill not flagged as refunded, shows no refund section.
            if(
                BooleanUtils.isTrue(model.is_refunded)
                &&model.refund_info!=null){
                // This divider sits inside the condition, so it appears only when a refund section
                // follows.
                CommonBillDetailDivider()
                BillRefundInfoView(OrderRefundInfoVO(
                    server=model.refund_info?.refund_by,
                    amount=model.refund_info?.refund_amount,
                    reason = model.refund_info?.refund_reason,
                    time = model.refund_info?.refunded_at,
                ))
            }
        }
    }
}

/**
 * Draws a card's 48dp coloured strip, with the bill label and an optional refunded tag on the left
 * and the formatted amount on the right. The parameter model is the order amount, used only for
 * the split suffix.
 */
@Composable
private fun BillItemHeader(
    name:String,
    billAmount:Long?,
    splitMethod:String?,
    model:Long?,
    isFullRefund:Boolean?,
) {
    // billAmount is required here: the !! makes a null amount throw before anything is drawn.
    var billAmountStr=PriceFormatter.formatWithCurrency(billAmount!!)
    // The " / order amount" suffix is added only for split_by_aa bills with a known order amount.
    // The suffix value is formatted through PriceFormatter, like the bill amount.
    if(splitMethod == "split_by_aa" && model != null){
        // The result reads as the formatted bill amount, a slash, then the formatted order amount.
        billAmountStr += " / ${PriceFormatter.formatWithCurrency(model)}"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.headerBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Header text is drawn in the card's background colour over the header colour.
        Text(
            name,
            color = AppColors.background(),
            fontSize = 16.sp,
            fontWeight = FontWeight.W600,
            modifier = Modifier
                .padding(start = 16.dp)
        )
        // The REFUNDED tag follows the label with 8dp of space, and only when the refunded flag is
        // true.
        if(BooleanUtils.isTrue(isFullRefund)) {
            OrderRefundTag(status = "REFUNDED", startPadding = 8.dp)
        }
        // Its weight of 1 takes all the width that the label, tag and amount leave, so the amount
        // is held against the strip's end.
        Text(
            "", // filler to push to right
            modifier = Modifier.weight(1f))
        // The amount keeps 16dp from the end, matching the label's start padding.
        Text(
            billAmountStr,
            color = AppColors.background(),
            fontSize = 16.sp,
            fontWeight = FontWeight.W600,
            modifier = Modifier
                .padding(end = 16.dp)
        )
    }
}

/**
 * Lays out every bill of the list side by side; an empty list gives an empty row.
 */
@Composable
fun BillListView(billList:List<OrderBillModel>) {
    // The outer column fills the space and scrolls vertically, so a card taller than the screen
    // can still be read while the row inside scrolls sideways.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // show all bills in one row
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are addressed by index, so BillItem gets both the position for its label and
            // the model; cards are spaced 12dp apart.
            items(billList.size) { index->
               BillItem(index,billList[index])
            }
        }
    }
}

/** A bill's named charges (temporary charges, commissions) as the bill info lists them. */
private fun List<OrderFeeItemModel>.toChargeList(): List<BillChargeVO> =
    map { BillChargeVO(it.name, it.amount, it.cal_method ?: CalculateMethod()) }

/** A fee's rate in percent when it is charged as a share, null for a fixed amount. */
private fun CalculateMethod?.shareRate(): String? =
    this?.takeIf { it.taken_type != FeeType.fixedAmountType }?.value
