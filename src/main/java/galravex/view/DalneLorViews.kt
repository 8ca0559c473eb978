/*
 * Draws two kinds of fixed-size printer cards: one that starts the add-printer flow, and one for
 * each saved printer. A printer card shows the printer's name, connection state, device and type
 * details, and test and settings buttons. Both cards are 298 by 156 dp with the same rounded
 * shape, so they match in size. The connection label comes from the shared PrinterStatusManager
 * map keyed by serial number, while the passed printerStatus only decides whether a warning line
 * appears. Test printing is left to the caller's lambda, and settings and adding go through
 * PrinterNavigator.
 */
package galravex.view

import android.annotation.SuppressLint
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
import app.ext.clickableNoIndication
import app.printer.nav.PrinterNavigator
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_printer.R
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import label.PrinterTypeLabels
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonDivider

/**
 * Holds no state, so both composables can be called from anywhere and show only what their
 * arguments and the shared status map give them.
 */
object DalneLorViews {

    @Composable
    fun addItemView() {
        // The primary-colored border sets this card apart from printer cards, which use the
        // divider color, and the whole card is tappable without a ripple.
        Column(
            modifier = Modifier
                .width(298.dp)
                .height(156.dp)
                .background(Color.White, AppShapes.medium)
                .border(1.dp, AppColors2.primary, AppShapes.medium)
                .padding(16.dp)
                .clickableNoIndication(onClick = AddPrinterAction),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The plus sign is joined to the localized text directly, so it always comes first
            // whatever the language.
            Text(
                text = "+" + stringResource(R.string.add_printer),
                style = AppTypography.titleMedium.copy(
                    color = AppColors2.primary
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.tag_printer_connect_via_tips),
                style = AppTypography.bodySmall.copy(
                    color = AppColors2.secondaryText
                )
            )
        }
    }

    /**
     * 列表项
     */
    @SuppressLint("MissingPermission")
    @Composable
    fun listItemView(
        printer: PrinterEntity,
        printerStatus: PrinterStatus,
        testPrintOnClick: () -> Unit
    ) {
        // SpaceBetween pins the info group to the top and the button row to the bottom of the 124
        // dp left after 16 dp padding on a 156 dp card.
        Column(
            modifier = Modifier
                .width(298.dp)
                .height(156.dp)
                .background(Color.White, AppShapes.medium)
                .border(1.dp, AppColors2.divider, AppShapes.medium)
                .padding(16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // 　名称行
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // A fixed 142 dp width with two lines and ellipsis keeps long names from
                    // pushing out the status label, which gets the rest of the 266 dp inner width.
                    Text(
                        text = printer.name,
                        style = AppTypography.titleMedium.copy(
                            color = AppColors2.titleText
                        ),
                        modifier = Modifier.width(142.dp),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // 　状态
                    Row(
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label is looked up by printer.sn in PrinterStatusManager rather than
                        // taken from the printerStatus parameter, so the two can disagree. A
                        // serial missing from the map gives null, which falls to the else branch
                        // and shows "disconnected".
                        Text(
                            when (PrinterStatusManager.instance.statusMap[printer.sn]) {

                                PrinterStatus.connecting -> stringResource(R.string.printer_connecting)
                                PrinterStatus.connected -> stringResource(R.string.printer_connected)
                                else -> stringResource(R.string.printer_disconnected)
                            },
                            style = AppTypography.bodySmall.copy(
                                color = when (PrinterStatusManager.instance.statusMap[printer.sn]) {

                                    // This uses the same lookup as the label above, so text and
                                    // color always match: connecting is primary, connected is
                                    // success, and anything else is error.
                                    PrinterStatus.connecting -> AppColors2.primary
                                    PrinterStatus.connected -> AppColors2.success
                                    else -> AppColors2.error
                                }
                            )
                        )
                    }
                }
                // 设备名称
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier,
                ) {
                    Text(
                        text = printer.device_name,
                        style = AppTypography.bodySmall.copy(
                            color = AppColors2.secondaryText
                        )
                    )
                    // The divider, icon and type label appear only for the "universal" brand.
                    // Other brands show just the device name.
                    if (printer.printer_brand == "universal") {
                        CommonDivider(
                            color = AppColors2.dividerLight,
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .width(1.dp)
                                .height(12.dp)
                        )
                        // Only "bluetooth" gets its own icon. "lan", "usb" and any unknown type
                        // all use the LAN logo.
                        Image(
                            painter = painterResource(
                                id = when (printer.printer_type) {
                                    "bluetooth" -> R.drawable.ic_bluetooth_printer_logo
                                    "lan" -> R.drawable.ic_lan_printer_logo
                                    else -> R.drawable.ic_lan_printer_logo
                                }
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(12.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // The label comes from printer_type, so it can differ from the icon; for
                        // example, "usb" shows the LAN logo next to the USB label.
                        Text(
                            text = PrinterTypeLabels.displayName(printer.printer_type),
                            style = AppTypography.bodySmall.copy(
                                color = AppColors2.primary
                            )
                        )
                    }
                }
                // This depends only on the printerStatus argument. A printer with any type other
                // than bluetooth, usb or lan still gets this Text, but with an empty string.
                if (printerStatus == PrinterStatus.disconnected) {
                    // 打印机状态
                    Text(
                        text = when (printer.printer_type) {
                            "bluetooth" -> stringResource(R.string.printer_connect_failed_content)
                            "usb", "lan" -> stringResource(R.string.printer_check_paper)
                            else -> ""
                        },
                        style = AppTypography.bodySmall.copy(
                            color = AppColors2.error
                        )
                    )
                }
            }
            // Holds the action row that SpaceBetween pushes to the bottom edge.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // action button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons have weight 1 and a 12 dp gap, so each gets (266 - 12) / 2 =
                    // 127 dp.
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.print_test),
                        size = ButtonSize.Medium,
                        onClick = testPrintOnClick
                    )
                    // printer.id!! throws a NullPointerException when the button is tapped if the
                    // entity has no id, so only stored printers with an id should reach this card.
                    // print_width is passed along with the id so the settings screen gets the
                    // printer's width.
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.printer_setting),
                        size = ButtonSize.Medium,
                        onClick = {
                            PrinterNavigator.openAddDalneLor(
                                printerId = printer.id!!,
                                printerWidth = printer.print_width
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * [添加打印机]点击事件
     */
    object AddPrinterAction : () -> Unit {
        /**
         * As a singleton function object, AddPrinterAction is the same instance on every
         * recomposition, so the click modifier always receives the same lambda.
         */
        override fun invoke() {
            // The value returned by getAddDalneLorPath is not used here, so a tap on the add card
            // only makes this call.
            PrinterNavigator.getAddDalneLorPath()
        }
    }
}
