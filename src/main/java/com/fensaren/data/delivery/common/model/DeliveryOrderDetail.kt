/*
 * A delivery order's detail as the delivery order detail query answers it: ids, platform,
 * statuses, fare, times, the people involved (customer, CRM user, driver, delivery address) and
 * its dish items. Every field has a default, so Gson keeps the defaults for absent keys.
 */
package com.fensaren.data.delivery.common.model

import com.fensaren.data.checkout.model.CheckoutTaxModel
import com.fensaren.data.crm.model.InvoiceInfoModel
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.google.gson.annotations.SerializedName

data class DeliveryOrderDetailModel(
    @SerializedName("order_id")
    val orderId: String = "",
    @SerializedName("platform_order_id")
    val platformOrderId: String = "",
    val platform: String = "",
    @SerializedName("sync_platform")
    val syncPlatform: String? = null,
    val platform_merchant_id: String? = null,
    val status: String = "",
    @SerializedName("order_status")
    val orderStatus: String? = null,
    @SerializedName("meal_prepare_status")
    val mealPrepareStatus: String? = null,
    @SerializedName("paid_status")
    val paidStatus: String? = null,
    @SerializedName("fulfillment_status")
    val fulfillmentStatus: String? = null,
    val third_party_delivery_info: ThirdPartyDeliveryInfoModel? = null,
    @SerializedName("delivery_method")
    val deliveryMethod: String = "",
    @SerializedName("meal_number")
    val mealNumber: String = "",
    val order_by: String? = null,
    val is_cod: Boolean? = null,
    val is_urge: Boolean? = null,
    val is_pick_up_now: Boolean? = null,
    val remark: String? = null,
    @SerializedName("booking_code")
    val bookingCode: String? = null,
    val cutlery: CutleryModel? = null,
    val fare: DeliveryOrderFareModel = DeliveryOrderFareModel(),
    val times: DeliveryOrderTimesModel = DeliveryOrderTimesModel(),
    val payment: DeliveryPaymentModel? = null,
    val invoice_info: InvoiceInfoModel? = null,
    val crm_user: DeliveryCrmUserModel? = null,
    @SerializedName("customer")
    val customerModel: DeliveryContactModel? = null,
    val driver: DeliveryDriverModel? = null,
    val delivery_address: DeliveryAddressModel? = null,
    @SerializedName("dishes_item_info")
    val dishesItemInfo: DishesItemInfoModel? = null,
    /** The payments the order was paid with, one per channel. */
    @SerializedName("payment_list")
    val paymentList: List<DeliveryPaymentModel>? = null,
    /** Who cancelled the order, when it was cancelled. */
    @SerializedName("cancel_by")
    val cancelBy: String? = null,
)

data class ThirdPartyDeliveryInfoModel(
    val delivery_id: String? = null,
)

/**
 * Whether the customer asked for cutlery.
 */
data class CutleryModel(
    @SerializedName("is_need")
    val isNeed: Boolean = false,
)

/**
 * The order's amounts in minor units; `version` "v2" marks the newer fee layout, which itemises
 * the dishes before tax, the coupon, service, extra, commission, delivery and packing fees, the
 * taxes, the rounding and the change.
 */
data class DeliveryOrderFareModel(
    val version: String? = null,
    @SerializedName("total_price")
    val totalPrice: Long = 0L,
    val dishes_total_pre_tax: Long = 0L,
    val coupon_amount: Long = 0L,
    val service_fee: ServiceFeeModel? = null,
    val extra_fee_list: List<DeliveryExtraFeeModel>? = null,
    val commission_fee_list: List<CommissionFeeModel>? = null,
    val delivery_fee: Long = 0L,
    val package_fee: Long = 0L,
    val taxes: List<CheckoutTaxModel>? = null,
    /** Taken off the bill by rounding down (negative when rounding added to it). */
    val round_down_total: Long = 0L,
    val change_total: Long = 0L,
)

/**
 * An extra fee of a delivery order: its name, amount and how it is calculated (a rate or a fixed
 * amount).
 */
data class DeliveryExtraFeeModel(
    val name: String = "",
    val amount: Long = 0L,
    @SerializedName("cal_method")
    val calculateMethod: CalculateMethod = CalculateMethod(),
)

/**
 * The order's times in epoch milliseconds.
 */
data class DeliveryOrderTimesModel(
    @SerializedName("order_at")
    val orderAt: Long = 0L,
    @SerializedName("pick_up_at")
    val pickUpAt: Long? = null,
    @SerializedName("delivered_at")
    val deliveredAt: Long? = null,
    @SerializedName("ready_at")
    val readyAt: Long? = null,
    @SerializedName("cancelled_at")
    val cancelledAt: Long? = null,
)

/**
 * A payment of a delivery order: the method, the platform or channel it went through and the
 * amount.
 */
data class DeliveryPaymentModel(
    val method: String? = null,
    val platform: String? = null,
    val external_channel: String? = null,
    val amount: Long? = null,
)

data class DeliveryCrmUserModel(
    val user_id: String? = null,
    val name: String? = null,
    val phone: String? = null,
)

data class DeliveryContactModel(
    val name: String? = null,
    val mobile: String? = null,
)

data class DeliveryDriverModel(
    val name: String = "",
    val mobile: String? = null,
)

/**
 * Where the order is delivered and to whom: the street, the site (building, estate) and the
 * detail (floor, door).
 */
data class DeliveryAddressModel(
    val name: String? = null,
    val mobile: String? = null,
    val street: String? = null,
    val site: String? = null,
    val detail: String? = null,
)

/**
 * The address in one line, detail first: the non-blank parts of detail, site and street joined
 * with ", ".
 */
fun DeliveryAddressModel.getDetailSiteStreet(): String {
    return listOf(detail, site, street).filterNot { it.isNullOrBlank() }.joinToString(", ")
}
