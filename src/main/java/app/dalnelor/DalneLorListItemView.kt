/*
 * Draws two fixed-size 298×156 dp printer cards for the tag printer list: an add card that opens
 * the add-tag-printer route, and a card for one saved printer. The printer card is split into an
 * upper information block and a lower button row. The connection label's text and colour come from
 * PrinterStatusManager's shared status map, looked up by the printer's sn. The disconnected hint
 * below it depends on the printerStatus argument instead. Test print is handed back to the caller
 * through a callback, while settings navigates directly through PrinterRouter.
 */
package app.dalnelor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.export_db.entity.PrinterEntity
import androidx.compose.foundation.clickable
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.DialogButton
import com.fensaren.module_common.ui.view.Divider
import com.fensaren.module_printer.R
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import app.printer.UsbDeviceUtils
import label.PrinterTypeLabels
import printer.navigation.PrinterRouter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Tapping anywhere in this card opens the add-tag-printer screen; it uses the primary colour for
 * its border so it stands apart from the normal printer cards.
 */
@Composable
fun DalneLorAddItemView() {
    Column(
        modifier = Modifier
            .width(298.dp)
            .height(156.dp)
            .background(Color.White, AppShapes.card())
            .border(1.dp, AppColors.primary(), AppShapes.card())
            .padding(16.dp)
            .clickable { PrinterRouter.openAddDalneLor() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //添加打印机
        Text(
            text = "+${stringResource(R.string.add_printer)}",
            style = AppTypography.title().copy(color = AppColors.primary())
        )
        // Adds a small 4 dp gap between the "+ add printer" title and the connection tips line.
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.tag_printer_connect_via_tips),
            style = AppTypography.body().copy(color = AppColors.textSecondary())
        )
    }
}

/**
 * Shows one saved printer; testPrintOnClick is invoked unchanged when the test print button is
 * pressed.
 */
@Composable
fun DalneLorListItemView(
    printer: PrinterEntity,
    printerStatus: PrinterStatus,
    testPrintOnClick: () -> Unit
) {
    // SpaceBetween inside the fixed 156 dp height, which leaves 124 dp after the 16 dp padding,
    // keeps the information block at the top and the buttons at the bottom.
    Column(
        modifier = Modifier
            .width(298.dp)
            .height(156.dp)
            .background(Color.White, AppShapes.card())
            .border(1.dp, AppColors.cardBorder(), AppShapes.card())
            .padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        //上部分
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            //打印机名称 和 链接状态
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The name is capped at 142 dp and two lines so the rest of the row stays free for
                // the status label, which the row's SpaceBetween pushes to the right edge.
                Text(
                    text = printer.name,
                    modifier = Modifier.width(142.dp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.title().copy(color = AppColors.textPrimary())
                )
                Row(
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A missing map entry (null) or any status other than connecting or connected
                    // falls into else, so an unknown printer reads as disconnected.
                    Text(
                        text = when (PrinterStatusManager.instance.statusMap[printer.sn]) {
                            PrinterStatus.connecting -> stringResource(R.string.printer_connecting)
                            PrinterStatus.connected -> stringResource(R.string.printer_connected)
                            else -> stringResource(R.string.printer_disconnected)
                        },
                        style = AppTypography.body().copy(
                            color = when (PrinterStatusManager.instance.statusMap[printer.sn]) {
                                // This repeats the same lookup and branches as the text above, so
                                // the colour always matches the label: primary for connecting,
                                // success for connected, error otherwise.
                                PrinterStatus.connecting -> AppColors.primary()
                                PrinterStatus.connected -> AppColors.success()
                                else -> AppColors.error()
                            }
                        )
                    )
                }
            }
            // Builds the secondary line: the device name, an optional serial number, and for
            // universal printers a type badge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only universal bluetooth and usb printers show a serial number after the device name
                val serialNumberText = if (
                    printer.printer_brand == "universal"
                        && printer.printer_type == "bluetooth"
                ) {
                    // A blank sn becomes null through takeIf, so the line then shows only the
                    // device name.
                    printer.sn.takeIf { it.isNotBlank() }
                } else if (
                    printer.printer_brand == "universal"
                        && printer.printer_type == "usb"
                ) {
                    // If parseDeviceId returns null, the safe call yields null and no serial is
                    // appended; otherwise the line becomes, for example, "device_name ·
                    // serialNumber".
                    val usbInfo = UsbDeviceUtils.parseDeviceId(printer.sn)
                    usbInfo?.serialNumber
                } else {
                    null
                }
                // weight(1f, fill = false) lets this text shrink and ellipsize when the badge
                // needs room, without stretching past its content, so the badge sits right after
                // it.
                Text(
                    text = if (serialNumberText != null) {
                        "${printer.device_name} · $serialNumberText"
                    } else
                        printer.device_name,
                    modifier = Modifier.weight(1f, fill = false),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.body().copy(color = AppColors.textSecondary())
                )
                // Only universal-brand printers get the divider, icon and type label.
                if (printer.printer_brand == "universal") {
                    Divider(
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .width(1.dp)
                            .height(12.dp),
                        color = AppColors.divider()
                    )
                    // Only bluetooth gets the bluetooth icon; lan, usb and any other type all fall
                    // back to the LAN icon.
                    Image(
                        modifier = Modifier.size(12.dp),
                        painter = painterResource(
                            id = when (printer.printer_type) {
                                "bluetooth" -> R.drawable.ic_bluetooth_printer_logo
                                "lan" -> R.drawable.ic_lan_printer_logo
                                else -> R.drawable.ic_lan_printer_logo
                            }
                        ),
                        contentDescription = null
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // The label comes from PrinterTypeLabels.displayName for the raw printer_type
                    // string.
                    Text(
                        text = PrinterTypeLabels.displayName(printer.printer_type),
                        style = AppTypography.body().copy(color = AppColors.primary())
                    )
                }
            }
            // Bluetooth printers get the connect-failed message, usb and lan get the check-paper
            // message, and any other type gets an empty string.
            if (printerStatus == PrinterStatus.disconnected) {
                Text(
                    text = when (printer.printer_type) {
                        "bluetooth" -> stringResource(R.string.printer_connect_failed_content)
                        "usb", "lan" -> stringResource(R.string.printer_check_paper)
                        else -> ""
                    },
                    style = AppTypography.body().copy(color = AppColors.error())
                )
            }
        }
        //下部分
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The test print is not run here; the caller decides what happens.
                DialogButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.print_test),
                    size = ButtonSize.Medium,
                    onClick = { testPrintOnClick() }
                )
                // printer.id!! throws a NullPointerException when the entity has no id.
                // print_width is passed along so the edit screen receives the paper width of this
                // printer.
                DialogButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.printer_setting),
                    size = ButtonSize.Medium,
                    onClick = {
                        //标签列表 -> 打印机设置
                        PrinterRouter.openDalneLorEdit(
                            printerId = printer.id!!,
                            printerWidth = printer.print_width
                        )
                    }
                )
            }
        }
    }
}
