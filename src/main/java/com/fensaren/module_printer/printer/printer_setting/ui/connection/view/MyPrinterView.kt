/*
 * Renders the printer connection screen in Compose: an add-printer card followed by one card for
 * each saved printer. When there are printers, the cards sit in a three-column grid under
 * pull-to-refresh. Every composable here fetches PrinterSettingViewModel through viewModel(), so
 * under the same owner they share one instance that supplies the list, the loading state, refresh,
 * selection and tracking. Each printer card takes its connection label from PrinterStatusManager's
 * status map, and for some brands also from PrinterConnectionService. A disconnected label carries a
 * reconnect icon that dispatches by brand and connection type, and the settings button hands the
 * printer's stored fields to PrinterRouter.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.connection.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ext.click
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.DialogButton
import com.fensaren.module_common.ui.view.Divider
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import label.PrinterTypeLabels
import event.AppEventHub
import com.fensaren.module_common.model.EventModel
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import printer.navigation.PrinterRouter
import app.printer.BluetoothHelper
import app.printer2.PrinterConnectionService
import reporting.ErrorReporter
import util.StringChecks
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.ToastUtil
import app.printer.UsbDeviceUtils

/**
 * Entry composable that picks between a scrollable single-card layout (no printers) and the
 * refreshable grid; the choice is made from the list read at composition time, so adding the first
 * printer only switches layouts on recomposition.
 */
@Composable
fun MyPrinterView() {
    val model: PrinterSettingViewModel = viewModel<PrinterSettingViewModel>()
    val context = LocalContext.current
    val printers = model.printers
    // With no printers, the database file is also checked, so an empty list caused by a missing or
    // zero-length file gets reported rather than silently showing only the add card.
    if (printers.isEmpty()) {
        // Report a missing or empty local database file
        val file = context.getDatabasePath("app_db.db")
        // The file counts as present only if it exists and is non-empty; a zero-byte file is
        // treated the same as no file.
        val hasDb = file.exists() && file.length() != 0L
        if (!hasDb) {
            ErrorReporter.report(
                "Exception",
                "数据库文件异常！"
            )
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.background())
                .padding(16.dp)
                .click { }
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AddPrinterItemView()
        }
    } else {
        val gridModifier = Modifier.fillMaxSize()
        // The swipe state is seeded from the view model's loading value on each composition, so
        // the spinner follows whatever the model reports after refreshPrinterList runs.
        val loadingState = rememberSwipeRefreshState(model.loadingState.value)
        val refresh: () -> Unit = { model.refreshPrinterList() }
        SwipeRefresh(
            state = loadingState,
            onRefresh = refresh,
            modifier = gridModifier,
            indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) }
        ) {
            // Three fixed columns: the add card always takes the first cell and printers follow,
            // so 5 printers give 6 cells over 2 rows.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize().background(AppColors.background()).click { },
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    AddPrinterItemView()
                }
                // The list is read again inside the grid builder; the item count and the index
                // lookups below both use this same snapshot, so they stay consistent.
                val list = model.printers
                items(
                    count = list.size,
                    contentType = { null }
                ) { index ->
                    val printer = list[index]
                    // Selecting the printer in the view model is what the card's test-print button
                    // runs; the card itself never prints.
                    val testClick: () -> Unit = { model.onPrinterSelected(printer) }
                    ConnectedPrinterItemView(printer, testClick)
                }
            }
        }
    }
}

/**
 * Fixed-size card (298 by 156 dp) with a primary-colour border; clicking anywhere on it goes
 * through openAddPrinter.
 */
@Composable
fun AddPrinterItemView() {
    val model: PrinterSettingViewModel = viewModel<PrinterSettingViewModel>()
    val shape = AppShapes.card()
    val cardModifier = Modifier
        .width(298.dp)
        .height(156.dp)
        .background(Color.White, shape)
        .border(1.dp, AppColors.primary(), shape)
        .padding(16.dp)
    Column(
        modifier = cardModifier.click { openAddPrinter(model) },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "+" + stringResource(R.string.add_printer),
            style = AppTypography.title().copy(color = AppColors.primary())
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.tag_printer_connect_via_tips),
            style = AppTypography.body().copy(color = AppColors.textSecondary())
        )
    }
}

/**
 * The add card's click does nothing here but call the view model's tracking method.
 */
private fun openAddPrinter(model: PrinterSettingViewModel) {
    model.trackAddPrinter()
}

/**
 * Card for one saved printer: name and connection label on top, a device line with optional serial
 * and type badge, an optional last-seen line, and test-print and settings buttons pinned to the
 * bottom by SpaceBetween.
 */
@Composable
fun ConnectedPrinterItemView(
    printer: PrinterEntity,
    testPrintOnClick: () -> Unit
) {
    val shape = AppShapes.card()
    Column(
        modifier = Modifier
            .width(298.dp)
            .height(156.dp)
            .background(Color.White, shape)
            .border(1.dp, AppColors.border(), shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The name is capped at 142 dp wide and two lines so the status label on the right
                // always keeps room.
                Text(
                    text = printer.name,
                    modifier = Modifier.width(142.dp),
                    style = AppTypography.title().copy(color = AppColors.textPrimary()),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Row(
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val brand = printer.printer_brand
                    val type = printer.printer_type
                    // && binds tighter than ||, so this reads as: universal brand and (sn is an IP
                    // address, or type is usb, or type is bluetooth); a universal printer of any
                    // other type whose sn is not an IP falls through to the final else.
                    if (brand == "universal" && StringChecks.isIpAddress(printer.sn) ||
                        brand == "universal" && type == "usb" ||
                        brand == "universal" && type == "bluetooth"
                    ) {
                        // For these printers, only the status manager decides: connected and
                        // connecting get their own labels, and any other value, including no entry
                        // for this sn, shows the disconnected widget with its reconnect icon.
                        val statusMap = PrinterStatusManager.instance.statusMap
                        val status = statusMap[printer.sn]
                        if (status == PrinterStatus.connected) {
                            Text(
                                text = stringResource(R.string.printer_connected),
                                style = AppTypography.body().copy(color = AppColors.success())
                            )
                        } else if (status == PrinterStatus.connecting) {
                            Text(
                                text = stringResource(R.string.printer_connecting),
                                style = AppTypography.body().copy(color = AppColors.primary())
                            )
                        } else {
                            DisConnectWidget(printer)
                        }
                    } else if (brand == "star") {
                        val statusMap = PrinterStatusManager.instance.statusMap
                        val status = statusMap[printer.sn]
                        if (status == PrinterStatus.connected) {
                            Text(
                                text = stringResource(R.string.printer_connected),
                                style = AppTypography.body().copy(color = AppColors.success())
                            )
                        } else if (status == PrinterStatus.connecting) {
                            Text(
                                text = stringResource(R.string.printer_connecting),
                                style = AppTypography.body().copy(color = AppColors.primary())
                            )
                        } else {
                            DisConnectWidget(printer)
                        }
                    } else {
                        // All remaining printers show as connected if either source agrees:
                        // PrinterConnectionService reports the sn and brand as connected, or the status
                        // manager holds connected; only when both say no is the reconnect widget
                        // shown.
                        if (!PrinterConnectionService.isConnected(printer.sn, printer.printer_brand) &&
                            PrinterStatusManager.instance.statusMap[printer.sn] != PrinterStatus.connected
                        ) {
                            DisConnectWidget(printer)
                        } else {
                            Text(
                                text = stringResource(R.string.printer_connected),
                                style = AppTypography.body().copy(color = AppColors.success())
                            )
                        }
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A serial is added only for universal printers: bluetooth uses the stored sn
                // unless it is blank, and usb asks UsbDeviceUtils for the attached device's
                // serial, which stays null when no device matches.
                var serial: String? = null
                if (printer.printer_brand == "universal") {
                    val type = printer.printer_type
                    if (type == "bluetooth") {
                        val sn = printer.sn
                        serial = if (sn.isBlank()) null else sn
                    } else if (type == "usb") {
                        val usbDevice = UsbDeviceUtils.findUsbDevice(printer.sn)
                        serial = usbDevice?.serialNumber
                    }
                }
                // With a serial the label is "<device name> · <serial>", for example device_name
                // "P1" and serial "X9" give "P1 · X9"; otherwise it is just the device name.
                val label = if (serial != null) {
                    "${printer.device_name} · $serial"
                } else {
                    printer.device_name
                }
                Text(
                    text = label,
                    modifier = Modifier.weight(1f, false),
                    style = AppTypography.body().copy(color = AppColors.textSecondary()),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                if (printer.printer_brand == "universal") {
                    Divider(
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .width(1.dp)
                            .height(12.dp),
                        color = AppColors.divider()
                    )
                    // Only bluetooth gets the bluetooth icon; every other type, usb included,
                    // shows the LAN icon.
                    val iconId = if (printer.printer_type != "bluetooth") {
                        R.drawable.ic_lan_printer_logo
                    } else {
                        R.drawable.ic_bluetooth_printer_logo
                    }
                    Image(
                        painter = painterResource(iconId),
                        contentDescription = null,
                        modifier = Modifier.size(12.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = PrinterTypeLabels.displayName(printer.printer_type),
                        style = AppTypography.body().copy(color = AppColors.primary())
                    )
                }
            }
            // The formatter is remembered so it is built once per card rather than on every
            // recomposition; the pattern shows month, day, hour and minute.
            val sdf = remember {
                SimpleDateFormat("MM-dd HH:mm")
            }
            val lastMap = PrinterStatusManager.getInstance().lastSeenTimes()
            val hasLast = lastMap.containsKey(printer.sn)
            val statusMap = PrinterStatusManager.instance.statusMap
            // The offline hint needs both a last-seen time and a status that is exactly
            // disconnected; a missing status hides it even when a time is recorded.
            if (hasLast && statusMap[printer.sn] == PrinterStatus.disconnected) {
                // The key was just checked with containsKey, so the lookup is expected to find an
                // entry.
                val last = lastMap[printer.sn]!!
                Text(
                    text = stringResource(
                        R.string.print_off_line_tips,
                        sdf.format(last)
                    ),
                    style = AppTypography.body().copy(color = AppColors.textTertiary())
                )
            }
        }
        // The bottom row splits its width evenly between the two buttons through weight(1f).
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                DialogButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.print_test),
                    size = ButtonSize.Medium,
                    onClick = { invokeTestPrint(testPrintOnClick) }
                )
                DialogButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.printer_setting),
                    size = ButtonSize.Medium,
                    onClick = { openPrinterSettings(printer) }
                )
            }
        }
    }
}

private fun invokeTestPrint(action: () -> Unit) {
    action()
}

/**
 * Builds the printer-detail route from the entity, filling absent optional fields with defaults:
 * resolution "180dpi", manual resolution false, and width 384 when manuallyWidth is null; for
 * example, manuallyWidth 576 is passed on as 576f.
 */
private fun openPrinterSettings(printer: PrinterEntity) {
    val router = PrinterRouter
    val settingType = SettingType.PRINTER_SETTINGS
    val sn = printer.sn
    val name = printer.name
    val printerType = printer.printer_type
    val printRange = printer.print_width
    val brand = printer.printer_brand
    val printModel = printer.printer_mode
    val dpi = printer.printerResolution ?: "180dpi"
    val manual = printer.isResolutionManually ?: false
    val width = printer.manuallyWidth?.toFloat() ?: 384f
    router.openPrinterDetail(
        settingType,
        sn,
        name,
        printerType,
        printRange,
        brand,
        printModel,
        dpi,
        manual,
        width
    )
}

/**
 * Shows the disconnected label with a 22 dp reconnect icon; the coroutine scope and context
 * captured here are what connectPrinter uses when the icon is clicked.
 */
@Composable
fun DisConnectWidget(printer: PrinterEntity) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(R.string.printer_disconnected),
            style = AppTypography.body().copy(color = AppColors.error())
        )
        val refreshModifier = Modifier
            .size(22.dp)
            .click { connectPrinter(printer, context, scope) }
        Image(
            painter = painterResource(R.drawable.ic_reconnect),
            contentDescription = null,
            modifier = refreshModifier
        )
    }
}

/**
 * Reconnects one printer according to brand first and then connection type. After the type
 * branches it always asks PrinterConnectionService to refresh the brand's connection; only the early
 * returns skip that.
 */
private fun connectPrinter(
    printer: PrinterEntity,
    context: Context,
    scope: CoroutineScope
) {
    // This brand has its own connect path and skips both the type dispatch and the final refresh.
    if (printer.printer_brand == "star") {
        PrinterConnectionService.connectStarPrinter(printer, context)
        return
    }
    val type = printer.printer_type
    if (type == "bluetooth") {
        // Without bluetooth permission, a request event goes on the app event bus from a coroutine
        // and a toast tells the user to authorize; returning here skips the refresh.
        if (!BluetoothHelper.hasConnectPermission()) {
            scope.launch {
                AppEventHub.eventFlow.emitLogged(
                    EventModel("event_request_bluetooth_permission")
                )
            }
            ToastUtil.showPlainRes(R.string.print_authorize_bluetooth)
            return
        }
        // With bluetooth off, only a toast is shown, but execution still reaches the final refresh
        // call.
        if (BluetoothHelper.refreshAdapter()) {
            val devices = BluetoothHelper.getBondedDevices()
            if (devices != null) {
                // The loop connects every bonded device whose address equals the stored sn and
                // ignores the result callback; if none match, nothing connects.
                for (device in devices) {
                    if (device.address == printer.sn) {
                        PrinterConnectionService.connectBluetooth(device)
                    }
                }
            }
        } else {
            ToastUtil.showPlainRes(R.string.turn_on_bluetooth_tips)
        }
    } else if (type == PrinterConnectType.lan.toString()) {
        PrinterConnectionService.connectUniversal(
            printer.sn,
            printer.printer_brand,
            printer.printer_type
        )
    } else if (type == PrinterConnectType.usb.toString()) {
        PrinterConnectionService.connectPrinterAsync(printer)
    }
    // Refreshes the brand's own connection (the built-in printers) where one is open.
    if (PrinterConnectionService.findConnection(printer.printer_brand) != null) {
        PrinterConnectionService.connectBrandAsync(printer.printer_brand)
    }
}
