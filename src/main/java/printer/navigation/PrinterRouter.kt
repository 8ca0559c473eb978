/*
 * Opens printer-module screens by route path through ARouter (app.router.Router), passing
 * printer settings as typed extras, and builds the printer page Fragment. The settings and detail
 * entries both open setting_detail. The settings entry fills serial, name and brand with empty
 * strings and fixes mode to text and resolution to 180dpi. The detail entry instead carries caller
 * values plus the manual-resolution pair. Tag printer routes also share one path: the plain entry
 * navigates with no extras, while the edit entry adds id and width.
 */
package printer.navigation

import androidx.fragment.app.Fragment
import com.fensaren.module_printer.printer.constant.SettingType
import app.router.Router

/**
 * 打印机模块路由器
 *
 * 负责打印机相关的路由操作
 */
object PrinterRouter {

    /**
     * 进入打印机添加标签打印机
     */
    fun openAddDalneLor() {
        // No printer_id or printer_width extra is sent on this route.
        Router.navigate("/module_printer/add_tag_printer")
    }

    /**
     * 进入打印机设置页面
     */
    fun openPrinterSettings(
        settingType: SettingType,
        printerType: String,
        printerWidth: Int
    ) {
        // The first extra's key comes from settingType.key rather than a fixed string, so the
        // receiving screen must read it under that same key.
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
     * 进入打印机详情
     */
    fun openPrinterDetail(
        settingType: SettingType,
        sn: String,
        printerName: String,
        printerType: String,
        printerWidth: Int,
        printBrand: String,
        printMode: String,
        printerResolution: String?,
        isManuallyResolution: Boolean,
        manuallyResolution: Float
    ) {
        // printerResolution is nullable and is passed through unchanged. Only this entry sends the
        // two manual-resolution extras.
        Router.buildPostcard("/module_printer/setting_detail")
                .withInt(settingType.key, settingType.type)
                .withString("printer_device_sn", sn)
                .withString("preference_key_device_name", printerName)
                .withString("printer_type", printerType)
                .withInt("printer_width", printerWidth)
                .withString("printer_brand", printBrand)
                .withString("printer_mode", printMode)
                .withString("printer_resolution", printerResolution)
                .withBoolean("printer_is_manually_resolution", isManuallyResolution)
                .withFloat("printer_manually_resolution", manuallyResolution)
                .navigation()
    }

    /**
     * 标签打印机添加或编辑
     */
    fun openDalneLorEdit(
        printerId: Int,
        printerWidth: Int
    ) {
        Router.buildPostcard("/module_printer/add_tag_printer")
                .withInt("printer_id", printerId)
                .withInt("printer_width", printerWidth)
                .navigation()
    }

    /**
     * 获取打印机主页Fragment
     */
    fun getPrinterPageFragment(printMode: Int = 0): Fragment {
        // A null result from the navigation is turned into a RuntimeException naming the path, so
        // callers get either a Fragment or an exception.
        return Router.buildPostcard("/module_printer/printer_page")
            .withInt("print_mode", printMode)
            .navigation() as? Fragment
            ?: throw RuntimeException("fragment path /module_printer/printer_page not found")
    }
}
