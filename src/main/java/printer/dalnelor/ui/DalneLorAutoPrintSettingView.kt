/*
 * Shows the auto-print settings as a list of conditions, each with a label and one switch per
 * receipt toggle, over a bottom bar with cancel and save buttons. Every composable here asks
 * `viewModel()` for `DalneLorAutoPrintSettingViewModel`, so within one ViewModelStoreOwner they
 * share one instance and its `settingState`. The screen calls `refresh()` once when it enters
 * composition, then lists whatever that state holds. Each switch writes its value straight onto
 * the receipt toggle object. Cancel calls `reload()`, and save calls `saveSetting()`.
 */
package printer.dalnelor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.printer.auto_print.model.DalneLorAutoPrintCondition
import com.fensaren.data.printer.auto_print.model.DalneLorPrintReceiptToggle
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorAutoPrintSettingViewModel

import ui.common.DialogActionButtons
import ui.common.CommonDivider
import ui.common.switchButton
import theme.AppColors2
import theme.AppTypography
import app.common.util.StringResourceUtils

@Composable
private fun AutoPrintItemView(condition: DalneLorAutoPrintCondition) {
    // Each row has a fixed height of 64dp. The inner Row takes the space left after the divider,
    // through weight(1f), so the label and switches are centred above the divider.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 16.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label gets 59% of the row width and the switches get 41%. A long label wraps
            // inside its share rather than pushing the switches aside.
            Text(
                condition.name.getConditionLabel(),
                modifier = Modifier.weight(0.59f),
                style = AppTypography.body().copy(color = AppColors2.itemTitle()),
            )
            Row(
                modifier = Modifier.weight(0.41f),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // There is one switch per entry in `print_receipts`, in list order and spaced 12dp
                // apart. An empty list leaves the right-hand area blank.
                condition.print_receipts.forEach {
                    it.PrintReceiptBoxView()
                }
            }
        }
        CommonDivider(color = AppColors2.listDivider())
    }
}

@Composable
private fun DalneLorPrintReceiptToggle.PrintReceiptBoxView() {
    // This is the same view model instance the screen uses. Reading `settingState.value` here
    // makes this switch recompose, and its remembered state reset, when the model object is
    // replaced.
    val viewModel = viewModel<DalneLorAutoPrintSettingViewModel>()
    val autoPrintModel = viewModel.settingState.value
    // Switch state is rebuilt from the receipt whenever the model is reloaded
    val checkedState = remember(autoPrintModel) { mutableStateOf(is_open) }
    switchButton(
        switchValue = checkedState,
        onCheckedChange = {
            is_open = it
        },
    )
}

@Composable
private fun SettingBottomView() {
    val viewModel = viewModel<DalneLorAutoPrintSettingViewModel>()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp),
    ) {
        CommonDivider(color = AppColors2.bottomBarDivider())
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Cancel calls `reload()`, which replaces the model. Because the switches key their
            // remembered state on the model, they then rebuild from the reloaded `is_open` values.
            // Save calls `saveSetting()`.
            DialogActionButtons(
                modifier = Modifier.width(316.dp),
                cancelTextRes = R.string.setting_resume,
                textRes = R.string.common_save,
                onCancel = {
                    viewModel.reload()
                },
                onClick = {
                    viewModel.saveSetting()
                },
            )
        }
    }
}

@Composable
internal fun DalneLorAutoPrintSettingView() {
    val viewModel = viewModel<DalneLorAutoPrintSettingViewModel>()

    // With the constant key `Unit`, this effect runs `refresh()` once each time the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.refresh()
    }

    Column(
        modifier = Modifier
            .background(AppColors2.background())
            .padding(16.dp),
    ) {
        // The Scaffold places the bottom bar. The list's bottom padding comes from the Scaffold's
        // padding values, so the last condition row is not hidden behind the 72dp bottom bar.
        Scaffold(
            modifier = Modifier.fillMaxSize().background(Color.White),
            bottomBar = {
                SettingBottomView()
            },
            content = { paddingValues ->
                LazyColumn(
                    contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding()),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Shows zero rows while the model or its condition list is null. The default
                    // `DalneLorAutoPrintCondition` only covers either becoming null after the count was
                    // read.
                    items(viewModel.settingState.value?.auto_print_conditions?.size ?: 0) { index ->
                        AutoPrintItemView(
                            viewModel.settingState.value?.auto_print_conditions?.get(index) ?: DalneLorAutoPrintCondition()
                        )
                    }
                }
            }
        )
    }
}

// Maps a condition key to its display text; unknown keys are shown as they are
private fun String.getConditionLabel(): String {
    // The keys "new_order_coming" and "new_order_confirm" both map to the same `new_order_confirm`
    // string. A key such as "refund", which is not listed, is returned unchanged as its own label.
    return when (this) {
        "enable_tag_print" -> {
            StringResourceUtils.getString2(R.string.printer_enable_tag_print)
        }

        "new_order_to_confirm" -> {
            StringResourceUtils.getString2(R.string.new_order_need_confirm)
        }

        "accept_online_order" -> {
            StringResourceUtils.getString2(R.string.accept_online_order)
        }

        "thirdparty_new_order" -> {
            StringResourceUtils.getString2(R.string.new_order_from_delivert_platform)
        }

        "new_order_manual_confirm" -> {
            StringResourceUtils.getString2(R.string.new_order_manual_confirm)
        }

        "cancel_product" -> {
            StringResourceUtils.getString2(R.string.cancel_product_in_pos_orders)
        }

        "new_order_coming", "new_order_confirm" -> {
            StringResourceUtils.getString2(R.string.new_order_confirm)
        }

        "thirdparty_new_order_input" -> {
            StringResourceUtils.getString2(R.string.enter_delivery_order)
        }

        "new_order_auto_confirm" -> {
            StringResourceUtils.getString2(R.string.new_order_auto_confirm)
        }

        "new_order_self_delivery" -> {
            StringResourceUtils.getString2(R.string.online_new_self_delivery_order)
        }

        "checkout" -> {
            StringResourceUtils.getString2(R.string.order_check_out)
        }

        "new_order_self_pick" -> {
            StringResourceUtils.getString2(R.string.online_new_self_pickup_order)
        }

        else -> this
    }
}
