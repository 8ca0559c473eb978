/*
 * The detail of an order (order detail v2): its type and status, fare, payment, sub orders (new
 * and history), table, customer and consignee, bar tab, tips, bills and flags.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.InvoiceInfoModel
import com.google.gson.annotations.SerializedName

data class OrderDetailModel(
    @SerializedName("order_id")
    var orderId: String = "",
    @SerializedName("order_type")
    var orderType: String = "",
    var order_sub_type: String? = null,
    var status: String = "",
    // The status-flow statuses, as the v4 detail names them.
    @SerializedName("order_status")
    var orderStatus: String? = null,
    @SerializedName("paid_status")
    var paidStatus: String? = null,
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,
    var origin: String? = null,
    var order_by: String? = null,
    // The delivery courier assigned to the order (own-courier delivery), and whether the
    // kitchen has printed the latest dishes.
    @SerializedName("courier_info")
    var courierInfo: OrderCourierInfoModel? = null,
    @SerializedName("kitchen_status")
    var kitchenStatus: Boolean? = null,
    var fare: OrderDetailFareModel = OrderDetailFareModel(),
    var payment: Payment? = null,
    @SerializedName("sub_orders")
    var subOrders: List<SubOrderModel>? = null,
    @SerializedName("new_sub_orders")
    var newSubOrders: List<SubOrderModel>? = null,
    @SerializedName("his_sub_orders")
    var hisSubOrders: List<SubOrderModel>? = null,
    var table: OrderDetailTableModel? = null,
    var crm_user: CustomerModel? = null,
    var consignee_info: OrderConsigneeInfoModel? = null,
    var third_party_payment_info_list: List<ThirdPartyPaymentInfoList>? = null,
    var flag: OrderFlagModel? = null,
    var tips: OrderDetailTipsModel? = null,
    @SerializedName("pick_up_code")
    var pickUpCode: String? = null,
    var bar_tab_id: String? = null,
    var bar_tab_info: OrderBarTabInfoModel? = null,
    var quantity: OrderQuantityModel? = null,
    var special_case_explain: SpecialCaseExplainModel? = null,
    var times: OrderTimesModel = OrderTimesModel(),
    @SerializedName("bill_list")
    var billList: List<OrderDetailBillModel>? = null,
    @SerializedName("refund_bill_list")
    var refundBillList: List<OrderDetailBillModel>? = null,
    var invoice_info: InvoiceInfoModel? = null,
    var is_gift_card: Boolean? = null,
    var checkout_record_id: String? = null,
)

/**
 * The money of an order: dish totals, fees, taxes, discounts and what is left to pay.
 */
data class OrderDetailFareModel(
    // "v2" for orders priced with the second fee model.
    var version: String? = null,
    var dishes_total: Long = 0L,
    var dishes_total_excl_tax: Long? = null,
    var receivable_total: Long = 0L,
    var unpaid_total: Long? = null,
    var pay_in_total: Long? = null,
    var is_sale_price_inclusive_tax: Boolean? = null,
    var package_fee: Long? = null,
    var delivery_fee: Long? = null,
    var service_fee: ServiceFeeModel? = null,
    var gratuity: OrderFeeItemModel? = null,
    var taxes: List<TaxModel>? = null,
    var dishes_taxes: List<TaxModel>? = null,
    var round_down_total: Long? = null,
    var coupon_total: Long? = null,
    var discount_total: Long? = null,
    var cash_discount_total: Long? = null,
    var cash_voucher: Long? = null,
    var commission_fee_list: List<OrderFeeItemModel>? = null,
    var temporary_charge_list: List<OrderFeeItemModel>? = null,
    var special_discount_list: List<OrderFeeItemModel>? = null,
    var additional_costs: List<AdditionalCost>? = null,
)

/**
 * One fee, charge or discount of an order: its name, amount (and amount with tax), tax and how it
 * is calculated.
 */
data class OrderFeeItemModel(
    var name: String = "",
    var amount: Long = 0L,
    var payable_amount: Long? = null,
    var total_amount: Long? = null,
    var tax: TaxModel? = null,
    var cal_method: CalculateMethod? = null,
)

data class OrderDetailTableModel(
    var table_id: String? = null,
    var table_num: String? = null,
    var table_status: String? = null,
)

/**
 * Who receives a delivery order and where.
 */
data class OrderConsigneeInfoModel(
    var consignee_name: String? = null,
    var phone_number: String? = null,
    var address: CustomerLocation? = null,
)

data class OrderFlagModel(
    var is_urge: Boolean? = null,
    var enable_refund: Boolean? = null,
    var is_table_order: Boolean? = null,
    var is_split_checkout: Boolean? = null,
    var is_ongoing_mix_paid: Boolean? = null,
) {
    fun is_table_order(): Boolean = is_table_order == true
}

data class OrderBarTabInfoModel(
    var customer_name: String? = null,
    var status: String? = null,
    var auth_amount: Long? = null,
    var pre_auth_list: List<PreAuthListItemModel>? = null,
    // The tab's amounts as the server worked them out for its checkout (shown while its pre-auth
    // is being paid).
    var checkout_info: BarTabCheckoutInfoModel? = null,
)

/**
 * What a bar tab's checkout comes to: its subtotal, discount, coupons, taxes, service fee,
 * packing fee, charges, additional costs, round-down and payable amount.
 */
data class BarTabCheckoutInfoModel(
    var payable_amount: Long? = null,
    var dishes_sub_total: Long? = null,
    var discount_info: BarTabDiscountInfoModel? = null,
    var coupons: List<OrderFeeItemModel>? = null,
    var dishes_taxes: List<TaxModel>? = null,
    var service_fee: BarTabFeeModel? = null,
    var package_fee: Long? = null,
    var additional_charges_list: List<OrderFeeItemModel>? = null,
    var additional_costs_list: List<BarTabFeeModel>? = null,
    var round_down_total: Long? = null,
    var dishes_item_list: List<BarTabCheckoutDishModel>? = null,
)

/** A dish of a bar tab's checkout (by its id and sub-order) and the special discount on it. */
data class BarTabCheckoutDishModel(
    var id: String = "",
    @SerializedName("sub_order_id")
    var subOrderId: String = "",
    var special_discount: com.fensaren.data.checkout.model.SpecialDiscountModel? = null,
)

/** A bar tab's discount: with tax included (total) and without. */
data class BarTabDiscountInfoModel(
    @SerializedName("total_discount_amount")
    var totalDiscountAmount: Long? = null,
    @SerializedName("discount_amount")
    var discountAmount: Long? = null,
)

/** A fee of a bar tab's checkout: its name, amount, how it is worked out and its tax. */
data class BarTabFeeModel(
    var name: String = "",
    var amount: Long = 0L,
    @SerializedName("cal_method")
    var calMethod: CalculateMethod? = null,
    var tax: TaxModel? = null,
)

data class OrderQuantityModel(
    var number_of_diners: Int? = null,
)

data class SpecialCaseExplainModel(
    var refund_reason: String? = null,
)

data class OrderTimesModel(
    var create_at: Long = 0L,
)
