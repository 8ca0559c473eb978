package cashbox.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * The cash box page's top bar: the filters of [FilterBarView] and, at the end, the pay in and pay
 * out buttons, which open the page's pay in and pay out dialogs through the flags they read.
 */
@Composable
fun FilterBar() {
    // The same CashBoxViewModel as the page's, from the nearest ViewModelStoreOwner.
    val viewModel = viewModel<CashBoxViewModel>()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(Color.White)
            .padding(end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The buttons are measured first and the filters take the width left, so a narrow screen
        // never pushes the buttons off the bar.
        Box(modifier = Modifier.weight(1f)) {
            FilterBarView()
        }
        FilterBarButton(stringResource(R.string.shift_cash_pay_in)) { viewModel.getShowAddNoteDialog().value = true }
        FilterBarButton(stringResource(R.string.shift_cash_pay_out)) { viewModel.getShowDeleteDialog().value = true }
    }
}

@Composable
private fun FilterBarButton(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(32.dp)
            .background(AppColors2.buttonBackground(), AppShapes.button)
            .clickableNoIndication(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = AppTypography.button().copy(color = AppColors2.buttonTextColor())
        )
    }
}
