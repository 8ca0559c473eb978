/*
 * Draws the 52dp white top bar of the printer page, with a back arrow, a title and action buttons.
 * It reads AddDalneLorViewModel and picks one of two layouts from isNewPrinter(). A new printer
 * gets the add title and only Save. An existing one gets the settings title plus Delete and Test.
 * Every button only forwards its click to the view model or the host Activity.
 */
package galravex.view

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import theme.AppColors
import theme.AppTypography
import ui.common.ActionButton
import ui.ColoredActionButton

@Composable
fun AddDalneLorPageTopBar() {
    val context = LocalContext.current
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner and creates it on
    // first use, so this bar shares state with other composables that ask that owner for the same
    // type.
    val viewModel: AddDalneLorViewModel = viewModel()
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .height(52.dp)
            .background(Color.White),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Tapping the back arrow casts the composition context to Activity and finishes it, so
        // this bar must be hosted in an Activity, or the cast throws.
        Image(
            painter = painterResource(R.drawable.ic_common_arrow_back),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, end = 8.dp)
                .size(18.dp).clickableNoIndication {
                    (context as Activity).finish()
                }
        )

        // The title and the extra buttons depend on whether a new printer is being added
        if (viewModel.isNewPrinter()) {
            // Modifier.weight(1f) makes the title take the remaining row width, which pushes the
            // buttons to the end edge.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.print_add_printer),
                color = AppColors.titleTextColor(),
                style = AppTypography.titleTextStyle()
            )
        } else {
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.print_printer_settings),
                color = AppColors.titleTextColor(),
                style = AppTypography.titleTextStyle()
            )
            // Delete only sets the flag from deleteDialogVisible() to true, and no deletion
            // happens in this click handler.
            ActionButton(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(132.dp),
                text = stringResource(R.string.common_delete),
                size = ButtonSize.Medium,
                onClick = {
                    viewModel.deleteDialogVisible().value = true
                }
            )
            // Test passes the click straight to printTestTag with no arguments.
            ActionButton(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(132.dp),
                text = stringResource(R.string.print_string_test),
                size = ButtonSize.Medium,
                onClick = {
                    viewModel.printTestTag(
                    )
                }
            )
        }

        // Save shows for new and existing printers alike and hands the current context to
        // validateAndSave.
        ColoredActionButton(
            modifier = Modifier
                .padding(end = 16.dp)
                .width(132.dp),
            text = stringResource(R.string.common_save),
            size = ButtonSize.Medium,
            onClick = {
                viewModel.validateAndSave(context)
            }
        )
    }
}
