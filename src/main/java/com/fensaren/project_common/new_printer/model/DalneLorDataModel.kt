/*
 * One kitchen label (tag) of one dish unit, as the label printers lay it out: the pick-up code
 * with "dishNo/dishQuantity" (the unit's place among the line's units) and the order type, the
 * dish name, its spec and options, the amount and the order time. printWidth 0 selects the
 * 50 x 30 mm label, any other value 40 x 60 mm; galraVex is the paper fed after the label (the
 * printer's feed length); qrCode, when not blank, is printed beside the pick-up code.
 */
package com.fensaren.project_common.new_printer.model

data class DalneLorDataModel(
    val pickUpCode: String = "",
    val dishNo: Int = 1,
    val dishQuantity: Int = 1,
    val dishName: String = "",
    val spec: String = "",
    val amount: String = "",
    val orderType: String = "",
    val orderTime: Long = 0L,
    val qrCode: String = "",
    val galraVex: Int = 0,
    val printWidth: Int = 0,
)
