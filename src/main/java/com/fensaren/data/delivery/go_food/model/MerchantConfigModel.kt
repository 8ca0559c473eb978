/*
 * The merchant's configuration: its uuid and the order acceptance mode options, one of them
 * selected (such as "Manual").
 */
package com.fensaren.data.delivery.go_food.model

class MerchantConfigModel : DralaRelBaseModel<Any>() {
    var uuid: String? = null
    var acceptance_mode: AcceptanceModeModel? = null
}

data class AcceptanceModeModel(
    var options: List<AcceptanceModeOption>? = null,
)

data class AcceptanceModeOption(
    var title: String = "",
    var selected: Boolean = false,
)
