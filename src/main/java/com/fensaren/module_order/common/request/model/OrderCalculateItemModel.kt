/*
 * One item of a calculation request giving spu, sku, sale count and extra needings; Gson
 * serializes each field under its snake_case key.
 */
package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName

data class OrderCalculateItemModel(
    @SerializedName("extra_needings")
    val extraNeedings: List<ExtraNeedingsParamsModel>, 
    @SerializedName("spu_id")
    val spuId: String, 
    @SerializedName("sku_id")
    val skuId: String, 
    @SerializedName("sale_num")
    val saleNum: Int
)
