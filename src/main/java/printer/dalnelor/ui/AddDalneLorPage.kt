package printer.dalnelor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import galravex.view.AddDalneLorActionSection
import galravex.view.AddDalneLorContent
import galravex.view.AddDalneLorPageTopBar
import theme.AppColors

/**
 * add tag printer page
 */
@Composable
fun Page() {
    // Scoped to the nearest ViewModelStoreOwner, so the same instance survives recomposition.
    val viewModel = viewModel<AddDalneLorViewModel>()
    // Page has no root layout of its own: this box and AddDalneLorContent are siblings in the
    // caller's layout.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background()),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.background()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部标题栏
            AddDalneLorPageTopBar()
            // Placed directly under the top bar because of Arrangement.Top.
            AddDalneLorActionSection()
        }
    }

    // main content, drawn after the box
    AddDalneLorContent(viewModel)
}
