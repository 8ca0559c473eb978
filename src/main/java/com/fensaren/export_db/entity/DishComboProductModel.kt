/*
 * Describes one product in a combo group, with prices, SKU, add-ons and pizza steps; id, name and
 * quantity are always non-null.
 */
package com.fensaren.export_db.entity

/**
 * group_id, price_diff, sale_price, sku_id, spu_id and sort have no defaults, so each must be
 * passed, even as null.
 */
data class DishComboProductModel(
  val group_id: String?, //商品分组id
  val id: String,
  var currency: String? = null, //货币单位
  var imgs: List<String>? = null, //图片
  var modifier_add_ons_list: List<ExtraModel>? = null, //加料信息
  val max_topping_capacity: Int? = null, //加料最大数量
  var name: String, //名称
  val price_diff: Long?, //差价
  var product_type: Int? = null, // 商品类型
  val quantity: Int,
  val sale_price: Long?, //销售价
  var size_id: String? = null,
  var spec: SkuSpec? = null, //sku信息
  var sku_id: String?, //指当前sku的id
  var spu_id: String?, //指当前spu的id
  var sort: Int?,
  var stock_status: String = "" ,// 库存状态
  var template_pricing_rule: TemplatePricingRule? = null,
  val pizza_builder_steps: List<PizzaBuilderStep>? = null
)
