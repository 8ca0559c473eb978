/*
 * Renders a dropdown for choosing a Star printer connection type, backed by
 * SettingDetailViewModel. The closed field shows the display name of the view model's
 * starConnectType, or a generic select prompt while that value is empty. Its border color and
 * arrow icon follow the open state of the menu. The menu lists every entry of
 * connectTypeOptionsShort and highlights and check-marks the entry equal to the current value.
 * Picking an entry closes the menu, stores the raw label in starConnectType and then passes the
 * same label to startDorveNo.
 */
package printer.select.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import label.PrinterTypeLabels
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDropdownMenu

@ExperimentalMaterialApi
@SuppressLint("MissingPermission")
@Composable
fun StarSelectConnectTypeView() {
    // Open flag for the menu. remember keeps it across recompositions, but it is not saved state,
    // so the menu starts closed whenever this view re-enters composition.
    val showMenu = remember { mutableStateOf(false) }
    val owner = LocalViewModelStoreOwner.current
    // The view model is resolved from the nearest ViewModelStoreOwner with no key. Any composable
    // that uses the same owner therefore gets the same SettingDetailViewModel instance and sees
    // the same starConnectType. The owner's default creation extras are passed when it provides
    // them.
    val viewModel = if (owner != null) {
        viewModel<SettingDetailViewModel>(
            viewModelStoreOwner = owner,
            key = null,
            factory = null,
            extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty,
        )
    } else {
        // error throws IllegalStateException, so this view must be hosted where a
        // ViewModelStoreOwner is provided.
        error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    }
    // onExpandedChange toggles rather than setting true, so tapping the field while the menu is
    // open closes it.
    ExposedDropdownMenuBox(
        expanded = showMenu.value,
        onExpandedChange = { showMenu.value = !showMenu.value },
        modifier = Modifier.fillMaxWidth()
    ) {
        // Anchor field, 40dp tall. Its border switches to the primary color while the menu is
        // open.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(
                    width = 1.dp,
                    color = if (showMenu.value) AppColors2.primary() else AppColors2.outline(),
                    shape = AppShapes.shape()
                )
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // An empty value means nothing is chosen yet. The printer icon is shown only once
                // a type is set.
                if (viewModel.starConnectType.value.isNotEmpty()) {
                    Image(painter = painterResource(id = R.drawable.ic_black_printer),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp))
                }
                Text(
                    text = if (viewModel.starConnectType.value.isEmpty()) {
                        stringResource(id = R.string.common_select)
                    } else {
                        // typeName holds the raw type value, and PrinterTypeLabels maps it to
                        // display text.
                        PrinterTypeLabels.displayName(viewModel.starConnectType.value)
                    },
                    modifier = Modifier.width(263.dp),
                    style = if (viewModel.starPrinter.value != null) AppTypography.body().copy(color = AppColors2.onSurface()) else AppTypography.body().copy(color = AppColors2.onSurface())
                )
            }
            // The arrow points up and is blue while the menu is open, and points down and is black
            // while it is closed.
            Image(painter = painterResource(id = if (showMenu.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                contentDescription = null, modifier = Modifier.size(16.dp))
        }
        // The context is read here during composition because the onClick lambda below is not
        // composable and cannot read LocalContext itself.
        val context = LocalContext.current
        // exposedDropdownSize makes the menu as wide as the anchor field above.
        CommonDropdownMenu(
            expanded = showMenu.value,
            onDismissRequest = { showMenu.value = false },
            modifier = Modifier.fillMaxWidth().exposedDropdownSize(),
            iconRes = R.drawable.ic_drop_down_arrow_printer,
        ) {
            viewModel.connectTypeOptionsShort.forEach { label ->
                val itemModifier = Modifier.height(40.dp)
                // The click first closes the menu, then stores the label and then calls
                // startDorveNo with that same label. No comparison is made, so choosing the
                // already selected entry runs the call again.
                DropdownMenuItem(
                    onClick = {
                        showMenu.value = false
                        viewModel.starConnectType.value = label
                        viewModel.startDorveNo(context, label)
                    },
                    modifier = itemModifier.exposedDropdownSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp)
                    ) {
                    Box (modifier = Modifier.fillMaxSize()) {
                        Row(modifier = Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),verticalAlignment = Alignment.Top) {
                                Image(painter = painterResource(id = R.drawable.ic_black_printer),
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp))
                                // The entry shows the mapped display text, while the raw label is
                                // what gets stored on click.
                                Text(text = PrinterTypeLabels.displayName(label),
                                    style = AppTypography.body().copy(color = if (viewModel.starConnectType.value == label) AppColors2.primary() else AppColors2.onSurface())
                                )
                            }
                            // Selection is decided by equality between the stored value and this
                            // label. Only a value that exactly matches one of the options gets the
                            // tinted check mark and the primary text color.
                            if (viewModel.starConnectType.value == label) {
                                Image(painter = painterResource( id = R.drawable.ic_selected_printer),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp),
                                    colorFilter = ColorFilter.tint(AppColors2.primary()))
                            }
                        }
                    }
                }
            }
        }
    }
}
