package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.google.gson.annotations.SerializedName

/**
 * One bill of an order at checkout: its dishes, fare and the payments already made on it.
 */
data class BillModel(
    var id: String = "",
    var status: String? = null,
    var fare: OrderFare? = null,
    @SerializedName("payment_info_list")
    var paymentInfoList: List<PaymentInfoModel>? = null,
    var dishes_item_list: List<DishesItem>? = null,
    // The checkout record of the payment that closed the bill, and the bill's customer.
    var checkout_record_id: String? = null,
    var crm_user: com.fensaren.data.crm.model.CustomerModel? = null,
    // The discount, charges and tips saved with the bill (bill/split/save).
    var fee_save_info: FeeSaveInfoModel? = null,
)
