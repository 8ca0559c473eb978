/*
 * Shows a text label next to an exposed dropdown that lists the given strings and writes the
 * chosen one into the caller's selectedType state. Picking an item first tells the
 * CashBoxViewModel about the option, then updates the shared state, closes the menu, and finally
 * asks the view model to refresh its parameters and request again.
 */
package cashbox.filter

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.cash_box.CashBoxViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

/**
 * The opt-in is needed because ExposedDropdownMenuBox and exposedDropdownSize are experimental
 * Material APIs.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FilterTypeView(type: String, selectedType: MutableState<String>, typeList: List<String>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = type,
            style = AppTypography.bodyStyle().copy(color = AppColors2.text())
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The open/closed flag is remembered across recompositions, so the menu starts closed and
        // stays in whatever state the last click left it.
        val expanded = remember { mutableStateOf(false) }
        // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every
        // caller under that owner shares the same CashBoxViewModel.
        val model = viewModel<CashBoxViewModel>()
        // Each tap on the anchor flips the flag, so one tap opens the menu and the next tap closes
        // it.
        ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = !expanded.value }) {
            FilterItemView(expanded.value, selectedType.value, expanded.value)
            // Height is capped at 260dp, so with 40dp rows six items (240dp) fit and a seventh
            // goes past the cap.
            CommonDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.heightIn(max = 260.dp)
            ) {
                typeList.forEachIndexed { index, s ->
                    DropdownMenuItem(
                        onClick = {
                            model.onSelectedOptionChanged(s)
                            selectedType.value = s
                            expanded.value = false
                            model.refreshParamsAndRequest()
                        },
                        modifier = Modifier
                            .height(40.dp)
                            .exposedDropdownSize(),
                        contentPadding = PaddingValues(horizontal = 12.dp)
                    ) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            // The row is highlighted when its raw string equals the current
                            // selection, so duplicate entries in typeList are all highlighted
                            // together.
                            Text(
                                text = typeLabel(s),
                                modifier = Modifier.align(Alignment.CenterStart),
                                style = AppTypography.bodyStyle()
                                    .copy(color = if (selectedType.value == s) AppColors2.textSelected() else AppColors2.text()),
                            )
                            // Separator below every item except the last one
                            if (index != typeList.size - 1) {
                                // With three items, indices 0 and 1 get a divider and index 2 does
                                // not.
                                CommonDivider(modifier = Modifier.align(Alignment.BottomCenter), color = AppColors2.divider())
                            }
                        }
                    }
                }
            }
        }
    }
}
