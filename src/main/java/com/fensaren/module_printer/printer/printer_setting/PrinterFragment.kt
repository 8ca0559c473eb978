/*
 * The printers page (route /module_printer/printer_page): the local printers (connection) or the
 * tag printers, chosen by the route's print_mode, with the template dialogs of PrinterSettingPage.
 * The page's view model watches the printer list for as long as this fragment lives.
 */
package com.fensaren.module_printer.printer.printer_setting

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import printer.settings.ui.PrinterSettingPage

@AndroidEntryPoint
@Route(path = "/module_printer/printer_page")
class PrinterFragment : Hilt_PrinterFragment() {

    /** The route's print_mode: 3 opens the tag printers, any other value the local printers. */
    var printMode: Int = 0

    private val viewModel: PrinterSettingViewModel by viewModels()

    override fun initData() {
        super.initData()
        // ARouter hands the route's extras to the fragment as its arguments.
        printMode = arguments?.getInt("print_mode", printMode) ?: printMode
        viewModel.setPage(if (printMode == TAG_PRINTER_MODE) "tag_printer" else "connection")
        lifecycle.addObserver(viewModel)
        viewModel.initialize()
    }

    @Composable
    override fun SetContent() {
        PrinterSettingPage(this)
    }

    companion object {
        const val TAG_PRINTER_MODE = 3
    }
}
