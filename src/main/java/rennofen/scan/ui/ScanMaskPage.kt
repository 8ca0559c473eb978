/*
 * Draws a full-screen dimmed overlay with a rounded square cut out for scanning. Over it, the code
 * adds corner markers, a code text field, a back button and a camera switch button. The draw pass
 * works out the cut-out's top and left edges in pixels and stores them in ScanViewModel. The
 * composition reads the same values back, converts them to dp and places the corner images from
 * them. Scanned codes and the camera toggle both go through the view model, together with the
 * hosting activity.
 */
package rennofen.scan.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.rennofen.scan.ScanActivity
import com.fensaren.module_checkout.rennofen.scan.ScanViewModel
import theme.AppColors2
import theme.AppTypography
import ui.view.scan.CommonScanCodeTextField

@Composable
fun ScanMaskPage() {
    // The hosting context must be a ScanActivity, because any other context makes this cast throw.
    val activity = LocalContext.current as ScanActivity
    val scanVM = viewModel<ScanViewModel>()
    Canvas(modifier = Modifier.fillMaxSize()) {
        // Square scan window centred horizontally, spanning from a quarter to three quarters of the height
        val path = Path()
        // The window's side is half the canvas height. For a 1080 x 1920 px canvas, top is 480 and
        // left is 540 - 480 = 60, so the window spans x 60..1020 and y 480..1440.
        scanVM.scanRectTop().value = size.height / 4
        scanVM.scanRectLeft().value = size.width / 2 - scanVM.scanRectTop().value
        path.addRoundRect(
            RoundRect(
                scanVM.scanRectLeft().value,
                scanVM.scanRectTop().value,
                scanVM.scanRectLeft().value + scanVM.scanRectTop().value * 2,
                scanVM.scanRectTop().value * 3,
                CornerRadius(12.dp.toPx())
            )
        )
        // Dim everything outside the scan window
        clipPath(path, ClipOp.Difference) {
            drawRect(SolidColor(Color(0xB2121111)))
        }
    }
    // These values are written by the Canvas draw block above, so they reflect the size at the
    // last draw. The corner markers below appear only once the top has been set to a positive
    // value.
    val rectTopY = with(LocalDensity.current) { scanVM.scanRectTop().value.toDp() }
    val rectStartX = with(LocalDensity.current) { scanVM.scanRectLeft().value.toDp() }
    Box(modifier = Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize()) {
            if (scanVM.scanRectTop().value > 0) {
                // Each marker is 55 dp. The start and top markers sit 16 dp outside the window
                // edge. The end and bottom markers start 40 dp before the far edge, so they
                // overhang it by 15 dp.
                Image(
                    painter = painterResource(R.drawable.ic_checkout_scan_top_start),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = rectStartX - 16.dp, top = rectTopY - 16.dp)
                        .size(55.dp)
                )
                // rectTopY * 2 is the window's side length in dp, so this start offset is the
                // window's right edge minus 40 dp.
                Image(
                    painter = painterResource(R.drawable.ic_checkout_scan_top_end),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = rectStartX + rectTopY * 2 - 40.dp, top = rectTopY - 16.dp)
                        .size(55.dp),
                    alignment = Alignment.Center
                )
                // rectTopY * 3 is the window's bottom edge in dp, so this marker starts 40 dp
                // above it.
                Image(
                    painter = painterResource(R.drawable.ic_checkout_scan_bottom_start),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = rectStartX - 16.dp, top = rectTopY * 3 - 40.dp)
                        .size(55.dp),
                    alignment = Alignment.Center
                )
                Image(
                    painter = painterResource(R.drawable.ic_checkout_scan_bottom_end),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = rectStartX + rectTopY * 2 - 40.dp, top = rectTopY * 3 - 40.dp)
                        .size(55.dp),
                    alignment = Alignment.Center
                )
            }

        }
        // Each code the field reports is passed unchanged to the view model, along with the
        // activity.
        CommonScanCodeTextField { codeValue ->
            scanVM.onScanSuccess(codeValue, activity)
        }
    }
    Row(
        modifier = Modifier.padding(start = 60.dp, top = 55.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The back button is a 32 dp half-transparent circle placed 60 dp from the start and 55 dp
        // from the top. Tapping it finishes the activity.
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(AppColors2.iconButtonBackground().copy(alpha = 0.5f), CircleShape)
                .clickableNoIndication {
                    activity.finish()
                },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_return),
                contentDescription = null
            )
        }
    }
    // This row fills the screen, so the End and Bottom arrangement pins the camera switch button
    // to the bottom-end corner, 40 dp in from each edge.
    Row(
        modifier = Modifier.fillMaxSize().padding(end = 40.dp, bottom = 40.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Bottom
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(AppColors2.actionButtonBackground())
                .padding(12.dp)
                .clickableNoIndication {
                    // The view model's camera selection is toggled before the activity restarts
                    // the camera, so the restart always follows the toggle.
                    scanVM.toggleCamera()
                    activity.startCamera()
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_shift_camera),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = stringResource(R.string.rennofen_shift_camera),
                    style = AppTypography.buttonText().copy(
                        color = Color.White
                    )
                )
            }
        }
    }
}
