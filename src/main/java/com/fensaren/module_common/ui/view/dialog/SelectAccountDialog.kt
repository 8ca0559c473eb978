/*
 * Shows a dialog where the user picks one staff account from a list and confirms the choice.
 * SelectAccountDialog holds the current choice in remembered state. Each SelectAccountItem writes
 * the tapped model into that state. The bottom bar's confirm button is enabled only while a choice
 * exists. Confirming sets the caller-owned isShow to false and then hands the chosen account to
 * onSelect. An empty list shows EmptySelectAccountView in place of the rows.
 */
package com.fensaren.module_common.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.ext.clickableNoIndication

import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.model.getRoleName
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.ActionButton
import ui.common.CommonCloseableDialog

/**
 * Placeholder with a fixed height of 200dp and centred content. The caller passes the Scaffold's
 * bottom inset as bottomPadding so the image and text are not covered by the bottom bar.
 */
@Composable
fun EmptySelectAccountView(bottomPadding: Dp) {
    Column(
        modifier = Modifier
            .padding(bottom = bottomPadding)
            .fillMaxWidth()
            .height(200.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_empty_normal),
            contentDescription = null,
            modifier = Modifier
                .width(160.dp)
                .padding(bottom = 8.dp)
        )
        Text(
            text = stringResource(R.string.common_no_data_yet),
            style = AppTypography.emptyHintStyle().copy(color = AppColors2.hintColor())
        )
    }
}

/**
 * Fixed 88dp footer that holds one full-width confirm button with 40dp side margins. Both enabled
 * and onConfirm are passed to ActionButton unchanged.
 */
@Composable
fun SelectAccountBottomBar(enabled: Boolean, onConfirm: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(88.dp)
            .padding(horizontal = 40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ActionButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.common_confirm),
            enabled = enabled,
            onClick = onConfirm
        )
    }
}

/**
 * The caller owns isShow. It is read to show the dialog and set to false on dismiss or on confirm.
 * onSelect fires at most once per confirm, and only with a non-null account.
 */
@Composable
fun SelectAccountDialog(
    isShow: MutableState<Boolean>,
    accountList: List<OnGoingShiftStaffItemModel>,
    onSelect: (OnGoingShiftStaffItemModel) -> Unit
) {
    // List state is created here so the scrollbar wrapper and the LazyColumn share the same scroll
    // position.
    val lazyListState = rememberLazyListState()
    // Null means nothing is chosen yet, which keeps the confirm button disabled. The state lives
    // outside the dialog content, so the choice is kept when isShow toggles while this composable
    // stays in composition.
    val selectedAccount = remember { mutableStateOf<OnGoingShiftStaffItemModel?>(null) }
    // Width is fixed at 398dp and height is limited to between 250dp and 450dp, whatever the list
    // length.
    CommonCloseableDialog(
        modifier = Modifier
            .width(398.dp)
            .heightIn(min = 250.dp, max = 450.dp),
        showDialog = isShow.value,
        onDismissRequest ={isShow.value = false}, ) {
            Column(
                modifier = Modifier
                    .padding(top = 40.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.order_transfer_order),
                    style = AppTypography.titleStyle().copy(AppColors2.primaryTextColor()),
                    modifier = Modifier.padding(bottom = 24.dp)
                )
                // The Scaffold pins the confirm bar to the bottom. Its content lambda gets padding
                // values whose bottom inset is applied below, so rows do not scroll under the bar.
                // The Scaffold itself is capped at 320dp.
                Scaffold(
                    modifier = Modifier.heightIn(max = 320.dp),
                    bottomBar = {
                        SelectAccountBottomBar(
                            enabled = selectedAccount.value != null,
                            onConfirm = remember(selectedAccount, isShow, onSelect) {
                                {
                                    // The lambda is remembered with keys on the state holders and
                                    // the callback, so it is rebuilt only when one of them
                                    // changes. The ?.let makes a confirm with no choice do
                                    // nothing.
                                    selectedAccount.value?.let { account ->
                                        isShow.value = false
                                        // isShow is cleared before the callback runs, so the
                                        // dialog is already marked hidden when onSelect runs.
                                        onSelect(account)
                                    }
                                }
                            }
                        )
                    }
                ) {
                    // The empty branch still takes the bottom inset, so both branches line up
                    // above the bar in the same way.
                    if (accountList.isNotEmpty()) {
                        Column(
                            modifier = Modifier
                                .padding(bottom = it.calculateBottomPadding())
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // canOperation is true only for more than four accounts: for example,
                            // 5 accounts give true and 4 give false. isVisible is always passed as
                            // true.
                            CommonLazyColumnScrollbar(
                                lazyListState = lazyListState,
                                isVisible = true,
                                canOperation = accountList.size > 4,
                            ) {
                                LazyColumn(
                                    modifier = Modifier
                                        .heightIn(max = 320.dp)
                                        .padding(horizontal = 40.dp)
                                        .background(Color.White),
                                    state = lazyListState,
                                    verticalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    // Selection is matched by user_id rather than by instance, so
                                    // a row is highlighted when its user_id equals that of the
                                    // chosen model.
                                    items(accountList) { item ->
                                        val isSelected =
                                            selectedAccount.value?.user_id == item.user_id
                                        // This lambda is keyed only on the state holder, so it
                                        // stays stable across recompositions. Each tap replaces
                                        // the previous choice, which keeps the list single-select.
                                        // Tapping the selected row again leaves it selected.
                                        SelectAccountItem(
                                            model = item,
                                            isSelected = isSelected,
                                            onSelect = remember(selectedAccount) {
                                                { newSelForItem ->
                                                    selectedAccount.value = newSelForItem
                                                }
                                            })
                                    }
                                }
                            }
                        }
                    } else {
                        // empty view
                        EmptySelectAccountView(it.calculateBottomPadding())
                    }
                }
            }
    }
}

/**
 * A 64dp row whose border colour reflects isSelected. A tap without a ripple reports this model
 * through onSelect. The row does not change its own selection; the parent decides what is
 * selected.
 */
@Composable
fun SelectAccountItem(
    model: OnGoingShiftStaffItemModel,
    isSelected: Boolean,
    onSelect: (OnGoingShiftStaffItemModel) -> Unit
) {

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .border(
                width = 1.dp,
                color = if (isSelected) AppColors2.selectedBorderColor() else AppColors2.borderColor(),
                shape = AppShapes.itemShape()
            )
            .clickableNoIndication {
                onSelect(model)
            },
        contentAlignment = Alignment.TopStart
    ) {

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(
                8.dp,
                alignment = Alignment.CenterHorizontally
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_start_shift_staff_icon),
                contentDescription = null,
                modifier = Modifier.size(32.dp)
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(
                    4.dp,
                    alignment = Alignment.CenterVertically
                ), horizontalAlignment = Alignment.Start
            ) {
                // A null nickname is shown as "-". The name is kept to one line of at most 240dp
                // and ends in an ellipsis when longer.
                Text(
                    text = model.nickname ?: "-",
                    modifier = Modifier.widthIn(max = 240.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.itemNameStyle().copy(AppColors2.primaryTextColor())
                )
                // The role line appears only when getRoleName returns non-empty text. When it is
                // absent, the name alone is centred vertically by the column arrangement.
                if (model.getRoleName().isNotEmpty()) {
                    Text(
                        text = model.getRoleName(),
                        style = AppTypography.itemRoleStyle().copy(AppColors2.secondaryTextColor())
                    )
                }
            }
        }
        // Box stacks its children, so the 20dp check mark is drawn over the row's top-end corner
        // rather than taking space in the Row.
        if (isSelected) {
            Image(
                painter = painterResource(R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.TopEnd)
            )
        }
    }
}
