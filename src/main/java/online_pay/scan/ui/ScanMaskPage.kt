/*
 * Draws a full-screen scan overlay that dims everything except a rounded square window, marks the
 * window's corners with four images, and stacks a toolbar, the title with the amount, and a list
 * of tips on top. The Canvas works out the window's size from its own pixel size while drawing and
 * writes it into the view model. The corner images read those values back, converted to dp, so
 * they can only be placed after a draw has stored a positive height. The layers inside the outer
 * Box are stacked in declaration order, so the tips Row is drawn over everything declared before
 * it. The back button and the exit button both finish the hosting activity, but only the exit
 * button posts an event first.
 */
package online_pay.scan.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.scan.ScanViewModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import app.event.EventFlowHolder
import coil.compose.rememberAsyncImagePainter
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import app.common.util.PriceFormatter
import ui.common.ActionButton

/**
 * 扫码界面 Compose 实现
 */
@Composable
fun ScanMaskPage() {
    // Scoped to the nearest ViewModelStoreOwner, so mask geometry written by the Canvas below
    // survives recomposition and is shared by every reader in this function.
    val viewModel: ScanViewModel = viewModel()
    // The cast throws ClassCastException if this page is hosted by anything other than a
    // BaseActivity; it is needed only for the two finish() calls.
    val activity = LocalContext.current as BaseActivity
    val density = LocalDensity.current

    // The view model stores the geometry in pixels, as the Canvas measured it; padding needs dp,
    // so both values are converted with the current density.
    val maskHeightDp = with(density) { viewModel.maskHeight.value.toDp() }
    val maskLeftDp = with(density) { viewModel.maskLeft.value.toDp() }

    // Geometry is derived inside the draw phase from the canvas size. For a 1920×1080 canvas,
    // maskHeight = 1080/4 = 270 and maskLeft = 960 − 270 = 690, giving a 540 px square from (690,
    // 270) to (1230, 810): horizontally centred and spanning the middle half of the height.
    Canvas(modifier = Modifier.fillMaxSize()) {
        val path = Path()
        // Writing these values during drawing is what makes the corner images and their dp offsets
        // update; the overlay's appearance depends on this write happening before the corner layer
        // can show.
        viewModel.maskHeight.value = size.height / 4
        viewModel.maskLeft.value = size.width / 2 - viewModel.maskHeight.value
        path.addRoundRect(
            RoundRect(
                left = viewModel.maskLeft.value,
                top = viewModel.maskHeight.value,
                right = viewModel.maskLeft.value + 2 * viewModel.maskHeight.value,
                bottom = 3 * viewModel.maskHeight.value,
                cornerRadius = CornerRadius(12.dp.toPx()),
            ),
        )
        // 绘制路径之外的半透明区域
        clipPath(path, ClipOp.Difference) {
            // ClipOp.Difference limits this fill to the area outside the rounded square, so the
            // window itself stays undimmed.
            drawRect(brush = SolidColor(Color(0xB2121111)))
        }
    }
    // 扫码区域
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Before the first draw has written a height the window position is unknown, so the
            // corners are skipped rather than drawn at the origin.
            if (viewModel.maskHeight.value > 0) {
                // Every corner image is 55dp square and sits 16dp outside the window on its outer
                // sides. On the far sides the offset is 40dp back from the edge, because 55 − 40
                // leaves the same 15–16dp overhang.
                Image(
                    painter = painterResource(id = R.drawable.ic_checkout_scan_top_start),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(start = maskLeftDp - 16.dp, top = maskHeightDp - 16.dp)
                            .size(55.dp),
                )
                // The left edge is at the window's right edge minus 40dp, where the window's side
                // is maskHeightDp * 2. With a 270dp height that puts it at maskLeft + 500dp, so
                // the image reaches 15dp past the right edge.
                Image(
                    painter = painterResource(id = R.drawable.ic_checkout_scan_top_end),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(
                                start = maskLeftDp + maskHeightDp * 2 - 40.dp,
                                top = maskHeightDp - 16.dp,
                            ).size(55.dp),
                    alignment = Alignment.Center,
                )
                // Here the top is maskHeightDp * 3 − 40dp, which matches the window's bottom at
                // three times the mask height.
                Image(
                    painter = painterResource(id = R.drawable.ic_checkout_scan_bottom_start),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(
                                start = maskLeftDp - 16.dp,
                                top = maskHeightDp * 3 - 40.dp,
                            ).size(55.dp),
                    alignment = Alignment.Center,
                )
                Image(
                    painter = painterResource(id = R.drawable.ic_checkout_scan_bottom_end),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(
                                start = maskLeftDp + maskHeightDp * 2 - 40.dp,
                                top = maskHeightDp * 3 - 40.dp,
                            ).size(55.dp),
                    alignment = Alignment.Center,
                )
            }
        }
        // 顶部工具栏
        Row(
            modifier =
                Modifier
                    .padding(start = 60.dp, top = 60.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 返回按钮
            Box(
                modifier =
                    Modifier
                        .size(32.dp)
                        .background(
                            color =
                            AppColors2
                                .overlay()
                                .copy(alpha = 0.5f),
                            shape = CircleShape,
                        ).clickableNoIndication {
                            // Closes the activity directly, without posting the event that the
                            // exit button sends.
                            activity.finish()
                        },
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_return),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
            }
            // Logo
            val logoUrl: Any? =
                with(viewModel.imageUrl.value) {
                    // A non-blank String URL gets an OSS image-processing style appended and is
                    // logged. Any other model, whether null, blank or non-String, is passed to the
                    // painter unchanged.
                    if (this is String && this.isNotBlank()) {
                        "${viewModel.imageUrl.value}?x-oss-process=style/type_5".also {
                            LogUtils.d(it)
                        }
                    } else {
                        this
                    }
                }
            // With placeholder, error and fallback all null, nothing is drawn in the logo slot
            // while it loads, after a failure, or when the model is null.
            val logoPainter =
                rememberAsyncImagePainter(
                    model = logoUrl,
                    placeholder = null,
                    error = null,
                    fallback = null,
                    filterQuality = FilterQuality.High,
                )
            // Crop fills the fixed 125×50dp box and trims any overflow instead of letterboxing.
            Image(painter = logoPainter, contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .height(50.dp)
                    .width(125.dp),
                contentScale = ContentScale.Crop)
        }
        // fillMaxWidth with CenterEnd alignment pins the button to the top-right corner, 60dp in
        // from both edges, mirroring the toolbar's 60dp inset on the left.
        Box(
            modifier =
                Modifier
                    .padding(top = 60.dp, end = 60.dp)
                    .fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // The exit action publishes the scan-back-to-checkout event before finishing, so
            // anything observing EventFlowHolder.events sees it as the page closes.
            ActionButton(
                modifier = Modifier.sizeIn(minWidth = 153.dp),
                contentModifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                text = stringResource(id = R.string.common_exit),
                onClick = {
                    EventFlowHolder.events.value = EventModel("event_scan_back_to_checkout")
                    activity.finish()
                },
            )
        }
        // The weights 1 and 3 split the height into quarters. The title block fills the top
        // quarter, which ends exactly where the window's top edge (height / 4) begins, so the text
        // is centred above the window.
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = stringResource(id = R.string.pay_cashier_qr_scan),
                            style = AppTypography.title().copy(color = Color.White))
                        // The amount is converted to Long before formatting, so any fractional
                        // part of the view model's value is truncated.
                        Text(text = PriceFormatter.formatWithCurrency(viewModel.amount.value.toLong()),
                            modifier = Modifier.padding(top = 24.dp), style = AppTypography.priceText().copy(color = AppColors2.priceColor()))
                    }
                }
            }
            Box(modifier = Modifier.weight(3f)) {}
        }
        // The weights place the tips in the right 30% of the width: the left half is empty, and
        // the right half splits 1 : 1.5 into 20% and 30%. On a 1920 px width the tips start at
        // 1344 px, clear of the window's right edge at 1230 px.
        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
            Box(modifier = Modifier.weight(1f))
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(1f))
                // fillMaxHeight together with Center alignment centres the tips vertically on the
                // full screen, even though the enclosing Row aligns its children to the top.
                Box(modifier = Modifier.weight(1.5f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier.padding(end = 8.dp),
                        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                    ) {
                        // A full-width colon is appended to the localized heading.
                        Text(
                            text = stringResource(id = R.string.pay_scan_qr_tip_0) + "：", style = AppTypography.tipTitle()
                                .copy(color = Color.White)
                        )

                        // Arrangement.spacedBy puts 16dp between each of the four tips and none
                        // before the first or after the last.
                        Column(
                            modifier = Modifier.padding(top = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.pay_cashier_scan_qr_tip_1),
                                style = AppTypography.tipText().copy(color = Color.White)
                            )
                            Text(
                                text = stringResource(id = R.string.pay_cashier_scan_qr_tip_2),
                                style = AppTypography.tipText().copy(color = Color.White)
                            )
                            Text(
                                text = stringResource(id = R.string.pay_cashier_scan_qr_tip_3),
                                style = AppTypography.tipText().copy(color = Color.White)
                            )
                            Text(
                                text = stringResource(id = R.string.pay_cashier_scan_qr_tip_4),
                                style = AppTypography.tipText().copy(color = Color.White)
                            )
                        }
                    }
                }
            }
        }
    }
}
