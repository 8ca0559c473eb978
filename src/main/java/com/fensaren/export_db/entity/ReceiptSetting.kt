/*
 * One receipt a printer prints (its paper type, e.g. kitchen_delivery) and how many copies.
 */
package com.fensaren.export_db.entity

data class ReceiptSetting(
    var paper_type: String = "",
    var count: Int = 0,
)
