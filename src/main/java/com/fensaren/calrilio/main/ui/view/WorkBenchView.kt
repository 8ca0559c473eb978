/*
 * Builds a full-screen workbench dialog with a header, a grid of enabled menu cards, a bottom area
 * and an overlay layer holding the sign-out confirmation, the store chooser and a loading
 * indicator. Each composable gets V2WorkBenchViewModel through viewModel(), so all of them share
 * the instance held by the current ViewModelStoreOwner. What is shown is driven by the view
 * model's state: menuList, loading, quickSwitchVisible and shopSelection. Clicks write back into
 * that state or call view model actions.
 */
package com.fensaren.calrilio.main.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.payment.terminal.ChooseStoreDialog
import app.payment.terminal.HeaderBanner
import app.payment.terminal.WorkBenchBottomAreaView
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import kotlinx.coroutines.launch
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonLoadingView
import ui.common.commonDialog

/**
 * The ColumnScope receiver means this can only be called inside a Column, as WorkBenchView does.
 * The grid has six fixed columns and a fixed height of 324dp, which fits two rows of 153dp cards
 * plus one 16dp gap (322dp). Further rows scroll inside the grid.
 */
@Composable
fun ColumnScope.WorkBenchMenuListView() {
    val vm: V2WorkBenchViewModel = viewModel()
    val coroutineScope = rememberCoroutineScope()

    // Disabled entries are dropped, and the list is filtered again on every recomposition.
    val data = vm.menuList.filter { it.enable }

    LazyVerticalGrid(
        columns = GridCells.Fixed(6),
        modifier = Modifier
            .fillMaxWidth()
            .height(324.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(data) { item ->
            WorkBenchMenuListItemView(item.iconRes, item.name) {
                // The item's logic runs in a coroutine from rememberCoroutineScope, so the click
                // returns at once and the work is cancelled if this grid leaves the composition.
                coroutineScope.launch {
                    item.onClickLogic()
                }
            }
        }
    }
}

/**
 * Border colour shared by every menu card.
 */
val borderColor = Color(0xFF7F83B3)

@Composable
private fun WorkBenchMenuListItemView(
    @DrawableRes iconRes: Int,
    name: String,
    onClick: () -> Unit
) {
    // The background and the border use the same AppShapes.card shape, so the outline follows the
    // filled area. The whole card is the click target, with no ripple.
    Box(
        modifier = Modifier
            .size(153.dp)
            .background(
                color = Color(0xFF181C37),
                shape = AppShapes.card
            )
            .border(
                width = 0.5f.dp,
                color = borderColor,
                shape = AppShapes.card
            )
            .clickableNoIndication {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null content description leaves the icon undescribed for accessibility; the text
            // label carries the meaning.
            Image(painterResource(iconRes), null)
            Text(name, style = AppTypography.bodyStyle().copy(Color.White))
        }
    }
}

@Composable
fun WorkBenchView() {
    val vm: V2WorkBenchViewModel = viewModel()
    // Back-press and outside-tap dismissal are turned off, so the dialog stays until its state
    // changes. With the platform default width turned off, fillMaxSize can cover the whole screen.
    Dialog(
        onDismissRequest = { vm.storeSwitchEnabled.value = false },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF070722))
                .clickableNoIndication {
                    // Consumes clicks on the background
                },
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 40.dp, end = 40.dp)
            ) {
                HeaderBanner()
                Spacer(Modifier.height(60.dp))
                WorkBenchMenuListView()
                Spacer(Modifier.height(60.dp))
                WorkBenchBottomAreaView()
            }

            // This is placed after the Column in the Box, so its dialogs draw above the workbench
            // content.
            WorkBenchViewDialogLayer()
        }

        // This is placed after the Box, so the loading view covers everything in the dialog while
        // loading is true.
        if (vm.loading.value) {
            CommonLoadingView()
        }
    }
}

@Composable
fun WorkBenchViewDialogLayer() {
    val vm: V2WorkBenchViewModel = viewModel()

    // =============== sign-out confirmation ==================
    if (vm.quickSwitchVisible.value) {
        val visible = vm.quickSwitchVisible.value
        val title = stringResource(R.string.sign_out_message)
        val cancelText = stringResource(R.string.common_cancel)
        commonDialog(
            visible = visible,
            message = title,
            confirmText = stringResource(R.string.common_confirm),
            cancelText = cancelText,
            onCancel = {
                vm.quickSwitchVisible.value = false
            },
            onConfirm = {
                vm.logout()
                vm.quickSwitchVisible.value = false
            },
            onDismissRequest = {
                vm.quickSwitchVisible.value = false
            }
        )
    }

    // ============== shop switcher ================
    if (vm.shopSelection.isShowing()) {
        // Shown while shopSelection reports it is showing. Closing it depends on that state
        // changing.
        ChooseStoreDialog()
    }
}
