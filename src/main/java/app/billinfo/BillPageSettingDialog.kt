/*
 * Renders the bill settings dialog as a scrollable column of labelled switch rows and one select
 * row. Each control reads its current value from BillViewModel and sends changes back through the
 * matching setter. The caller's isShowing flag controls visibility, and dismissing the dialog sets
 * the view model's dialog-visible state to false. In dev builds the title is also a hidden
 * control: a run of quick taps flips two stored preference flags and shows their new values in a
 * toast.
 */
package app.billinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.common.util.ToastUtil
import app.ext.clickableNoIndication
import app.format.AppConfig
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import config.CodeHelpConfig
import kotlinx.coroutines.launch
import calrira.pay.paxTestAccountKey
import preference.PreferenceStore
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonSelect
import ui.common.CommonSelectOption
import ui.common.SwitchButton
import ui.common.NewCommonDialog

@Composable
fun BillPageSettingDialog(isShowing: Boolean) {
    // viewModel() returns the BillViewModel scoped to the nearest ViewModelStoreOwner, so the
    // dialog reads and writes the same state as other composables under that owner.
    val viewModel: BillViewModel = viewModel()
    // usePlatformDefaultWidth = false lets the dialog set its own width instead of using the
    // platform's default width.
    NewCommonDialog(
        visible = isShowing,
        onDismissRequest = { viewModel.billSettingDialogVisible().value = false },
        properties = DialogProperties(usePlatformDefaultWidth = false),
        buttonArrangement = NewButtonArrangement.None,
        titleSlot = {
            TitleTextView()
        },
        contentSlot = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label has weight 1f, so it takes all width the switch does not need and
                    // pushes the switch to the row's end. The 20 dp end padding keeps long labels
                    // from touching the switch.
                    Text(
                        text = stringResource(id = R.string.bill_checkout_confirmation),
                        style = AppTypography.contentText().copy(
                            color = AppColors2.textPrimary()
                        ),
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 20.dp)
                            ,
                    )
                    // The switch shows the view model's current value and passes each toggle to
                    // the setter. The visible state changes only if the view model updates what
                    // isCheckoutConfirmationEnabled returns.
                    SwitchButton.switchButton(
                        isChecked = viewModel.isCheckoutConfirmationEnabled(),
                        checkedTrackColor = AppColors.primary(),
                        onCheckedChange = {
                            viewModel.setCheckoutConfirmationEnabled(it)
                        }
                    )
                }
                // This row is composed only while PriceFormatter.symbolPrefix is true. Otherwise
                // the column holds one fewer row, and the 24 dp spacing closes up around it.
                if (PriceFormatter.symbolPrefix)
                    // auto show tips after swipe card setting
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.tips_after_swipe_card),
                            style = AppTypography.contentText().copy(
                                color = AppColors2.textPrimary()
                            ),
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 20.dp)
                            ,
                        )
                        SwitchButton.switchButton(
                            isChecked = viewModel.isTipsAfterSwipeCardEnabled(),
                            checkedTrackColor = AppColors.primary(),
                            onCheckedChange = {
                                viewModel.setTipsAfterSwipeCardEnabled(it)
                            }
                        )
                    }

                // confirm after swipe card setting
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.confirm_after_swipe_card),
                        style = AppTypography.contentText().copy(
                            color = AppColors2.textPrimary()
                        ),
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 20.dp)
                        ,
                    )
                    // The layout is the same as the rows above: a weighted label, then a switch
                    // bound to a view model getter and setter pair.
                    SwitchButton.switchButton(
                        isChecked = viewModel.isConfirmAfterSwipeCardEnabled(),
                        checkedTrackColor = AppColors.primary(),
                        onCheckedChange = {
                            viewModel.setConfirmAfterSwipeCardEnabled(it)
                        }
                    )
                }

                // where to back after checkout
                val options = listOf(
                    CommonSelectOption(label = stringResource(id = R.string.order_center), value = "order_center"),
                    CommonSelectOption(label = stringResource(id = R.string.original_order_page), value = ""),
                )

                // The select matches the view model's stored string against the value fields in
                // options, so the labels can change without affecting what is stored. Any new
                // option needs a value the view model already understands.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.where_to_back_after_checkout),
                        style = AppTypography.contentText().copy(
                            color = AppColors2.textPrimary()
                        ),
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 20.dp)
                        ,
                    )


                    // Picking an option passes that option's value string to
                    // setBackPageAfterCheckout. The shown selection comes from
                    // backPageAfterCheckout().value on the next recomposition.
                    CommonSelect(
                        value = viewModel.backPageAfterCheckout().value,
                        options = options,
                        onValueChange = {
                            viewModel.setBackPageAfterCheckout(it)
                        }
                    )
                }
            }
        },
    )
}

@Composable
private fun TitleTextView() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The tap counter is remembered across recompositions but resets to 0 whenever this title
    // leaves composition, for example when the dialog closes.
    var clickCount by remember {
        mutableStateOf(0)
    }
    // This starts at composition time, so the first tap after more than 5 seconds with the dialog
    // open still resets the counter.
    var lastClickTime by remember {
        mutableStateOf(System.currentTimeMillis())
    }

    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.bill_settings),
            style = AppTypography.titleText().copy(
                color = AppColors.textTitle()
            ),
            modifier = Modifier
                .padding(start = 20.dp)
                .clickableNoIndication {
                    // Repeated quick taps on the title toggle the test account and code help flags
                    if(AppConfig.isDevBuild()) {
                        // The 5000 ms limit applies to the gap between two consecutive taps, not
                        // to the whole run. A pause longer than 5 seconds starts the count again
                        // from zero.
                        if (System.currentTimeMillis() - lastClickTime > 5000) {
                            clickCount = 0
                        }
                        lastClickTime = System.currentTimeMillis()
                        // The check runs before the increment, so taps 1 through 10 raise the
                        // count to 10 and only the 11th quick tap fires the toggle. Example: 11
                        // taps each 300 ms apart trigger it; 10 taps do not.
                        if (clickCount >= 10) {
                            clickCount = 0
                            // The preference reads and writes run in the title's coroutine scope,
                            // so they are cancelled if the title leaves composition mid-run.
                            scope.launch {
                                // The new value is the inverse of the stored one, with a missing
                                // entry read as false. So the first trigger stores true.
                                val newStatus = !PreferenceStore.get(
                                    context = context,
                                    key = paxTestAccountKey,
                                    defaultValue = false
                                )

                                PreferenceStore.put(
                                    context = context,
                                    key = paxTestAccountKey,
                                    value = newStatus
                                )

                                // The code help flag is toggled separately from its own stored
                                // value. The two flags can therefore differ, and each one flips on
                                // every trigger.
                                val status = !PreferenceStore.get(
                                    context = context,
                                    key = CodeHelpConfig.key(),
                                    defaultValue = false
                                )
                                // The in-memory CodeHelpConfig state is updated before it is
                                // persisted. The value written back is whatever isEnabled()
                                // reports after this call.
                                CodeHelpConfig.setEnabled(status)

                                PreferenceStore.put(
                                    context = context,
                                    key = CodeHelpConfig.key(),
                                    value = CodeHelpConfig.isEnabled()
                                )

                                // The toast reports the new test account value and the code help
                                // state as read back from CodeHelpConfig, so it matches what was
                                // just stored.
                                ToastUtil.showPlainToast("status: ${newStatus}, code help:${CodeHelpConfig.isEnabled()}")
                            }
                        } else {
                            // The counter only increases while below 10. Reaching the trigger
                            // resets it, so the next run needs another 11 quick taps.
                            clickCount ++
                        }
                    }
                },
        )
    }
}
