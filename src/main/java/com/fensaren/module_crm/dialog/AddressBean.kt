package com.fensaren.module_crm.dialog

/**
 * A delivery address's label as the address tag shows it: the label's category ([label]: 1 and 2
 * have their own colours, 3 and others share one) and its name.
 */
data class AddressBean(
    val label: Int = 0,
    val labelName: String? = null,
) {
    fun labelStringValue(): String = labelName.orEmpty()
}
