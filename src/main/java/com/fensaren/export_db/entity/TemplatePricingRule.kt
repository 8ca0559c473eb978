package com.fensaren.export_db.entity

/**
 * Pricing of a pizza template: how many toppings are free and how the free ones are picked.
 */
data class TemplatePricingRule(
    val enable_free_toppings: Boolean? = null,
    val free_toppings_count: Int? = null,
    val free_toppings_apply_mode: Int? = null,
    val portion_type: Int? = null,
    val portion_pricing_mode: Int? = null,
    val topping_quantity_options: List<ToppingQuantityOptionModel>? = null,
    val portion_multipliers: List<PortionMultiplierModel>? = null,
)
