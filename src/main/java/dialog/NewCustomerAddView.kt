/*
 * Renders a customer-selection row: an input-styled field that shows the chosen customer's name or
 * a placeholder, a trailing action, and an optional reload button. Data comes from the passed
 * CustomerState; taps either write flags on its listState or call CRMViewModel, and the scan
 * actions navigate through CrmNavigator. Two dialogs are composed after the row. The customer list
 * dialog shares state.listState with the field. The reload dialog shares a locally remembered
 * CustomerEditorState with the reload button.
 */
package dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import com.fensaren.module_crm.dialog.DialogReloadCustomer
import com.fensaren.module_crm.dialog.DialogShowCustomerList
import app.customer.state.CustomerEditorState
import app.customer.state.CustomerState
import crm.CrmNavigator
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonDivider

/**
 * Card-read action: a 16dp reader icon and a caption, both tinted with the accent colour,
 * clickable without a ripple.
 */
@Composable
private fun NewCustomerAddReadView(
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.clickableNoIndication { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.ic_card_reader_icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AppColors2.accent())
        )
        Text(
            text = stringResource(R.string.card_read),
            style = AppTypography.caption().copy(
                color = AppColors2.accent(),
            )
        )
    }
}

/**
 * Scan action with the same layout and tint as the card-read action, using the scan icon and the
 * common scan label.
 */
@Composable
private fun NewCustomerAddScanView(
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.clickableNoIndication { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.customer_scan),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AppColors2.accent())
        )
        Text(
            text = stringResource(R.string.common_scan),
            style = AppTypography.caption().copy(
                color = AppColors2.accent(),
            )
        )
    }
}

/**
 * When allowEdit is null, the permission check can end composition early, so neither the row nor
 * the two dialogs appear. Any non-null allowEdit, true or false, skips the check entirely.
 */
@Composable
fun NewCustomerAddView(
    modifier: Modifier = Modifier,
    state: CustomerState,
    readOnly: Boolean = false,
    showScan: Boolean = false,
    showCardRead: Boolean = false,
    allowEdit: Boolean? = null,
    onReload: (() -> Unit)? = null
) {
    val viewModel = viewModel<CRMViewModel>()
    val currentState = state.customerState.value
    // Created once with no remember keys, so it keeps the customer from the first composition. The
    // reload button overwrites that customer before each use.
    val reloadCustomerState = remember {
        CustomerEditorState(currentState)
    }

    // Without an explicit flag, let the view model decide whether the view is shown
    allowEdit ?: run {
        viewModel.checkPermission(state)
        // Returning here leaves the composable before anything is emitted, including the dialogs
        // further down.
        if (!state.visibleState.value) return
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {

        // Takes all width left over after the optional reload button. In readOnly mode a tap on it
        // does nothing.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(AppShapes.inputShape())
                .background(AppColors.inputBackground())
                .padding(horizontal = 16.dp)
                .clickableNoIndication {
                    if (!readOnly) {
                        // This is the same listState object that is handed to
                        // DialogShowCustomerList below.
                        state.listState.isRefreshing = true
                    }
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // 客户信息
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Image(
                    painter = painterResource(R.drawable.customer_icon_black),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
                // Falls back to the placeholder for both null and empty names: null becomes ""
                // through orEmpty, and ifEmpty then supplies the add-customer string.
                Text(
                    text = currentState.name.orEmpty().ifEmpty { stringResource(R.string.seat_order_add_customer) },
                    style = AppTypography.body().copy(
                        color = AppColors.textPrimary()
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            Spacer(modifier = Modifier)

            // The trailing slot shows exactly one branch. A selected name shows the delete icon,
            // or nothing when readOnly. With no name and either flag set, it shows the scan and
            // card-read actions. Otherwise it shows an arrow.
            if (currentState.name.orEmpty().isNotEmpty()) {
                // 删除按钮
                if(!readOnly){
                    Image(
                        painter = painterResource(R.drawable.customer_tag_delete_black),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .clickableNoIndication {
                                // Clearing goes through the view model rather than this state
                                // object; the name shown here updates only when customerState
                                // changes.
                                viewModel.onDeleteCustomer()
                            }
                    )
                }
            } else if (showScan || showCardRead) {
                // 扫描和卡片阅读按钮容器
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // 扫描按钮
                    if (showScan) {
                        // The event key depends on selectedIndex. Index 1 sends
                        // "crm_event_choose_customer", and any other index, such as 0 or 2, sends
                        // "crm_event_choose_customer_2". The list dialog's onRead repeats the same
                        // mapping.
                        NewCustomerAddScanView(
                            onClick = {
                                CrmNavigator.navigateToNfcScan(
                                    if (state.selectedIndex == 1) "crm_event_choose_customer"
                                    else "crm_event_choose_customer_2"
                                )
                            }
                        )
                    }

                    // 分隔线(仅当两个按钮都显示时才添加)
                    if (showScan && showCardRead) {
                        // A 12dp-high divider is placed only when both the scan and card-read
                        // actions are visible.
                        CommonDivider(
                            modifier = Modifier.height(12.dp),
                            color = AppColors2.divider()
                        )
                    }

                    // 卡片阅读按钮
                    if (showCardRead) {
                        // Card reading starts inside the view model, while scanning leaves the
                        // screen through navigation.
                        NewCustomerAddReadView(
                            onClick = {
                                viewModel.startScan()
                            }
                        )
                    }
                }
            } else {
                // 箭头图标
                Image(
                    painter = painterResource(R.drawable.ic_switch_pin_dark_arrow),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        }

        // Reload button once a customer is selected
        if ((onReload != null || readOnly) && state.customerState.value.name.orEmpty().isNotEmpty()) {
            // This button appears only when a customer name is present and either an onReload
            // callback is given or the view is readOnly. For example, a readOnly view with no
            // callback still shows it.
            ActionButton(
                text = stringResource(R.string.reload_reload),
                modifier = Modifier.padding(horizontal = 12.dp),
                size = ButtonSize.Large,
                onClick = {
                    reloadCustomerState.customer.value = currentState
                    reloadCustomerState.isSubmitting = true
                }
            )
        }
    }

    // 客户列表对话框
    DialogShowCustomerList(
        state = state.listState,
        onRead = {
            CrmNavigator.navigateToNfcScan(
                if (state.selectedIndex == 1) "crm_event_choose_customer"
                else "crm_event_choose_customer_2"
            )
        }
    )

    // Receives the remembered editor state that only the reload button writes to.
    DialogReloadCustomer(
        state = reloadCustomerState,
        onReload = remember(onReload) {
            {
                // The wrapper is rebuilt only when the onReload instance changes. When onReload is
                // null, invoking it does nothing.
                onReload?.invoke()
            }
        }
    )
}
