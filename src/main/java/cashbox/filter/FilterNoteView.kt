/*
 * Renders a labeled filter whose dropdown lists cash note type keys and writes the chosen key into
 * state owned by the caller. typeLabel turns each key into the row's localized text.
 * ShowFilterNote keeps the menu's open flag locally. When a row is picked, it stores the key,
 * closes the menu and then asks CashBoxViewModel to refresh. Rows for pay_in and pay_out are
 * disabled and shown in header style, and dividers separate the other rows.
 */
package cashbox.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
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
import app.common.util.StringResourceUtils
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import androidx.compose.material.DropdownMenu
import ui.common.CommonDashDivider

// Maps a note type key to its localized label; unknown keys are returned unchanged.
fun typeLabel(type: String): String = when (type) {
    "pay_in" -> StringResourceUtils.getString2(R.string.shift_cash_pay_in)
    "pay_out" -> StringResourceUtils.getString2(R.string.shift_cash_pay_out)
    "routine_deposit" -> StringResourceUtils.getString2(R.string.common_notes_routine_deposit)
    "pay_out_others_reason" -> StringResourceUtils.getString2(R.string.common_notes_other)
    "pay_in_others_reason" -> StringResourceUtils.getString2(R.string.common_notes_other)
    "add_change" -> StringResourceUtils.getString2(R.string.common_notes_add_change)
    "buy_inventory" -> StringResourceUtils.getString2(R.string.common_notes_buy_inventory)
    "cash_withdrawal" -> StringResourceUtils.getString2(R.string.common_notes_cash_withdrawal)
    else -> type
}
/**
 * The caller owns selectedType, so the chosen key outlives this composable. type is the plain
 * label shown before the dropdown, and typeList holds raw keys, not labels.
 */
@ExperimentalMaterialApi
@Composable
fun ShowFilterNote(
    type: String,
    selectedType: MutableState<String>,
    typeList: List<String>,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = type,
            style = AppTypography.bodyText().copy(
                color = AppColors2.textPrimary(),
            ),
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The open flag starts false and is remembered only while this call stays in the
        // composition.
        val showMenu = remember { mutableStateOf(false) }
        // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this is the
        // same CashBoxViewModel that other composables under that owner receive.
        val viewModel = viewModel<CashBoxViewModel>()

        // onExpandedChange flips the flag, so tapping the anchor alternately opens and closes the
        // menu.
        ExposedDropdownMenuBox(
            expanded = showMenu.value,
            onExpandedChange = { showMenu.value = !showMenu.value }
        ) {
            FilterItemView(
                showMenu.value,
                selectedType.value,
                showMenu.value
            )
            // The menu height is capped at 260dp, so with 38dp rows about six rows fit before the
            // rest must be scrolled into view.
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = { showMenu.value = false },
                modifier = Modifier
                    .heightIn(max = 260.dp)
            ) {
                // Clicking a row stores its key, closes the menu and then calls
                // refreshParamsAndRequest, in that order. The pay_in and pay_out rows are
                // disabled, so they can never be selected and serve as group headings. index is
                // used only to keep the divider off the last row.
                typeList.forEachIndexed { index, item ->
                    DropdownMenuItem(
                        onClick = {
                            selectedType.value = item
                            showMenu.value = false
                            viewModel.refreshParamsAndRequest()
                        },
                        contentPadding = PaddingValues(horizontal = 12.dp),
                        modifier = Modifier
                            .height(38.dp)
                            .exposedDropdownSize(),
                        enabled = !(item == "pay_in" || item == "pay_out")
                    ) {
                        // The Box fills the 38dp row so the label can sit centered vertically
                        // while the divider is pinned to the bottom edge.
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Heading rows always use header style. Other rows switch to the
                            // selected color only when their key equals selectedType, so picking
                            // add_change recolors just that row.
                            Text(
                                text = typeLabel(item),
                                modifier = Modifier.align(Alignment.CenterStart),
                                style = if (item == "pay_in" || item == "pay_out") {
                                    AppTypography.headerText().copy(
                                        color = AppColors2.textHeader()
                                    )
                                } else {
                                    AppTypography.bodyText().copy(
                                        color = if (selectedType.value == item) {
                                            AppColors2.textSelected()
                                        } else {
                                            AppColors2.textPrimary()
                                        }
                                    )
                                }
                            )
                            // For [pay_in, add_change, pay_in_others_reason, pay_out,
                            // cash_withdrawal], pay_in, add_change and pay_out get solid lines,
                            // pay_in_others_reason gets a dashed one, and cash_withdrawal, being
                            // last, gets none.
                            if (item == "pay_in_others_reason") {
                                CommonDashDivider(
                                    modifier = Modifier.align(Alignment.BottomCenter),
                                    color = AppColors2.divider()
                                )
                            } else if (index != typeList.size - 1) {
                                CommonDivider(
                                    modifier = Modifier.align(Alignment.BottomCenter),
                                    color = AppColors2.divider()
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
