/*
 * One item of a pizza builder step: a size group (group_type 1), an extra option (2) or a topping
 * group (3), and its place in the step (sort).
 */
package com.fensaren.export_db.entity

data class PizzaBuilderStepItem(
    val group_type: Int? = null,
    val size_group: PizzaSizeGroup? = null,
    val extra_option: ExtraModel? = null,
    val topping: ExtraModel? = null,
    val sort: Int? = null,
)
