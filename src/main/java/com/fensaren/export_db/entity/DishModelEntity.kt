/*
 * A dish of the menu as the server sends it and as the new_dish table keeps it. The constructor's
 * first 22 properties are the table's columns (lists and objects as JSON through the converters);
 * the rest come with the server's JSON only (combo groups, pizza steps, product type…).
 */
package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.Ignore

@Entity(tableName = "new_dish", primaryKeys = ["id", "shop_id"])
data class DishModelEntity(
    var shop_id: String? = null,
    var category_id: List<String>? = null,
    var category_list: List<DishCategory>? = null,
    var currency: String? = null,
    var description: String? = null,
    var dishes_code: String = "",
    var extra_needing_list: List<ExtraModel>? = null,
    var extra_option_list: List<ExtraModel>? = null,
    var modifier_add_ons_list: List<ExtraModel>? = null,
    var id: String = "",
    var img: String? = null,
    var is_open_price: Boolean? = null,
    var name: String = "",
    var sale_price_display: List<Long>? = null,
    var sku_list: List<SkuModel>? = null,
    var spec_type: String? = null,
    var stock_status: String? = null,
    var color_piece: String? = null,
    var sales_quantity: Int = 0,
    var is_weight_dishes: Boolean? = null,
    var weight_unit: String? = null,
    var tax_info: TaxInfo? = null,
    @Ignore
    var spu_id: String? = null,
    // 1 single dish, 2 combo, 3 pizza builder.
    @Ignore
    var product_type: Int? = null,
    @Ignore
    var template_pricing_rule: TemplatePricingRule? = null,
    @Ignore
    var pizza_builder_steps: List<PizzaBuilderStep>? = null,
    @Ignore
    var combo_group_list: List<DishComboModel>? = null,
    @Ignore
    var combo_price: SkuModel? = null,
) {
    /**
     * The row as the new_dish table holds it (the DAO builds dishes read back with this).
     */
    constructor(
        shop_id: String?,
        category_id: List<String>?,
        category_list: List<DishCategory>?,
        currency: String?,
        description: String?,
        dishes_code: String,
        extra_needing_list: List<ExtraModel>?,
        extra_option_list: List<ExtraModel>?,
        modifier_add_ons_list: List<ExtraModel>?,
        id: String,
        img: String?,
        is_open_price: Boolean?,
        name: String,
        sale_price_display: List<Long>?,
        sku_list: List<SkuModel>?,
        spec_type: String?,
        stock_status: String?,
        color_piece: String?,
        sales_quantity: Int,
        is_weight_dishes: Boolean?,
        weight_unit: String?,
        tax_info: TaxInfo?,
    ) : this(
        shop_id, category_id, category_list, currency, description, dishes_code,
        extra_needing_list, extra_option_list, modifier_add_ons_list, id, img, is_open_price, name,
        sale_price_display, sku_list, spec_type, stock_status, color_piece, sales_quantity,
        is_weight_dishes, weight_unit, tax_info, null,
    )
}
