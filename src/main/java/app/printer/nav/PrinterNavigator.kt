/*
 * Opens printer-module pages by route path through Router postcards, passing printer settings as
 * typed extras. printerPageFragment only builds and returns the fragment; every other method
 * navigates. The two setting-detail methods share a route and keys. openSettingDetail sends empty
 * serial, name and brand with fixed mode and resolution, while openPrinterSettingDetail sends the
 * caller's values plus the manual-resolution pair.
 */
package app.printer.nav

import androidx.fragment.app.Fragment
import app.router.Router
import com.fensaren.module_printer.printer.constant.SettingType

object PrinterNavigator {

    /**
     * Builds (does NOT push) the printer page fragment so a parent can embed it.
     */
    fun printerPageFragment(printMode: Int = 0): Fragment {
        // The cast throws if the route yields null or something other than a Fragment.
        return Router.buildPostcard("/module_printer/printer_page")
            .withInt("print_mode", printMode)
            .navigation() as Fragment
    }

    fun openSettingDetail(
        settingType: SettingType,
        printerType: String,
        printerWidth: Int,
    ) {
        // The extra's key and value both come from settingType, so each setting type arrives under
        // its own key.
        Router.buildPostcard("/module_printer/setting_detail")
            .withInt(settingType.key, settingType.type)
            .withString("printer_device_sn", "")
            .withString("preference_key_device_name", "")
            .withString("printer_type", printerType)
            .withInt("printer_width", printerWidth)
            .withString("printer_brand", "")
            .withString("printer_mode", "text")
            .withString("printer_resolution", "180dpi")
            .navigation()
    }

    /**
     * Navigates to the add-tag-printer route with no extras and returns the router's result
     * untyped.
     */
    fun getAddDalneLorPath(): Any? {
        return Router.navigate("/module_printer/add_tag_printer")
    }

    /**
     * Push the add-tag-printer page.
     */
    fun openAddDalneLor(printerId: Int, printerWidth: Int) {
        // Same route as getAddDalneLorPath, with the printer id and width added as extras.
        Router.buildPostcard("/module_printer/add_tag_printer")
            .withInt("printer_id", printerId)
            .withInt("printer_width", printerWidth)
            .navigation()
    }

    /**
     * Push the `setting_detail` route with the full set of per-printer config keys.
     */
    fun openPrinterSettingDetail(
        settingType: SettingType,
        sn: String,
        printerName: String,
        printerType: String,
        printerWidth: Int,
        printBrand: String,
        printMode: String,
        resolution: String?,
        isManuallyResolution: Boolean,
        manuallyResolution: Float,
    ) {
        // The setting-type extra takes its key and value from settingType. A null
        // resolution is passed through unchanged.
        Router.buildPostcard("/module_printer/setting_detail")
            .withInt(settingType.key, settingType.type)
            .withString("printer_device_sn", sn)
            .withString("preference_key_device_name", printerName)
            .withString("printer_type", printerType)
            .withInt("printer_width", printerWidth)
            .withString("printer_brand", printBrand)
            .withString("printer_mode", printMode)
            .withString("printer_resolution", resolution)
            .withBoolean("printer_is_manually_resolution", isManuallyResolution)
            .withFloat("printer_manually_resolution", manuallyResolution)
            .navigation()
    }
}
