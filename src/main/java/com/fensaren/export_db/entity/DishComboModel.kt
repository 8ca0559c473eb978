/*
 * Holds one dish combo group: its selection limits, sort order, and an optional list of products
 * that defaults to null.
 */
package com.fensaren.export_db.entity

data class DishComboModel(
  val allow_repeat_select: Boolean?, // 允许重复选择
  val group_type: Int?, // 分组类型
  val id: String, // 分组id
  val max_select_count: Int?, // 最大可以选择的商品
  val min_select_count: Int?, // 最少需要选择的商品
  val name: String, // 分组名称
  val sort: Int?, // 排序序号
  val products: List<DishComboProductModel>? = null // 商品list
)
