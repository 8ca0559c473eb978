package label

import app.utils.ResourceHelper
import com.fensaren.calrilio.R

/**
 * The label shown for a printer's connection type (PrinterEntity.printer_type).
 */
object PrinterTypeLabels {

    /** "bluetooth", "lan" and "usb" get their connection-method names; any other type is shown as given. */
    fun displayName(printerType: String?): String {
        return when (printerType) {
            "bluetooth" -> ResourceHelper.getString(R.string.printer_connect_method_bluetooth)
            "lan" -> ResourceHelper.getString(R.string.printer_connect_method_lan)
            "usb" -> ResourceHelper.getString(R.string.printer_connect_type_usb)
            else -> printerType.orEmpty()
        }
    }
}
