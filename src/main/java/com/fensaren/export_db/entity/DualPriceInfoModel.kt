/*
 * Groups a list of prices under one sale type, flagged when base.
 */
package com.fensaren.export_db.entity

data class DualPriceInfoModel(
  var is_base_price: Boolean = false, //是否是基础价格
  var type: String = "", // 售卖类型
  var price_list: List<PriceInfoModel>? = null
)
