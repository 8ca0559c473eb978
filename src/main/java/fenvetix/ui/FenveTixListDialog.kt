/*
 * Shows a fixed-size closeable dialog of service requests split into two tabs, driven by the
 * boolean in FenveTixState.dialogState. FenveTixListDialog gets a FenveTixViewModel, calls its
 * initPage once each time the dialog enters composition, and hosts RowTabView. RowTabView draws a
 * title and a row of TabItemView tabs. Each tab compares its key with the view model's status
 * state to pick its colour and underline, and tapping it calls changeStatus with that key.
 * Dismissal goes through DismissAction, which clears the flag.
 */
package fenvetix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication
import fenvetix.FenveTixState
import com.fensaren.module_home.R
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider

/**
 * Renders nothing until FenveTixState's dialog flag is true, so the view model lookup and page
 * load happen only while the dialog is shown.
 */
@Composable
fun FenveTixListDialog() {
    // collectAsState makes this function recompose whenever the flag changes, which is what lets
    // the early return hide or rebuild the dialog.
    val isShow = FenveTixState.dialogState.collectAsState()
    if (!isShow.value) {
        return
    }

    val fenveTixViewModel = viewModel<FenveTixViewModel>()

    // The Unit key runs initPage only once per entry into composition. Closing the dialog removes
    // it through the early return, so reopening runs initPage again.
    LaunchedEffect(Unit) {
        fenveTixViewModel.initPage()
    }

    // This reads the same flag as isShow, so it is always true at this point and showDialog only
    // turns false in the recomposition that also hits the early return.
    val show = FenveTixState.dialogState.collectAsState()
    // Clip and background share the dialog shape so the white fill does not show past the shape's
    // edges.
    CommonCloseableDialog(
        modifier = Modifier
            .size(863.dp, 525.dp)
            .clip(AppShapes.dialogShape())
            .background(Color.White, AppShapes.dialogShape()),
        showDialog = show.value,
        onDismissRequest = DismissAction
    ){
        RowTabView()
    }
}

@Composable
fun RowTabView() {
    val fenveTixViewModel = viewModel<FenveTixViewModel>()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(id = R.string.call_waiter_service_request),
            style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
            modifier = Modifier.padding(top = 40.dp, bottom = 16.dp),
        )

        Box(contentAlignment = Alignment.TopStart) {
            Row(modifier = Modifier
                .height(52.dp)
                .fillMaxWidth()
                .align(Alignment.TopStart),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // These keys must match the cases in TabItemView's when and the values compared
                // against fenveTixViewModel.status.
                val dataList = listOf("unhandled", "handled")
                dataList.forEach {
                    // The MutableState itself is passed rather than its value, so each tab reads
                    // status and recomposes when it changes.
                    TabItemView(it, fenveTixViewModel.status) {
                        // Here it is the forEach key, since this lambda has no parameter, so
                        // tapping the second tab calls changeStatus("handled").
                        fenveTixViewModel.changeStatus(it)
                    }
                }
            }

            // zIndex(-1f) draws this full-width divider behind the tab row, so a selected tab's 2
            // dp underline covers it at the bottom.
            CommonDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .zIndex(-1f),
                color = AppColors2.dividerColor()
            )
        }
    }
}

@Composable
fun TabItemView(tab: String, selectType: MutableState<String>, onClick: () -> Unit) {
    // With status "handled", only the second tab is highlighted. A status matching neither key
    // leaves both tabs plain.
    val isChecked =  selectType.value == tab
    Box(modifier = Modifier
        .width(140.dp)
        .fillMaxHeight()
        .clickableNoIndication { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        // Keys outside the two known cases fall back to showing the raw key text.
        Text(
            when(tab) {
                "unhandled" -> {
                    StringResourceUtils.getString2(R.string.call_waiter_to_handle)
                }
                "handled" -> {
                    StringResourceUtils.getString2(R.string.call_waiter_handled)
                }
                else -> tab
            },
            modifier = Modifier.align(Alignment.Center),
            style = AppTypography.tabStyle().copy(color = if (isChecked) AppColors2.selected() else AppColors2.textPrimary())
        )

        // The underline spans the tab's full 140 dp width and is drawn only for the selected tab.
        if (isChecked) {
            CommonDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .align(Alignment.BottomCenter),
                color = AppColors2.selected()
            )
        }
    }
}
