/*
 * Builds a Compose dialog for the print queue: a title row with a close icon, a left list of
 * printers named by serial number, a right pane with a job count, connection chips and a
 * three-column job table, and a bottom button that clears jobs. PrintQueueDialog gets one
 * PrintStatusViewModel and passes it down, and every widget reads its repository while composing.
 * The repository's dialogVisible state shows and hides the dialog. The selected printer serial,
 * set by tapping the left list, drives the highlight there and the status chips on the right.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickWithEffect
import app.ext.clickableNoIndication

import com.fensaren.data.printer.work.PrintStatusViewModel
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_home.R
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

import theme.AppColors2
import theme.AppTypography

import ui.common.CommonHeightVerticalDivider
import ui.common.commonDialog

/**
 * Right-aligned clear button. getVisibleWorks is read once for the background colour and again
 * inside the click, so the button looks disabled and does nothing while no job is visible. The
 * click acts on the list as it is at tap time, not on the value seen when the colour was chosen.
 */
@Composable
fun ButtonLayoutWidget(printStatusViewModel: PrintStatusViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Text(
            style = AppTypography.button().copy(color = Color.White),
            text = stringResource(R.string.print_clear_task),
            modifier = Modifier
                .width(153.dp)
                .height(40.dp)
                .background(
                    if (!printStatusViewModel.printStatusWorkListRepository.getVisibleWorks().isNullOrEmpty()) AppColors2.primary() else AppColors2.buttonDisabled(),
                    shape = RoundedCornerShape(4.dp),
                )
                .wrapContentSize(Alignment.Center)
                .clickWithEffect {
                    if (!printStatusViewModel.printStatusWorkListRepository.getVisibleWorks().isNullOrEmpty()) {
                        printStatusViewModel.printStatusWorkListRepository.clearPrintWorkCache()
                    }
                },
        )

        // A Spacer with no size of its own takes its width from this end padding, leaving a 24dp
        // gap between the button and the row's right edge.
        Spacer(modifier = Modifier.padding(end = 24.dp))
    }
}

/**
 * Title row with the dialog heading on the left and a close icon on the right, spaced apart by
 * SpaceBetween.
 */
@Composable
fun PaintTitleWidget(printStatusViewModel: PrintStatusViewModel) {
    Row(
        modifier = Modifier.width(1200.dp).height(72.dp).background(Color.Transparent)
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            style = AppTypography.title().copy(color = AppColors2.textPrimary()),
            text = stringResource(R.string.print_print_work)
        )

        Image(
            modifier = Modifier.clickWithEffect {
                // Writing false closes the dialog because PrintQueueDialog passes this same value
                // to commonDialog as visible. The close icon and a tap outside the dialog
                // (onDismissRequest) therefore share one path.
                printStatusViewModel.printStatusWorkListRepository.dialogVisible().value = false
            },
            painter = painterResource(R.drawable.ic_close_svg),
            contentDescription = null,
        )
    }
}

/**
 * Main body, 800 by 400dp: printer list, divider, then the right pane. A tap on a printer sends
 * its sn to selectPrinter. The selected sn then feeds both the list highlight and the status chips
 * below.
 */
@Composable
fun PaintWorkListWidget(printStatusViewModel: PrintStatusViewModel) {
    Row(
        modifier = Modifier.width(800.dp).height(400.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        PrintWorkHorizontalList(
            printStatusViewModel = printStatusViewModel,
            onItemClick = {
                printStatusViewModel.printStatusWorkListRepository.selectPrinter(it.sn)
            }
        )

        CommonHeightVerticalDivider(
            height = 400.dp,
        )

        Column(
            modifier = Modifier
                .background(Color.Transparent)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label is the resource text, then " :", then the size, so three visible jobs
                // read as "<label> :3". The count comes from the same getVisibleWorks call that
                // fills PrintInfoList, so the number matches the table rows.
                Text(
                    text = stringResource(R.string.print_unprinted_quantity) + " :" + "${
                        printStatusViewModel.printStatusWorkListRepository.getVisibleWorks().size
                    }",
                    style = AppTypography.subtitle(),
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                
                // Both the retry chip and the connection chip are composed only when
                // getLanOrUsbPrinter holds true. Otherwise only the count label is in this row.
                if (printStatusViewModel.printStatusWorkListRepository.getLanOrUsbPrinter().value) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // This is true only when the selected printer retries its failed jobs and
                        // also has at least one job waiting. A printer with no entry in the job
                        // lists counts as having none, so the retry setting on its own never shows
                        // the retry chip.
                        val msgIsEmpty =
                            if (PrinterStatusManager.getInstance()
                                    .printerRetryMap[printStatusViewModel.printStatusWorkListRepository.getSelectedPrintSn().value] == true
                            ) {
                                // With retry on for the selected sn, a list of two jobs gives
                                // isEmpty false, so the value is true and the chip shows. An empty
                                // list gives isEmpty true, so the value is false.
                                !(printStatusViewModel.printStatusWorkListRepository.getWorkListsByPrintSn()[printStatusViewModel.printStatusWorkListRepository.getSelectedPrintSn().value]?.isEmpty()
                                    ?: true)
                            } else {
                                false
                            }
                        if (msgIsEmpty) {
                            Row(
                                modifier = Modifier
                                    .padding(
                                        horizontal = 8.dp,
                                    )
                                    .background(
                                        AppColors2.errorBackground(),
                                        shape = RoundedCornerShape(4.dp),
                                    )
                                    .padding(horizontal = 8.dp, vertical = 5.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = stringResource(R.string.print_retry_printing),
                                    style = AppTypography.body()
                                        .copy(color = AppColors2.errorText()),
                                    modifier = Modifier.clickableNoIndication { }
                                )
                            }
                        }
                        // Status lookup for the selected sn in the shared status map. Only an
                        // explicit disconnected value picks the error colours and the icon below.
                        // A connecting status, or a sn with no entry, gets the success background.
                        val connected = PrinterStatusManager.getInstance().statusMap[printStatusViewModel.printStatusWorkListRepository.getSelectedPrintSn().value]
                        Row(
                            modifier = Modifier
                                .background(
                                    if (connected == PrinterStatus.disconnected) AppColors2.errorBackground() else AppColors2.successBackground(),
                                    shape = RoundedCornerShape(4.dp),
                                )
                                .padding(horizontal = 8.dp, vertical = 5.dp)
                                .clickWithEffect {
                                    // Tapping the chip asks the view model to connect the
                                    // currently selected printer. The chip text follows statusMap
                                    // when that changes.
                                    printStatusViewModel.connectSelectedPrinter()
                                },
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Connected and connecting each have their own label. Every other
                            // value, including no entry for the sn, falls to the disconnected
                            // label.
                            val statusText = when (PrinterStatusManager.getInstance()
                                .statusMap[printStatusViewModel.printStatusWorkListRepository.getSelectedPrintSn().value]) {
                                PrinterStatus.connected -> stringResource(R.string.printer_connected)
                                PrinterStatus.connecting -> stringResource(R.string.printer_connecting)
                                else -> stringResource(R.string.printer_disconnected)
                            }
                            Text(
                                text = statusText,
                                modifier = Modifier.clickableNoIndication { },
                                style = if (connected == PrinterStatus.disconnected) AppTypography.body()
                                    .copy(color = AppColors2.errorText()) else AppTypography.body()
                                    .copy(color = AppColors2.successText())
                            )
                            // The disconnect icon appears only for the exact disconnected status,
                            // with 8dp space after the text.
                            if (connected == PrinterStatus.disconnected) {
                                Image(
                                    painter = painterResource(R.drawable.ic_print_disconnect_svg),
                                    contentDescription = null,
                                    modifier = Modifier.padding(start = 8.dp)
                                )
                            }
                        }
                    }
                }
            }

            PrintInfoList(
                printStatusViewModel = printStatusViewModel
            )
        }
    }
}

/**
 * Header row whose three columns each use weight 1f and 16dp padding, the same as PrintItemWidget,
 * so the headings line up over the job fields.
 */
@Composable
fun PrintHeaderItemWidget() {
    Row(
        modifier = Modifier
            .background(AppColors2.headerBackground())
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            style = AppTypography.body()
                .copy(color = AppColors2.headerText()),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            text = stringResource(R.string.print_print_type)
        )
        Text(
            style = AppTypography.body()
                .copy(color = AppColors2.headerText()),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            text = stringResource(R.string.print_order_infomation)
        )
        Text(
            style = AppTypography.body()
                .copy(color = AppColors2.headerText()),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            text = stringResource(R.string.print_order_time)
        )
    }
}

/**
 * The header is emitted before the LazyColumn, so both sit in the caller's Column and the list
 * fills the height left below the header. Rows come from getVisibleWorks with no key, so each item
 * is tracked by its position. spacedBy puts 1dp between rows.
 */
@Composable
fun PrintInfoList(
    printStatusViewModel: PrintStatusViewModel
) {
    PrintHeaderItemWidget()
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.White),
        verticalArrangement = Arrangement.spacedBy(1.dp)
    ) {
        val itemPlaylists = printStatusViewModel.printStatusWorkListRepository.getVisibleWorks()
        items(itemPlaylists) { item ->
            PrintItemWidget(item)
        }
    }
}

/**
 * One job row in three equal columns. A null orderType or addWorkTime shows as empty text. The
 * middle column uses string templates, so table 5 and meal 12 give "5(12)", and a missing
 * customData or field shows as the word null.
 */
@Composable
fun PrintItemWidget(item: PrintWorkListEntity) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            style = AppTypography.body()
                .copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            text = item.orderType.orEmpty()
        )
        Text(
            style = AppTypography.body()
                .copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            text = "${item.customData?.tableNumber}(${item.customData?.mealNumber})"
        )
        Text(
            style = AppTypography.body()
                .copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            text = item.addWorkTime.orEmpty()
        )
    }
}

/**
 * Entry point for the queue dialog. Because it carries ExperimentalComposeUiApi, callers must opt
 * in to that API to call it.
 */
@ExperimentalComposeUiApi
@Composable
fun PrintQueueDialog() {

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so anything
    // using the same owner sees the same repository state.
    val printStatusViewModel: PrintStatusViewModel = viewModel()

    // usePlatformDefaultWidth is false so that the 800dp width is used instead of the
    // platform's default dialog width. A tap outside the dialog runs onDismissRequest.
    val properties = DialogProperties(
        dismissOnClickOutside = true,
        usePlatformDefaultWidth = false
    )
    // The content column is 560dp tall: 72dp title, a divider, the 400dp body and another divider.
    // Each Divider defaults to 1dp thick, which leaves about 86dp for the button row. The button
    // row fills that height and centres the button vertically.
    commonDialog(
        visible = printStatusViewModel.printStatusWorkListRepository.dialogVisible().value,
        horizontalPadding = 0.dp,
        verticalPadding = 0.dp,
        width = 800.dp,
        properties = properties,
        onDismissRequest = {
            printStatusViewModel.printStatusWorkListRepository.dialogVisible().value = false
        }, customButtons = {
            Column(
                modifier = Modifier.height(560.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PaintTitleWidget(printStatusViewModel)
                Divider(color = AppColors2.divider())
                //主要内容
                PaintWorkListWidget(printStatusViewModel)
                Divider(color = AppColors2.divider())
                //底部按钮
                ButtonLayoutWidget(printStatusViewModel)
            }
        }
    )
}

/**
 * Vertical list, 200dp wide, built from getPendingWorks. Each entry is labelled with its printer's
 * sn and marked selected when that sn equals the repository's selected sn. Clicks go out through
 * onItemClick, so the caller decides what selecting a printer does.
 */
@Composable
fun PrintWorkHorizontalList(
    printStatusViewModel: PrintStatusViewModel,
    onItemClick: (PrinterEntity) -> Unit
) {
    LazyColumn(
        modifier = Modifier
            .width(200.dp)
            .fillMaxHeight()
            .background(Color.White),
        contentPadding = PaddingValues(bottom = 100.dp), // 底部多留一些空间
        verticalArrangement = Arrangement.spacedBy(1.dp)
    ) {
        val printerList = printStatusViewModel.printStatusWorkListRepository.getPendingWorks()
        items(printerList) { printer ->
            PrintWorkItem(
                text = printer.sn,
                isSelected = printer.sn == printStatusViewModel.printStatusWorkListRepository.getSelectedPrintSn().value,
                onClick = { onItemClick(printer) }
            )
        }
    }
}


/**
 * Printer entry, 74dp tall, with a tap handler that shows no ripple. When selected it gets the
 * selected background, bold text in the primary colour and a 4dp primary-coloured bar. Unselected
 * entries use normal secondary text on white.
 */
@Composable
fun PrintWorkItem(text: String, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(74.dp)
            .background(if (isSelected) AppColors2.selectedBackground() else Color.White)
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = text,
            style = if (isSelected) AppTypography
                .bodyBold()
                .copy(color = AppColors2.primary()) else AppTypography
                .bodyNormal()
                .copy(color = AppColors2.textSecondary()),
            modifier = Modifier.padding(horizontal = 16.dp)
        )
        // The bar is declared after the text in the Box, so it draws on top. Aligned TopStart with
        // fillMaxHeight, it runs the full 74dp down the entry's left edge.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(AppColors2.primary())
            )
        }
    }
}
