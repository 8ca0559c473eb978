/*
 * Shows a dialog for choosing which shift report sections to print, then hands the chosen keys to
 * the shift view model. When the dialog content is first composed, it reads a JSON list of keys
 * from preferences. If that list is missing, unreadable or empty, it uses a default set of seven
 * keys and saves it back. The selection lives in a snapshot state list that TypeItemView rows
 * toggle. The Print button closes the dialog and calls printShift with that list and shiftDate,
 * and typeTitle turns each key into its on-screen label.
 */
package app.schedule.filter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import preference.PreferenceStore
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.common.util.StringResourceUtils
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog

@Composable
fun PrintTypeDialog(isShow: MutableState<Boolean>) {
    CommonCloseableDialog(
        showDialog = isShow.value,
        onDismissRequest = {
            isShow.value = false
        }
    ) {
        val viewModel: ShiftViewModel = viewModel()
        // This instance supplies the option keys (hiddenTips), the shiftDate and the printShift
        // call. viewModel() with the same type and default key resolves to one instance per
        // ViewModelStoreOwner.
        val shiftViewModel: ShiftViewModel = viewModel()
        // Despite its name, this is an observable list of selected keys, so changes to it
        // recompose the checkboxes and the button state. remember keeps it across recompositions.
        val hashSetOf = remember { mutableStateListOf<String>() }
        // The Unit key makes this load run once each time this content enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            var list: List<String>? = emptyList()
            val json = PreferenceStore.get(
                Utils.getApp(),
                "preference_key_print_shift_type",
                ""
            )
            // The empty-string default means nothing is stored yet, so parsing is skipped and list
            // stays empty.
            if (!StringUtils.isEmpty(json)) {
                try {
                    list = GsonUtils.fromJson(json, List::class.java) as List<String>?
                } catch (e: Exception) {
                    // Unreadable stored data falls back to the defaults below
                }
            }
            // The list is cleared before refilling so that running the effect again cannot append
            // a second copy of the keys.
            hashSetOf.clear()
            // A stored "[]" counts the same as no data. For example, a saved empty selection
            // reopens with all seven default keys checked.
            if (list.isNullOrEmpty()) {
                // default
                hashSetOf.addAll(
                    listOf(
                        "summary",
                        "tips",
                        "transactions",
                        "cash_drawer",
                        "payment",
                        "credit_card_report",
                        "refund"
                    )
                )
                // Saving the defaults means the next load finds a non-empty list and takes the
                // else branch.
                PreferenceStore.put(
                    Utils.getApp(),
                    "preference_key_print_shift_type",
                    GsonUtils.toJson(hashSetOf)
                )
            } else {
                hashSetOf.addAll(list)
            }
        }

        Column(
            modifier = Modifier
                .width(398.dp)
                .wrapContentHeight()
                .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(id = R.string.common_print),
                style = AppTypography.title().copy(color = AppColors2.textPrimary())
            )
            Spacer(modifier = Modifier.height(24.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Rows come only from hiddenTips. A stored key that is not in hiddenTips stays
                // selected without a visible row and is still passed to printShift.
                repeat(shiftViewModel.hiddenTips.size) {
                    TypeItemView(shiftViewModel.hiddenTips[it], hashSetOf.contains(shiftViewModel.hiddenTips[it])) {
                        // Keys are toggled: added only when absent, so toggling alone never
                        // creates duplicates.
                        if (hashSetOf.contains(it)) {
                            hashSetOf.remove(it)
                        } else {
                            hashSetOf.add(it)
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // Printing stays disabled until at least one key is selected.
            ActionButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(id = R.string.common_print),
                enabled = hashSetOf.isNotEmpty()
            ) {
                // The dialog is hidden before the print request is issued. The selection list is
                // passed as it is, without a copy.
                isShow.value = false
                shiftViewModel.printShift(hashSetOf, shiftViewModel.shiftDate)
            }
        }

    }
}

/**
 * Draws one 18dp checkbox with its label. When checked, the box is filled with the primary colour
 * and overlaid with the check image. Only the box responds to clicks, not the label. It reports
 * its own key through onClick and leaves the new checked state to the caller.
 */
@Composable
fun TypeItemView(type: String, checked: Boolean, onClick: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .size(18.dp)
                .border(1.dp, if (checked) AppColors2.primary() else AppColors2.borderGray(), AppShapes.small())
                .background(if (checked) AppColors2.primary() else Color.White, AppShapes.small())
                .clickableNoIndication {
                    onClick.invoke(type)
                },
            contentAlignment = Alignment.TopStart
        ) {
            if (checked) {
                Image(
                    painter = painterResource(id = R.drawable.ic_common_white_select),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
        Text(
            text = typeTitle(type),
            style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )
    }
}

/**
 * Maps a section key to a localized label through StringResourceUtils. Keys without a case, such
 * as one added in hiddenTips, show as the raw key, and null shows as an empty string.
 * "sold_product" and "refunded_product" have labels but are not in the default set.
 */
fun typeTitle(type: String?): String {
    return when (type) {
        "tips" -> {
            StringResourceUtils.getString2(R.string.tips_xiaofei)
        }

        "sold_product" -> {
            StringResourceUtils.getString2(R.string.shift_op_product_category_sale_report)
        }

        "refunded_product" -> {
            StringResourceUtils.getString2(R.string.shift_products_refund_report)
        }

        "credit_card_report" -> {
            StringResourceUtils.getString2(R.string.shift_op_credit_card_report)
        }

        "cash_drawer" -> {
            StringResourceUtils.getString2(R.string.print_cash_drawer_report)
        }

        "transactions" -> {
            StringResourceUtils.getString2(R.string.print_transactions)
        }

        "summary" -> {
            StringResourceUtils.getString2(R.string.print_summary)
        }

        "payment" -> {
            StringResourceUtils.getString2(R.string.print_payment_report)
        }

        "refund" -> {
            StringResourceUtils.getString2(R.string.print_refund_report)
        }

        else -> type ?: ""
    }
}
