/*
 * A printer's settings, or adding a printer (route /module_printer/setting_detail, which
 * PrinterNavigator and PrinterRouter open). The postcard's extras describe the printer; they go to
 * SettingDetailViewModel.setupPrinter, which the page then edits and saves. A missing resolution
 * falls back to "180dpi", a missing manual width to 384 and a missing setting type to editing.
 */
package com.fensaren.module_printer.printer.printer_setting.detail

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import settingdetail.PrinterSettingDetailPage

@AndroidEntryPoint
@Route(path = "/module_printer/setting_detail")
class PrinterSettingDetailActivity : Hilt_PrinterSettingDetailActivity() {

    private val settingDetailViewModel by viewModels<SettingDetailViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops the LAN search with the screen.
        lifecycle.addObserver(settingDetailViewModel)

        // ARouter puts the postcard's extras on the intent.
        val extras = intent
        val settingType = if (extras.getIntExtra(SettingType.ADD_PRINTER.key, SettingType.PRINTER_SETTINGS.type) == SettingType.ADD_PRINTER.type) {
            SettingType.ADD_PRINTER
        } else {
            SettingType.PRINTER_SETTINGS
        }
        settingDetailViewModel.setupPrinter(
            settingType,
            extras.getStringExtra("printer_device_sn").orEmpty(),
            extras.getStringExtra("preference_key_device_name").orEmpty(),
            extras.getStringExtra("printer_type").orEmpty(),
            extras.getIntExtra("printer_width", 0),
            extras.getStringExtra("printer_brand").orEmpty(),
            extras.getStringExtra("printer_mode") ?: "text",
            extras.getStringExtra("printer_resolution") ?: "180dpi",
            extras.getBooleanExtra("printer_is_manually_resolution", false),
            extras.getFloatExtra("printer_manually_resolution", 384f),
        )

        setContent {
            PrinterSettingDetailPage()
        }
    }
}
