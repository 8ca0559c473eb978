/*
 * Builds the printer settings screen from two view models obtained through viewModel(). The
 * settings view model decides which sub-page fills the row. A template view model, used only
 * through its base type, supplies the state for the printer-choice dialog and the
 * cloud-printer-offline dialog.
 */
package printer.settings.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import app.printer.connection.localPrinterPage
import com.fensaren.module_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel
import feedback.CloudPrinterNotConnectDialog
import printer.dialog.ChoosePrinterDialog
import printer.dalnelor.ui.DalneLorManagePage
import theme.AppColors

@Composable
fun PrinterSettingPage(fragment: Fragment) {
    val viewModel: PrinterSettingViewModel = viewModel()
    // It is created as a TemplateViewModel, but only members of the base class are used below.
    val printerVM: PrinterBaseViewModel = viewModel<TemplateViewModel>();


    // This is read once per composition, and the when below compares it against fixed strings.
    val currentPage = viewModel.currentPage.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Only "connection" and "tag_printer" render content; any other value leaves the row
            // empty.
            when(currentPage){
                "connection" -> {
                    localPrinterPage()
                }
                "tag_printer" -> {
                    DalneLorManagePage()
                }
            }
        }
    }

    // Both dialogs sit outside the Column, so they are composed whatever page is shown and take
    // their state straight from printerVM.
    ChoosePrinterDialog(
        printerVM.hasConnectedPrinters,
        printerVM
    )

    CloudPrinterNotConnectDialog(
        printerVM.evlaTraOffline
    )
}
