/*
 * Holds the order detail read at checkout, mapped from JSON by Gson: annotated fields take the
 * listed keys, while unannotated ones such as crm_user and table_id must match their keys by name.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsModel

/**
 * Every parameter has a default, so the class can be built with no arguments; crm_user and fare
 * start as empty objects, while billList and tips start null.
 */
data class CheckoutOrderDetailModel(
    @SerializedName("bill_list")
    val billList: List<BillModel>? = null,
    @SerializedName("create_at")
    var createAt: Long = 0L,
    var crm_user: CustomerModel? = CustomerModel(),
    var fare: OrderDetailFareModel = OrderDetailFareModel(),
    @SerializedName("id")
    var orderId: String = "",
    val number_of_diners: Int? = null,
    @SerializedName("pick_up_code")
    var pickUpCode: String? = "",
    @SerializedName("status")
    var status: String = "",
    var table_id: String = "",
    var table_num: String = "",
    var tips: OrderDetailTipsModel? = null,
    @SerializedName("type")
    var orderType: String = "",
    var update_at: Long = 0L
)
