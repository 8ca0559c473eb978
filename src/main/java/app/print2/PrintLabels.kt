/*
 * Translates fixed code strings into localized print labels from string resources; "in-store" and
 * "dine_in" share one label and any other string is returned unchanged.
 */
package app.print2

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

fun String.toPrintLabel(): String {
    return when (this) {
        "bar_tab" -> StringUtils.getString(R.string.bar_tab_bar_tab)
        "self_pick_up" -> StringUtils.getString(R.string.print_self_pick_up)
        "take-away" -> StringUtils.getString(R.string.print_takeaway)
        "in-store", "dine_in" -> StringUtils.getString(R.string.print_dine_in)
        "merchant-delivered" -> StringUtils.getString(R.string.print_delivery)
        else -> this
    }
}
