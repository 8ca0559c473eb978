/*
 * Holds one composable content lambda that renders a titled kitchen receipt settings section with
 * a scrolling settings view, padded to clear the bottom inset supplied by the caller.
 */
package printer.select.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.module_printer.R
import theme.AppColors2
import theme.AppTypography

internal object KitchenReceiptSettingsSingletons {
    /**
     * Only the bottom of innerPadding is applied, so any top or side padding the caller passes is
     * not used here.
     */
    val kitchenReceiptSettingsContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Column(
            modifier = Modifier.padding(bottom = innerPadding.calculateBottomPadding())
        ) {
            Text(
                text = stringResource(R.string.print_kitchen_receipt_settings),
                style = AppTypography.titleTextStyle().copy(color = AppColors2.titleTextColor())
            )
            // Only this inner column scrolls, so the title above stays in place while the settings
            // content moves beneath it.
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                KitchenReceiptSettingsViews.KitchenReceiptSettingsContentView()
            }
        }
    }
}
