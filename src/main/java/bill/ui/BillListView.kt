package bill.ui

import androidx.compose.foundation.ScrollState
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
import bill.TransactionInfoView
import app.orderlist.cancelinfo.CommonOrderDetailView
import com.fensaren.data.checkout.model.SpecialDiscount
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.DishesItemVO
import com.fensaren.module_order_list.common.model.ExtraOptionVO
import com.fensaren.module_order_list.common.model.ExtraValueVO
import com.fensaren.module_order_list.common.model.OrderRefundInfoVO
import com.fensaren.module_order_list.common.model.TransactionInfoItemVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO
import app.common.util.PriceFormatter
import product.billProductInfoView
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import util.BooleanUtils

@Composable
private fun BillItem(
    index: Int,
    model:OrderBillModel
) {
    // A fixed width keeps every card the same size in the horizontal row. The clip uses the same
    // shape as the border, so the header background follows the rounded corners.
    Column(
        modifier = Modifier
            .background(AppColors.background())
            .width(350.dp)
            .border(1.dp,AppColors2.borderColor(), AppShapes.cardShape())
            .clip(AppShapes.cardShape()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Bills are labelled from 1, so index 0 shows as "... 1".
        BillItemHeader("${stringResource(com.fensaren.module_order_list.R.string.seat_order_bill)} ${index + 1}",model.amount,model.checkout_method,model.order_amount,model.is_refunded)

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null dishes_list gives null rather than an empty list to billProductInfoView.
            val dishesItems = model.dishes_list?.map {el ->
                val spec=if(el.spec_list.isNotEmpty())el.spec_list[0] else null
                DishesItemVO(
                    extra_needing_list = el.extra_needing_list?.map {el0->
                        ExtraOptionVO(values =el0.values.map {
                            // Each extra's price is multiplied by its single-serving quantity, and
                            // a null quantity counts as 0. For example, price 150 with quantity 2
                            // gives 300, and a null quantity gives quantity 0 and price 0.
                            ExtraValueVO(name = it.name, quantity = it.single_serving_quantity?:0, price = it.price*(it.single_serving_quantity?:0))
                        })
                    },
                    extra_option_needing_list = el.extra_option_list?.map {el0->
                        ExtraOptionVO(values =el0.values.map {
                            // Option values pass price and quantity through unchanged, unlike the
                            // extras above, which scale price by quantity.
                            ExtraValueVO(name = it.name, quantity = it.quantity, price = it.price)
                        })
                    },
                    id = el.id,
                    name = el.name,
                    spec=spec?.name,
                    spec_id = spec?.id,
                    quantity = el.quantity,
                    share_quantity = el.share_quantity,
                    amount = el.fare?.sub_total,
                    applied_amount = el.fare?.sub_total,
                    original_amount = el.fare?.origin_total,
                    special_discount = el.special_discount?.let {list -> list.name?.let { discountName -> SpecialDiscount(discountName,list.amount) } },
                    remark = el.remark,
                    is_take_away = el.is_takeaway,
                    is_open_price = el.is_open_price,
                    is_tax_inclusive = el.is_inclusive_tax,
                    is_excluded_tax = el.is_tax_free,
                    is_weight_dish = el.is_weight_dishes,
                    weight = el.weight,
                    weight_unit= el.weight_unit
                )
            }
            billProductInfoView(dishesItems)

            CommonBillDetailDivider()

            // With a null fare the bill info block is skipped, but both dividers around it still
            // render.
            model.fare?.let {fare->
                BillInfoView.BillInfoContent(model = BillInfoVO(
                    bill_number = model.bill_number,
                    additional_cost_list = fare.additional_cost_list,
                    temporary_charge_list = fare.temporary_charge_list,
                    cash_voucher = fare.cash_voucher,
                    cash_discount_total = fare.cash_discount_total,
                    coupon_total = fare.coupon_total,
                    discount_total = fare.discount_total,
                    dishes_total_excl_tax = fare.dishes_total_excl_tax,
                    package_fee = fare.package_fee,
                    rounding = fare.rounding,
                    service_fee = fare.service_fee,
                    gratuity = fare.gratuity,
                    tax_list = fare.tax_list,
                    total = fare.total,
                    commission_fee_list = fare.commission_fee_list
                ))
            }

            CommonBillDetailDivider()

            // The transaction block appears whenever the list is non-null, including when it is
            // empty.
            if(model.transaction_list!=null){
                val transactionList= model.transaction_list?.map {
                    TransactionInfoItemVO(
                        pay_channel=it.pay_channel,
                        pay_sub_channel=it.pay_sub_channel,
                        amount =it.amount,
                        tips_amount = it.tips_details?.amount,
                        status= it.status,
                        paymentMethod = getPaymentMethodShow(it))
                }

                TransactionInfoView.show(
                    model = TransactionInfoVO(
                        transaction_list = transactionList,
                        change_amount = model.change_amount,
                        change_method = model.change_method,
                        operator = model.operator,
                        time_at = model.time_at
                    )
                )
            }

            // Refund details need both the refunded flag and refund_info. Its divider sits inside
            // the check, so no extra divider shows for unrefunded bills.
            if(
                BooleanUtils.isTrue(model.is_refunded)
                &&model.refund_info!=null){
                CommonBillDetailDivider()
                BillRefundInfoView.BillRefundInfoContent(model = OrderRefundInfoVO(
                    refund_by=model.refund_info?.refund_by,
                    refund_amount=model.refund_info?.refund_amount,
                    refund_reason = model.refund_info?.refund_reason,
                    refunded_at = model.refund_info?.refunded_at,
                ))
            }
        }
    }
}

@Composable
private fun BillItemHeader(
    name:String,
    billAmount:Long?,
    splitMethod:String?,
    model:Long?,
    isFullRefund:Boolean?,
) {
    // billAmount must not be null, because the non-null assertion throws on a null amount.
    var billAmountStr=PriceFormatter.formatWithCurrency(billAmount!!)
    // The " / order amount" suffix is added only for split_by_aa bills with a known order amount.
    // The suffix value is appended as the raw number, not through PriceFormatter.
    if(splitMethod == "split_by_aa" && model != null){
        billAmountStr += " / $model"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.headerBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            name,
            color = AppColors.background(),
            fontSize = 16.sp,
            fontWeight = FontWeight.W600,
            modifier = Modifier
                .padding(start = 16.dp)
        )
        if(BooleanUtils.isTrue(isFullRefund)) {
            CommonOrderDetailView.renderRefundTag(text = "REFUNDED", iconRightPadding = 8.dp)
        }
        // The weighted empty text takes all remaining width, which pushes the amount to the right
        // edge.
        Text(
            "", // filler to push to right
            modifier = Modifier.weight(1f))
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

@Composable
fun BillListView(billList:List<OrderBillModel>) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(ScrollState(0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // show all bills in one row
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The list position is passed along only to number each bill's header.
            items(billList.size) { index->
               BillItem(index,billList[index])
            }
        }
    }
}
