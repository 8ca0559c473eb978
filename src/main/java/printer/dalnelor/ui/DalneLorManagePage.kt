/*
 * Shows the tag printer management screen as a title bar above one content area. The title bar
 * gets the same mutable tab index that the `when` block reads, so when the bar changes the index,
 * the content below switches on the next recomposition. Index 0 shows the printer list and index 1
 * shows the auto-print settings.
 */
package printer.dalnelor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.printer.connection.printerTitleBar
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page.DalneLorListPage
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorManageViewModel

@Composable
fun DalneLorManagePage() {
    // The view model is scoped to the current ViewModelStoreOwner. If no owner is provided,
    // composing fails at once with an error.
    val viewModel: DalneLorManageViewModel =
        viewModel(viewModelStoreOwner = LocalViewModelStoreOwner.current ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"))
    // Because this uses remember rather than rememberSaveable, the selected tab returns to 0 after
    // a configuration change.
    val page = remember { mutableStateOf(0) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        printerTitleBar(currentTab = page)
        // Any index other than 0 or 1 shows only the title bar.
        when(page.value) {
            0 -> DalneLorListPage()
            1 -> DalneLorAutoPrintSettingView()
        }
    }
}
