/*
 * Builds a printer label-template settings panel: a title row with two label-size choices above a
 * live preview of the chosen label. DalneLorTemplateSettingTitleView and DalneLorTemplateItemView
 * each get an AddDalneLorViewModel through viewModel(), so vm.printWidth is the state they share.
 * A size choice writes 0 or 1 into it, and the preview recomposes to the 220x132 dp card or the
 * 250x350 dp card. The larger card also reads the QR flag from getPrintQrCode() and holds the
 * switch that writes it, which changes its header layout. The preview shows fixed sample text,
 * apart from the formatted price and the current time.
 */
package galravex.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.QrCodeGenerator
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.PrinterItem
import ui.common.switchButton

@Composable
fun DalneLorTemplateSettingView() {
    // remember keeps this one MutableState across recompositions of the panel, so the flag handed
    // to the title view is not reset each time the panel redraws.
    val showSimpleAlert = remember { mutableStateOf(false) }
    // The 4 dp spacing is the only gap between the title row and the preview below it; the white
    // background and 12 dp padding frame both.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        DalneLorTemplateSettingTitleView(showSimpleAlert)
        DalneLorTemplateItemView()
    }
}

/**
 * Shows the section label beside the two size options. Its only effect on other code is writing 0
 * or 1 into vm.printWidth.
 */
@Composable
fun DalneLorTemplateSettingTitleView(showSimpleAlert: MutableState<Boolean>) {
    // viewModel() returns the same AddDalneLorViewModel for the same ViewModelStoreOwner. The
    // choice written to templateIndex here is therefore the one read by
    // DalneLorTemplateItemView.
    val vm: AddDalneLorViewModel = viewModel()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(26.dp)
    ) {
        Text(
            stringResource(R.string.tag_printer_label_template_settings),
            style = AppTypography.labelStyle().copy(color = AppColors2.textColor())
        )
        // The 12 dp top padding lowers the options relative to the label, which the outer row
        // centres vertically.
        Row(
            modifier = Modifier.padding(top = 12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(60.dp)
            ) {
                // Indices 0 and 1 must match the branches in DalneLorTemplateItemView: 0 gives
                // the 50mm*30mm preview, and any other value gives the 40mm*60mm one.
                PrinterItem(vm.printWidth, 0, "50mm*30mm") {
                    // The trailing lambda writes index 0. Compose then recomposes every reader of
                    // printWidth.value, including the preview, which switches to the small card.
                    vm.printWidth.value = 0
                }
                PrinterItem(vm.printWidth, 1, "40mm*60mm") {
                    // Writing 1 picks the tall card. Any value other than 0 also selects it,
                    // because the preview tests only for 0.
                    vm.printWidth.value = 1
                }
            }
        }
    }
}

/**
 * Draws a mock-up of the label selected by vm.printWidth. Only the tall layout reads the QR flag
 * and shows the switch that changes it.
 */
@Composable
fun DalneLorTemplateItemView() {
    val vm: AddDalneLorViewModel = viewModel()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Reading printWidth.value here subscribes this view to the state. For example, 0 gives
        // the 220x132 dp card, and 1 (or 2, or -1) falls to the else branch.
        if (vm.printWidth.value == 0) {
            // This branch runs only when printWidth is 0, so the border test below always gives
            // primaryBorderColor here.
            Column(
                modifier = Modifier
                    .width(220.dp)
                    .height(132.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .border(1.dp, if (vm.printWidth.value == 0) AppColors2.primaryBorderColor() else AppColors2.borderColor(), RoundedCornerShape(8.dp))
                    .padding(12.dp)
                 ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Header row: the order number sits on the left. The nested fillMaxWidth row with
                // SpaceBetween spreads the count and the pickup tag across the width that remains.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("#0001", style = AppTypography.titleStyle().copy(color = AppColors2.textColor()))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text("1/1", style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()))
                        Text("Pickup", style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()))
                    }
                }

                Text("Product name", style = AppTypography.productNameStyle().copy(color = AppColors2.textColor()))
                Text("Option 1 / Option 2 / Option 3 / Option 4", style = AppTypography.optionStyle().copy(color = AppColors2.textColor()))
                Text("Option 5 / Option 6 / Option 7 / Option 8", style = AppTypography.optionStyle().copy(color = AppColors2.textColor()))
                // A single-space Text keeps an empty line of bodyStyle height between the options
                // and the footer.
                Text(" ", style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The sample price is passed as the Long 20L. How it is scaled and which
                    // currency sign it gets is decided inside PriceFormatter.
                    Text("${app.common.util.PriceFormatter.formatWithCurrency(20L)}", style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()))
                    // The time is read from System.currentTimeMillis() during composition. It
                    // updates only when this view recomposes, for example after a size or QR
                    // change, and does not tick on its own.
                    Text(
                        "${app.format.TimezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm")}",
                        style = AppTypography.bodyStyle().copy(color = AppColors2.textColor())
                    )
                }
            }
        }else {
            // The outer card holds the label mock-up and, below it, the QR switch row. The border
            // is primary only when the value is exactly 1; other non-zero values reach this branch
            // with the plain borderColor.
            Column(
                modifier = Modifier
                    .width(250.dp)
                    .height(350.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .border(1.dp, if (vm.printWidth.value == 1) AppColors2.primaryBorderColor() else AppColors2.borderColor(), RoundedCornerShape(8.dp))
                    .padding(12.dp)

                ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The inner 176x264 dp box keeps a 2:3 ratio (176/264 = 0.667), the same
                // proportion as 40mm wide by 60mm tall.
                Column(
                    modifier = Modifier
                        .width(176.dp)
                        .height(264.dp)
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .border(1.dp, if (vm.printWidth.value == 1) AppColors2.primaryBorderColor() else AppColors2.borderColor(), RoundedCornerShape(8.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        //2.qrcode
                        if (vm.getPrintQrCode().value) {
                            // The QR bitmap is built from a fixed sample payload during
                            // composition, so it is generated again each time this branch
                            // recomposes while the flag is true.
                            val bitmap =
                                QrCodeGenerator.generateQrCode("0046|P001|S001,T001,B001|")
                            // weight(1f) gives the text column all the width left over after the
                            // 45 dp image, which pushes the code to the right edge.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    "#0001",
                                    style = AppTypography.titleStyle()
                                        .copy(color = AppColors2.textColor())
                                )
                                Text(
                                    "1/1",
                                    style = AppTypography.bodyStyle().copy(color = AppColors2.textColor())
                                )
                            }
                            Image(
                                modifier = Modifier.size(45.dp),
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = null
                            )
                        } else {
                            // Without the QR code, the pickup tag moves up beside the order number
                            // and the count drops to its own line. The header then stays about as
                            // tall as the QR version.
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(
                                        "#0001",
                                        style = AppTypography.titleStyle()
                                            .copy(color = AppColors2.textColor())
                                    )
                                    Text(
                                        "Pickup",
                                        style = AppTypography.bodyStyle()
                                            .copy(color = AppColors2.textColor())
                                    )
                                }
                                Text(
                                    "1/1",
                                    style = AppTypography.bodyStyle().copy(color = AppColors2.textColor())
                                )
                            }
                        }
                    }

                    // At this narrower width the options are split three per line. The small card
                    // fits four per line.
                    Text("Product name", style = AppTypography.productNameStyle().copy(color = AppColors2.textColor()))
                    Text("Option 1 / Option 2 / Option 3 /", style = AppTypography.optionStyle().copy(color = AppColors2.textColor()))
                    Text("Option 4 / Option 5 / Option 6", style = AppTypography.optionStyle().copy(color = AppColors2.textColor()))
                    // A blank spacer line in optionStyle separates the options from the price and
                    // time row.
                    Text(" ", style = AppTypography.optionStyle().copy(color = AppColors2.textColor()))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Same footer as the small card, with the larger sample amount 5500L. How
                        // it is displayed is decided inside PriceFormatter.
                        Text("${app.common.util.PriceFormatter.formatWithCurrency(5500L)}", style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()))
                        Text(
                            "${app.format.TimezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm")}",
                            style = AppTypography.bodyStyle().copy(color = AppColors2.textColor())
                        )
                    }
                    // The weighted Spacer fills whatever height the 264 dp box has left, which
                    // keeps all content pinned to the top of the mock-up.
                    Spacer(modifier = Modifier.weight(1f))
                }
                // The 40 dp gap puts the switch row below the mock-up inside the 350 dp card,
                // clear of the label outline.
                Spacer(modifier = Modifier.height(40.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text("Print Qr Code", style = AppTypography.buttonStyle(),
                        color = Color.Black)
                    // Toggling writes vm.getPrintQrCode(), which switches the header above between
                    // its QR and non-QR layouts. The switch appears only in this branch, so only
                    // the 40mm*60mm preview offers the QR code.
                    switchButton(vm.getPrintQrCode())
                }
            }
        }
    }
}
