/*
 * Shows a label beside a dropdown that lets the user pick one account from userList and stores it
 * in the caller's selectedType state. Toggling the menu asks CashBoxViewModel to fetch the clerk
 * list while userList is still empty. Picking an entry stores it, closes the menu and calls
 * refreshParamsAndRequest. The open or closed state lives inside this composable, while the caller
 * owns the selection and the list.
 */
package cashbox.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.cash_box.model.AccountsModel
import com.fensaren.module_home.cash_box.CashBoxViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FilterUserView(type: String, selectedType: MutableState<AccountsModel?>, userList: List<AccountsModel>) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
    ) {
        Text(
            text = type,
            style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Remembered so the open or closed state survives recomposition; the box, the field and
        // the menu all read this one value.
        val expanded = remember { mutableStateOf(false) }
        // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so other
        // composables in that scope share it.
        val model: CashBoxViewModel = viewModel()
        // The callback ignores the value it is given and just flips the flag, so the fetch below
        // also runs on closing if the list is still empty.
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = {
                expanded.value = !expanded.value
                // Load the user list when it has not been fetched yet
                if (userList.isEmpty()) model.getClerkList()
            }
        ) {
            // Shows the selected account's nickname, or an empty string when nothing is selected
            // yet.
            FilterItemView(
                expanded.value,
                selectedType.value?.nickname ?: "",
                expanded.value,
            )
            // The height cap keeps a long account list from growing past 260dp.
            CommonDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.heightIn(max = 260.dp)
            ) {
                // The index is kept only to decide which rows get a divider.
                userList.forEachIndexed { index, itemModel ->
                    DropdownMenuItem(
                        onClick = {
                            selectedType.value = itemModel
                            expanded.value = false
                            model.refreshParamsAndRequest()
                        },
                        modifier = Modifier
                            .height(40.dp)
                            .exposedDropdownSize(),
                        contentPadding = PaddingValues(horizontal = 12.dp)
                    ) {
                        // The Box fills the 40dp row, so the name sits at the vertical centre on
                        // the start side and the divider lies on the bottom edge.
                        Box(modifier = Modifier.fillMaxSize()) {
                            Text(
                                text = itemModel.nickname.orEmpty(),
                                modifier = Modifier.align(Alignment.CenterStart),
                                style = AppTypography.body().copy(
                                    color = if (selectedType.value == itemModel) {
                                        AppColors2.accent()
                                    } else {
                                        AppColors2.textPrimary()
                                    }
                                ),
                            )
                            // The last row gets no divider; with 3 accounts, only rows 0 and 1 get
                            // one.
                            if (index != userList.size - 1) {
                                CommonDivider(
                                    modifier = Modifier.align(Alignment.BottomCenter),
                                    color = AppColors2.dividerColor()
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
