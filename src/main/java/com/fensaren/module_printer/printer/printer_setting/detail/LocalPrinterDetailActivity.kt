/*
 * Reads routing parameters that describe a printer, passes them to SettingDetailViewModel, then
 * shows the Compose UI. The annotated fields keep their initializers unless injection replaces
 * them, so a missing resolution falls back to "180dpi" and 384f, and a missing setting type falls
 * back to 2, which selects PRINTER_SETTINGS. onCreate registers the view model as a lifecycle
 * observer, sets the printer up once and then shows the printer setting detail page.
 */
package com.fensaren.module_printer.printer.printer_setting.detail

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import com.therouter.router.Autowired
import settingdetail.PrinterSettingDetailPage

class LocalPrinterDetailActivity : Hilt_LocalPrinterDetailActivity() {

    @Autowired(name = "printer_device_sn")
    var deviceSn: String = ""

    @Autowired(name = "preference_key_device_name")
    var deviceName: String = ""

    @Autowired(name = "printer_type")
    var printerType: String = ""

    @Autowired(name = "printer_brand")
    var printerBrand: String = ""

    @Autowired(name = "printer_mode")
    var printerMode: String = ""

    @Autowired(name = "printer_resolution")
    var printerResolution: String = "180dpi"

    @Autowired(name = "printer_manually_resolution")
    var printerManuallyResolution: Float = 384f

    @Autowired(name = "printer_is_manually_resolution")
    var isManuallyResolution: Boolean = false

    @Autowired(name = "printer_width")
    var printerWidth: Int = 0

    @Autowired(name = "printer_setting_type")
    var settingTypeValue: Int = 2

    private val settingDetailViewModel by viewModels<SettingDetailViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before setupPrinter, so the view model receives this activity's lifecycle
        // events from this point on.
        lifecycle.addObserver(settingDetailViewModel)

        // The arguments are positional, so their order must match setupPrinter's parameter list;
        // note that width comes between type and brand.
        settingDetailViewModel.setupPrinter(
            // 1 opens the screen for adding a printer, anything else edits its settings
            if (settingTypeValue == 1) {
                SettingType.ADD_PRINTER
            } else {
                SettingType.PRINTER_SETTINGS
            },
            deviceSn,
            deviceName,
            printerType,
            printerWidth,
            printerBrand,
            printerMode,
            printerResolution,
            isManuallyResolution,
            printerManuallyResolution
        )

        setContent {
            PrinterSettingDetailPage()
        }
    }
}
