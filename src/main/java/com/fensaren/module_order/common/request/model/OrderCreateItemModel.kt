package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.confirm.ExtraParamsModel

/**
 * @param extraNeedings 额外需求列表
 * @param extraOptions  商品增加选项列表
 * @param spuId         spu唯一id
 * @param skuId         sku唯一id
 * @param saleNum       商品购买数量
 * @param itemId        购物车/预下单id
 */
data class OrderCreateItemModel(
    @SerializedName("extra_needing_list")
    val extraNeedings: List<ExtraParamsModel>, 
    @SerializedName("extra_option_list")
    val extraOptions: List<ExtraParamsModel>, 
    @SerializedName("spu_id")
    val spuId: String, 
    @SerializedName("sku_id")
    val skuId: String, 
    @SerializedName("quantity")
    val saleNum: Int, 
    @SerializedName("item_id")
    val itemId: String
)
