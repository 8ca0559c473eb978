/*
 * Because the class is sealed, a when over these rows can cover every case with no else branch. A
 * StepSection keeps its builder step with that step's items, while MergedToppings carries items
 * with no step.
 */
package com.fensaren.module_order.common.model

import com.fensaren.export_db.entity.PizzaBuilderStep
import com.fensaren.export_db.entity.PizzaBuilderStepItem

/**
 * 规格展示项：按步骤分组（[StepSection]）或合并展示子项（[MergedToppings]）。
 */
sealed class PizzaSpecDisplayItem {
    data class StepSection(
        val step: PizzaBuilderStep,
        val items: List<PizzaBuilderStepItem>,
    ) : PizzaSpecDisplayItem()

    data class MergedToppings(
        val items: List<PizzaBuilderStepItem>,
    ) : PizzaSpecDisplayItem()
}
