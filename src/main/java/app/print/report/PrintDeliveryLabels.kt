/*
 * Maps the two known delivery method codes to localized print labels and returns any other code
 * unchanged, so unknown methods still print as their raw text.
 */
package app.print.report

import app.utils.ResourceHelper
import com.fensaren.module_data.R

object PrintDeliveryLabels {
    fun deliveryLabel(deliveryMethod: String): String {
        return when (deliveryMethod) {
            "self_pick_up" -> ResourceHelper.getString(R.string.print_self_pick_up)
            "platform_delivery" -> ResourceHelper.getString(R.string.print_delivery)
            else -> deliveryMethod
        }
    }
}
