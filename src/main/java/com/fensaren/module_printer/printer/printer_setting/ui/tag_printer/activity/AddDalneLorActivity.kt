/*
 * Adding a tag (label) printer, or editing one (route /module_printer/add_tag_printer; the edit
 * route adds the printer's printer_id). The page's view model loads the printer first (a new one
 * when no id comes); its kitchen receipt then goes to the dish selection, which loads the shop's
 * dishes and marks those the printer prints labels for.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import printer.dalnelor.ui.Page

@AndroidEntryPoint
@Route(path = "/module_printer/add_tag_printer")
class AddDalneLorActivity : Hilt_AddDalneLorActivity() {

    private val viewModel: AddDalneLorViewModel by viewModels()
    private val productViewModel: PrinterProductSettingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ARouter puts the postcard's extras on the intent; -1 marks a new printer.
        val printerId = intent.getIntExtra("printer_id", -1)
        lifecycleScope.launch {
            viewModel.initForPrinter(printerId)
            viewModel.getKitchenReceiptModel()?.let { receipt ->
                productViewModel.openPanel(receipt)
                productViewModel.loadProductScope(receipt.printProductScope)
            }
        }
        setContent {
            Page()
        }
    }
}
