/*
 * Builds the printer detail settings form in Compose, reading and writing state held in one
 * SettingDetailViewModel fetched from the current ViewModelStoreOwner. BasicInformationView lays
 * out the scrolling form. It picks which sections appear from three values: the brand string
 * ("universal" or "star"), the connection type string and the print mode. ConnectTypeView and
 * CustomSteppedSlider fetch the view model with the same owner, so they share its state. A write
 * in one part recomposes every other part that reads that field. User actions here only write
 * MutableState fields or flags on the view model, such as showEditName and showIpTips, and leave
 * acting on those flags to whatever reads them.
 */
package printer.select.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.PrinterItem
import ui.common.switchButton

/**
 * Reads view model fields as state, so a change in brand, connection type, print mode or the
 * manual switch recomposes this function and adds or removes whole sections. checkNotNull throws
 * IllegalStateException with its message when no ViewModelStoreOwner is present in the
 * composition.
 */
@Composable
fun BasicInformationView() {
    //初始打印机详情配置
    val viewModel: SettingDetailViewModel =
        viewModel(viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" })
    // remember has no key, so this index is read from paperWidthType only on first
    // composition. A later change to paperWidthDp, such as from the slider, does not move the
    // 58mm/80mm highlight.
    val selectedPaperWidth = remember { mutableStateOf(viewModel.paperWidthType) }


    // The background is applied before the padding, so the padded margin is white too. The title
    // above the inner column stays fixed while the inner column scrolls.
    Column(
        modifier =
        Modifier
            .background(Color.White)
            .padding(horizontal = 12.dp)
            .padding(top = 24.dp, bottom = 16.dp),
    ) {
        Text(
            text = stringResource(R.string.print_basic_information),
            style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // fillMaxHeight together with verticalScroll lets everything below the title scroll within
        // the height the parent allows.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = stringResource(R.string.print_printer_name),
                style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
                modifier = Modifier.padding(top = 8.dp)
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
                    .border(
                        width = 1.dp,
                        color = AppColors2.borderColor(),
                        shape = AppShapes.borderShape()
                    ),

                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // An empty printerName shows a hint string in the hint color, and a set name shows
                // in the primary color. Both values read printerName.value, so a rename recomposes
                // this row.
                val text =
                    if (viewModel.printerName.value.isEmpty()) stringResource(R.string.print_eg_printer) else viewModel.printerName.value
                val color =
                    if (viewModel.printerName.value.isEmpty()) AppColors2.textHint() else AppColors2.textPrimary()
                // Tapping anywhere on this inner row, with no ripple, only sets showEditName to
                // true. Whatever observes that flag handles the editing, and this row never sets
                // it back to false.
                Row(
                    modifier = Modifier
                        .border(
                            width = 1.dp,
                            color = AppColors2.borderColor(),
                            shape = AppShapes.borderShape()
                        )
                        .padding(12.dp)
                        .clickableNoIndication {
                            //弹出修改名字的view
                            viewModel.showEditName.value = true
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // weight(1f) takes all the width left over, which pushes the 16dp arrow to the
                    // right edge however long the name is.
                    Text(
                        text = text,
                        style = AppTypography.smallStyle().copy(color = color),
                        modifier = Modifier.weight(1f)

                    )
                    // contentDescription is null, so accessibility services treat the arrow as
                    // decoration.
                    Image(
                        painter = painterResource(id = R.drawable.ic_arrow_right_black),
                        modifier = Modifier.size(16.dp),
                        contentDescription = null,
                        contentScale = ContentScale.Crop
                    )

                }
            }
            //选择打印机连接方式
            ConnectTypeView()

            // Star printers get their own printer type and list block, except on the "internal"
            // connection type. There ConnectTypeView shows the brand selector instead. Example:
            // brand "star" with "lan" shows the LAN block and then this block.
            if (viewModel.printBrand.value == "star" && viewModel.connectType.value != "internal")
                StarConnectTypeView()
            //打印机宽度
            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.printer_width),
                    style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary())
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each preset writes a fixed pixel width into paperWidthDp: 384 for index 0
                    // and 576 for index 1. This overwrites any value set earlier with the manual
                    // slider, and the slider then shows the preset number.
                    PrinterItem(selectedPaperWidth, 0, "58mm") {
                        // paperWidthType is set first, then paperWidthDp. Only paperWidthDp is
                        // read here as state, by the slider's label and thumb.
                        viewModel.paperWidthType = 0
                        viewModel.paperWidthDp.value = 384f
                    }
                    PrinterItem(selectedPaperWidth, 1, "80mm") {
                        viewModel.paperWidthType = 1
                        viewModel.paperWidthDp.value = 576f
                    }
                }

            }
            //打印机模式
            if (viewModel.printBrand.value == "universal") {
                // Only universal printers offer a text or bitmap mode. Star and other brands skip
                // this block and also the retry switch further down.
                Row(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.printer_printer_mode),
                        style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary())
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // printModeIndex drives the highlight through PrinterItem, while printMode
                        // holds the string that the resolution check compares. Each click writes
                        // both, so they stay in step. Example: tapping bitmap sets "bitmap" and 1,
                        // and a universal printer then shows ResolutionView below.
                        PrinterItem(
                            viewModel.printModeIndex, 0, stringResource(id = R.string.printer_print_mode_text)
                        ) {
                            viewModel.printMode.value = "text"
                            viewModel.printModeIndex.value = 0
                        }
                        PrinterItem(
                            viewModel.printModeIndex,
                            1,
                            stringResource(id = R.string.printer_print_mode_bitmap)
                        ) {
                            viewModel.printMode.value = "bitmap"
                            viewModel.printModeIndex.value = 1
                        }
                    }
                }

                // The hint text sits under both mode options and is shown whenever the mode choice
                // is shown.
                Text(
                    text = stringResource(id = R.string.printer_printer_mode_tips),
                    style = AppTypography.smallStyle().copy(color = AppColors2.textSecondary()),
                    modifier = Modifier.padding(top = 8.dp)
                )

            }
            //打印机解析度
            if (viewModel.printBrand.value == "universal" || viewModel.printBrand.value == "star") {
                //分辨率
                if (viewModel.printMode.value == "bitmap" || viewModel.printBrand.value == "star") {
                    // Appears for star printers in any mode, but for universal printers only in
                    // bitmap mode. Text mode on a universal printer hides the resolution picker
                    // and keeps the manual switch.
                    ResolutionView()
                }
                // The 16dp gap separates the manual switch from the resolution picker, or from the
                // width row when the picker is hidden.
                Spacer(modifier = Modifier
                    .height(16.dp)
                    .fillMaxWidth())
                // The manual resolution switch is bound to the cutEnabled state itself. Toggling
                // it recomposes this function, which adds or removes CustomSteppedSlider below.
                PrintedSwitchView(
                    mainName = stringResource(id = R.string.print_resolution_manually),
                    switchValue = viewModel.cutEnabled
                )
                //手动设置宽度滑块
                if (viewModel.cutEnabled.value)
                    // The width slider appears only while manual resolution is switched on.
                    // Switching it off hides the slider but keeps the last paperWidthDp.
                    CustomSteppedSlider()
            }

            //失败重试
            if (viewModel.printBrand.value == "universal") {
                Spacer(modifier = Modifier
                    .height(16.dp)
                    .fillMaxWidth())
                // The retry-on-failure switch is bound to receiptEnabled and is shown only for
                // universal printers.
                PrintedSwitchView(
                    mainName = stringResource(id = R.string.print_retry_title),
                    subName = stringResource(id = R.string.print_retry_desc),
                    switchValue = viewModel.receiptEnabled
                )
            }
            //打印小票内容
            Text(
                text = stringResource(R.string.print_which_receipts),
                style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
                modifier = Modifier.padding(top = 40.dp),
            )

            //设置客户小票
            Spacer(modifier = Modifier
                .height(16.dp)
                .fillMaxWidth())
            // The receipt switches appear for every brand and connection type. Order receipts use
            // orderReceiptChecked and kitchen receipts use kitchenReceiptChecked, with a 1dp
            // divider and 16dp gaps between them.
            PrintedSwitchView(
                stringResource(id = R.string.print_order_receipt),
                stringResource(R.string.print_for_customer),
                switchValue = viewModel.orderReceiptChecked
            )

            //分割线
            Spacer(modifier = Modifier
                .height(16.dp)
                .fillMaxWidth())
            CommonDivider(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
            )
            Spacer(modifier = Modifier
                .height(16.dp)
                .fillMaxWidth())

            PrintedSwitchView(
                stringResource(id = R.string.print_kitchen_receipt),
                stringResource(R.string.print_for_kitchen),
                switchValue = viewModel.kitchenReceiptChecked
            )
        }

    }
}

/**
 * Puts a label column and a switch on one row. The column takes weight(1f), so the switch stays at
 * the right edge whatever the text length. switchValue is passed as the MutableState itself, so
 * the switch is bound to the caller's field rather than to a copy of its value.
 */
@Composable
fun PrintedSwitchView(
    mainName: String,
    subName: String? = null,
    switchValue: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = mainName,
                style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary())
            )

            // A null or empty subName shows only the main label. This lets callers such as the
            // manual resolution switch leave it out.
            if (!subName.isNullOrEmpty()) {
                Text(
                    text = subName ?: "",
                    style = AppTypography.captionStyle().copy(color = AppColors2.textHint()),
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

        }


        switchButton(
            switchValue = switchValue,

            )
    }
}

/**
 * Shows the brand label and the brand picker. In this file it is reached only through
 * InternalPrinterSelectView, when the connection type is "internal".
 */
@Composable
//设置品牌
fun BrandView() {
    Text(
        text = stringResource(id = R.string.printer_brand),
        style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
        modifier = Modifier.padding(top = 16.dp)
    )

    //调用封装好的品牌选择view
    SelectBrandView()

}

/**
 * Shows the connection type picker, then the block for the type held in connectType: "bluetooth",
 * "lan", "usb" or "internal". Any other value shows only the picker.
 */
@Composable
//设置打印机连接方式和方式里面的详情
fun ConnectTypeView() {
    //初始打印机详情配置
    val viewModel: SettingDetailViewModel =
        viewModel(viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" })
    //连接方式
    Text(
        text = stringResource(id = R.string.printer_connect_method),
        style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
        modifier = Modifier.padding(top = 16.dp)
    )
    //调用封装好的连接方式选择view
    SelectConnectTypeView.ConnectTypeContent()

    // Bluetooth and USB show the same connected-printer label over different device lists.
    if (viewModel.connectType.value == "bluetooth") {
        //蓝牙连接
        //连接的打印机列表
        Text(
            text = stringResource(id = R.string.print_connected_printer),
            style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
            modifier = Modifier.padding(top = 16.dp)
        )
        //蓝牙打印机列表
        SelectPrinterView()
    } else if (viewModel.connectType.value == "lan") {
        //局域网打印机连接
        //搜索ip地址的跳转按钮
        LaunchedEffect(Unit) {
            // LaunchedEffect keyed on Unit runs discovery once each time the lan branch enters
            // composition. Switching to another type removes the branch and cancels the effect's
            // coroutine, and switching back starts discovery again. Recompositions while staying
            // on lan do not restart it.
            viewModel.discoverLanPrinters()
        }
        // Tapping either the IP label or its icon only sets showIpTips to true. Nothing in this
        // function clears the flag.
        Row(
            modifier = Modifier
                .padding(top = 16.dp, bottom = 4.dp)
                .clickableNoIndication {
                    viewModel.showIpTips.value = true
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(id = R.string.printer_ip_address),
                style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary())
            )

            // A 4dp gap keeps the tips icon next to the label rather than pushed to the row's end.
            Spacer(modifier = Modifier.width(4.dp))
            Image(
                painter = painterResource(id = R.drawable.ic_ip_tips),
                modifier = Modifier.size(16.dp),
                contentDescription = null
            )
        }
        //搜索ip地址列表view
        SelectDiscoverIpView()
    } else if (viewModel.connectType.value == "usb") {
        //连接的打印机列表
        Text(
            text = stringResource(id = R.string.print_connected_printer),
            style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
            modifier = Modifier.padding(top = 16.dp)
        )
        //usb打印机列表
        LocalPrinterSelectUsbPrinterView()
    } else if (viewModel.connectType.value == "internal") {
        //内置打印机连接
        InternalPrinterSelectView()
    }


}

/**
 * Shows the resolution label and picker. BasicInformationView decides when this appears, by brand
 * and print mode.
 */
@Composable
//设置分辨率
fun ResolutionView() {

    //分辨率
    Text(
        text = stringResource(id = R.string.print_printer_resolution),
        style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
        modifier = Modifier.padding(top = 16.dp)
    )

    //分辨率选择
    SelectResolutionView()
}

/**
 * For the built-in printer, the connection detail is a brand choice rather than a device list.
 */
@Composable
fun InternalPrinterSelectView() {
    //品牌选择
    BrandView()
}


/**
 * paperWidthDp is written on every drag change, so anything reading it recomposes while the thumb
 * moves, not only when the drag ends.
 */
@Composable
fun CustomSteppedSlider() {
    //初始打印机详情配置
    val viewModel: SettingDetailViewModel =
        viewModel(viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" })
    // The label reads paperWidthDp.value.toInt(), which truncates. For example, 437.8 during a
    // drag shows as 437px.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // 标签显示当前值

        Text(
            text = stringResource(id = R.string.printer_width) +
                        ": ${viewModel.paperWidthDp.value.toInt()}px",
        )
        // 滑块部分
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The end labels are plain text that matches valueRange 100f..1000f. They do not
            // follow the range if it changes.
            Text("100px", fontSize = 14.sp)

            // steps = 0 makes the slider continuous, so drags write fractional values straight
            // into the view model. On release, onValueChangeFinished truncates the value to a
            // whole number: 437.8 becomes 437f, and dividing and multiplying by 1f changes
            // nothing. The presets 384 and 576 both lie inside this range.
            Slider(
                value = viewModel.paperWidthDp.value,
                onValueChange = { newValue ->
                    viewModel.paperWidthDp.value = newValue
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                valueRange = 100f..1000f,
                steps = 0,
                onValueChangeFinished = {
                    viewModel.paperWidthDp.value =
                        (viewModel.paperWidthDp.value / 1f).toInt() * 1f // 手动取整
                },
                colors = SliderDefaults.colors(
                    thumbColor = AppColors2.primary(),
                    activeTrackColor = AppColors2.primary(),
                    inactiveTrackColor = AppColors2.trackInactive()
                )

            )
            // Marks the upper bound, 1000f, of the slider's range.
            Text("1000px", fontSize = 14.sp)

        }
    }

}

/**
 * Shown only for star printers whose connection type is not "internal". It places a printer type
 * label and picker above the connected-printer label and the PrinterSelect list. It reads no view
 * model state itself.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
//选择打印机连接方式
//star品牌的打印机单独处理
fun StarConnectTypeView() {
    Text(
        text = stringResource(id = R.string.printer_printer_type),
        style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
        modifier = Modifier.padding(top = 16.dp)
    )
    //调用封装好的连接方式选择view
    StarSelectConnectTypeView()


    // This label repeats the one used for Bluetooth and USB, here over the star printer list.
    Text(
        text = stringResource(id = R.string.print_connected_printer),
        style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
        modifier = Modifier.padding(top = 16.dp)
    )
    //打印机列表
    PrinterSelect()

}
