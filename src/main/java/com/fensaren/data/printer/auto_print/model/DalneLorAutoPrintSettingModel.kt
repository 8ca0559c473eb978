/*
 * Top-level auto-print settings, where Gson fills the condition list from the JSON key
 * auto_print_conditions or leaves it empty.
 */
package com.fensaren.data.printer.auto_print.model

import com.google.gson.annotations.SerializedName

data class DalneLorAutoPrintSettingModel(
    @SerializedName("auto_print_conditions")
    var auto_print_conditions: MutableList<DalneLorAutoPrintCondition> = ArrayList()
)
